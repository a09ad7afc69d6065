{
  "caption": "call",
  "description": "runs shout.lfc by 015's CallLfc",
  "serviceMetadata": {"urlPattern": "", "serviceName": "call", "method": "POST", "permissions": "", "implement": "/t/call/call.lfc"},
  "request": {"contentType": "application/json", "header": {}, "body": []},
  "response": {"contentType": "application/json", "body": []}
}
