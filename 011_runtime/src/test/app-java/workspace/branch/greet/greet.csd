{
  "caption": "greet",
  "description": "the Java LFC branch.greet.Greeter",
  "serviceMetadata": {"urlPattern": "", "serviceName": "greet", "method": "POST", "permissions": "", "implement": "branch/greet/Greeter"},
  "request": {"contentType": "application/json", "header": {}, "body": []},
  "response": {"contentType": "application/json", "body": []}
}
