{
  "caption": "breakPointUpload",
  "description": "stores the chunks of a file sent in parts and merges them when the last one is in",
  "serviceMetadata": {"urlPattern": "", "serviceName": "breakPointUpload", "method": "POST", "permissions": "", "implement": "/file/upload/upload.lfc"},
  "request": {"contentType": "multipart/form-data", "header": {}, "body": []},
  "response": {"contentType": "application/json", "body": []}
}
