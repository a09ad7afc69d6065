/*
 * Spring bean named doGetHandler that serves GET by passing the request to ServiceControlExecutor
 * along with a callback that readies the session.
 */
package cn.com.drabevia.ab.a5.runtime.service.handler;

import cn.com.drabevia.ab.a5.runtime.service.executor.ServiceControlExecutor;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("doGetHandler")
public class DoGetHandler extends AbstractRequestHandler {

	@Autowired
	private ServiceControlExecutor serviceExecutor;
	
	@Override
	public ResponseResult handle(HttpServletRequest req, HttpServletResponse response,Map<String,Object> body) {
		// The lambda captures req so the executor, once it has the api and session, can call
		// prepareSession for this request.
		return this.serviceExecutor.runHandlerService(req,response,body,(api, session) -> prepareSession(req, api, session));
	}
}
