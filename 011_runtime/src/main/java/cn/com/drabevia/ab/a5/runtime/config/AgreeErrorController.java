package cn.com.drabevia.ab.a5.runtime.config;

import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.boot.autoconfigure.web.ServerProperties;
import org.springframework.boot.autoconfigure.web.servlet.error.BasicErrorController;
import org.springframework.boot.web.servlet.error.ErrorAttributes;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.servlet.ModelAndView;

/**
 * Spring Boot's error controller, except that an exception the request ended with outside Spring
 * MVC (thrown by a filter, as CloudRequestFilter does for an unknown service) is thrown again here,
 * inside Spring MVC, so that ExceptionHandlerAdvice answers it as it answers the controllers'
 * exceptions. Errors without an exception get Boot's answer.
 */
@Controller
public class AgreeErrorController extends BasicErrorController {

	public AgreeErrorController(ErrorAttributes errorAttributes, ServerProperties serverProperties) {
		super(errorAttributes, serverProperties.getError());
	}

	@Override
	public ModelAndView errorHtml(HttpServletRequest request, HttpServletResponse response) {
		rethrow(request);
		return super.errorHtml(request, response);
	}

	@Override
	public ResponseEntity<Map<String, Object>> error(HttpServletRequest request) {
		rethrow(request);
		return super.error(request);
	}

	private void rethrow(HttpServletRequest request) {
		Throwable t = (Throwable) request.getAttribute(RequestDispatcher.ERROR_EXCEPTION);
		if (t instanceof RuntimeException) {
			throw (RuntimeException) t;
		}
		if (t instanceof Error) {
			throw (Error) t;
		}
		if (t != null) {
			throw new IllegalStateException(t.getMessage(), t);
		}
	}
}
