package cn.com.drabevia.ab.a5.runtime.service.handler;

import cn.com.drabevia.ab.a5.runtime.service.executor.ServiceControlExecutor;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The bean name must match the doPostHandler field in CloudService.
 */
@Component("doPostHandler")
public class DoPostHandler extends AbstractRequestHandler {

	@Autowired
	private ServiceControlExecutor serviceExecutor;
	
	@Override
	public ResponseResult handle(HttpServletRequest req, HttpServletResponse response,Map<String,Object> body) {
		// The executor runs the service, readying its session with this handler's prepareSession;
		// the GET handler makes the same call.
		return this.serviceExecutor.runHandlerService(req,response,body,(api, session) -> prepareSession(req, api, session));
	}
}
