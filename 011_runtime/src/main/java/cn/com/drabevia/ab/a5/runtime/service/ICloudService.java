/*
 * Contract for a service that answers each of seven HTTP verbs; every method takes the servlet
 * request and response plus a body map and returns a ResponseResult.
 */
package cn.com.drabevia.ab.a5.runtime.service;

import cn.com.drabevia.ab.a5.runtime.service.handler.ResponseResult;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ICloudService {
	/**
	 * An implementation may leave verbs it does not serve throwing, as CloudServiceAdapter does
	 * for all but GET and POST.
	 */
	public ResponseResult doGet(HttpServletRequest req, HttpServletResponse response, Map<String,Object> body);
    public ResponseResult doPost(HttpServletRequest req, HttpServletResponse response, Map<String,Object> body);
    public ResponseResult doPut(HttpServletRequest req, HttpServletResponse response, Map<String,Object> body);
    public ResponseResult doDelete(HttpServletRequest req, HttpServletResponse response, Map<String,Object> body);
    public ResponseResult doHead(HttpServletRequest req, HttpServletResponse response, Map<String,Object> body);
    public ResponseResult doOptions(HttpServletRequest req, HttpServletResponse response, Map<String,Object> body);
    public ResponseResult doTrace(HttpServletRequest req, HttpServletResponse response, Map<String,Object> body);
}
