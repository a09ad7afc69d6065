{
  "caption": "hello",
  "description": "greets the caller by name and shows a positive amount with thousands separators",
  "serviceMetadata": {"urlPattern": "", "serviceName": "hello", "method": "POST", "permissions": "", "implement": "/demo/hello/hello.lfc"},
  "request": {"contentType": "application/json", "header": {"Accept-Encoding": "UTF-8"}, "body": []},
  "response": {"contentType": "application/json", "body": []}
}
