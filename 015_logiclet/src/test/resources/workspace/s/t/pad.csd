{
  "caption": "pad",
  "description": "pads the account number",
  "serviceMetadata": {"urlPattern": "/teller/pad", "serviceName": "pad", "method": "POST", "permissions": "", "implement": "/s/t/padsvc.lfc"},
  "request": {"contentType": "application/json", "header": {"Accept-Encoding": "UTF-8"}, "body": []},
  "response": {"contentType": "application/json", "body": []}
}
