/*
 * Spring service bean that answers GET and POST by passing the request, response and body map to
 * one of two injected IRequestHandler beans and returning their ResponseResult; the other verbs
 * come from CloudServiceAdapter.
 */
package cn.com.drabevia.ab.a5.runtime.service;

import cn.com.drabevia.ab.a5.runtime.service.handler.IRequestHandler;
import cn.com.drabevia.ab.a5.runtime.service.handler.ResponseResult;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CloudService extends CloudServiceAdapter{
	// 处理get请求	
	@Autowired
	IRequestHandler doGetHandler;
	// 处理post请求
	@Autowired
	IRequestHandler doPostHandler;
	@Override
	public ResponseResult doGet(HttpServletRequest req,HttpServletResponse response, Map<String,Object> body) {
		return this.doGetHandler.handle(req, response,body);
	}

	@Override
	public ResponseResult doPost(HttpServletRequest req,HttpServletResponse response, Map<String,Object> body) {
		return this.doPostHandler.handle(req, response,body);
	}

}
