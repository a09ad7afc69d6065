{
  "caption": "greet",
  "description": "greets and doubles the amount",
  "serviceMetadata": {"urlPattern": "/sample/greet", "serviceName": "greet", "method": "POST", "permissions": "", "implement": "/m/t/greet.lfc"},
  "request": {"contentType": "application/json", "header": {"Accept-Encoding": "UTF-8"}, "body": []},
  "response": {"contentType": "application/json", "body": []}
}
