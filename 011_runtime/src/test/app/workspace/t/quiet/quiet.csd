{
  "caption": "quiet",
  "description": "the text in capitals, by a flow that logs its errors only",
  "serviceMetadata": {"urlPattern": "", "serviceName": "quiet", "method": "POST", "permissions": "", "implement": "/t/quiet/quiet.lfc"},
  "request": {"contentType": "application/json", "header": {}, "body": []},
  "response": {"contentType": "application/json", "body": []}
}
