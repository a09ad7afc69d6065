{
  "caption": "ask",
  "description": "the answer of the service t/quiet, asked over HTTP by a csd node",
  "serviceMetadata": {"urlPattern": "", "serviceName": "ask", "method": "POST", "permissions": "", "implement": "/t/ask/ask.lfc"},
  "request": {"contentType": "application/json", "header": {}, "body": []},
  "response": {"contentType": "application/json", "body": []}
}
