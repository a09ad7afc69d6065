package cn.com.drabevia.ab.a5.runtime.servlets.handler;

import org.springframework.web.servlet.mvc.support.DefaultHandlerExceptionResolver;

/**
 * Takes the place of Spring MVC's DefaultHandlerExceptionResolver (see CORSConfig): the standard
 * MVC exceptions get the same status codes, and their warnings are logged under this class's name.
 */
public class AgreeHandlerExceptionResolver extends DefaultHandlerExceptionResolver {
}
