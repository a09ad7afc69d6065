{
  "caption": "step",
  "description": "the task-step process: the ABPM process named by the X-ABX- headers, one step request after the other",
  "serviceMetadata": {"urlPattern": "", "serviceName": "step", "method": "POST", "permissions": "", "implement": "index"},
  "request": {"contentType": "application/json", "header": {}, "body": []},
  "response": {"contentType": "application/json", "body": []}
}
