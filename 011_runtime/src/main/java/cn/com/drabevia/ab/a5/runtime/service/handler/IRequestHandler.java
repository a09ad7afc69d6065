/*
 * One call per request: takes request, response and body map, returns a ResponseResult.
 */
package cn.com.drabevia.ab.a5.runtime.service.handler;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IRequestHandler {
	public ResponseResult handle(HttpServletRequest req, HttpServletResponse response,Map<String,Object>body);
}
