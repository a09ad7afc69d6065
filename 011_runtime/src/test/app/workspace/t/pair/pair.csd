{
  "caption": "pair",
  "description": "x and y compared by the sub-flow compare.lfc, its outputs in the answer",
  "serviceMetadata": {"urlPattern": "", "serviceName": "pair", "method": "POST", "permissions": "", "implement": "/t/pair/pair.lfc"},
  "request": {"contentType": "application/json", "header": {}, "body": []},
  "response": {"contentType": "application/json", "body": []}
}
