/*
 * Base for ICloudService that leaves GET and POST abstract for a subclass and answers PUT, DELETE,
 * HEAD, OPTIONS and TRACE by throwing UnsupportedOperationException, so a concrete service needs
 * to write only the two verbs.
 */
package cn.com.drabevia.ab.a5.runtime.service;

import cn.com.drabevia.ab.a5.runtime.service.handler.ResponseResult;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class CloudServiceAdapter implements ICloudService {
	@Override
	public abstract ResponseResult doGet(HttpServletRequest req, HttpServletResponse response,Map<String,Object> body);

	@Override
	public abstract ResponseResult doPost(HttpServletRequest req,HttpServletResponse response, Map<String,Object> body);

	/**
	 * A caller reaching any of these five verbs gets the runtime exception instead of a
	 * ResponseResult, so it must catch it or not route these verbs here.
	 */
	@Override
	public ResponseResult doPut(HttpServletRequest req, HttpServletResponse response,Map<String,Object> body) {
		throw new UnsupportedOperationException("暂时未用到,不实现");
	}
	@Override
	public ResponseResult doDelete(HttpServletRequest req, HttpServletResponse response,Map<String,Object> body) {
		throw new UnsupportedOperationException("暂时未用到,不实现");
	}
	@Override
	public ResponseResult doHead(HttpServletRequest req, HttpServletResponse response,Map<String,Object> body) {
		throw new UnsupportedOperationException("暂时未用到,不实现");
	}
	@Override
	public ResponseResult doOptions(HttpServletRequest req, HttpServletResponse response,Map<String,Object> body) {
		throw new UnsupportedOperationException("暂时未用到,不实现");
	}
	@Override
	public ResponseResult doTrace(HttpServletRequest req, HttpServletResponse response,Map<String,Object> body) {
		throw new UnsupportedOperationException("暂时未用到,不实现");
	}
}
