package cn.com.drabevia.ab.a5.runtime.config;

import org.eclipse.jetty.security.ConstraintMapping;
import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.util.security.Constraint;
import org.eclipse.jetty.webapp.AbstractConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Jetty web application configuration that marks every path confidential, so Jetty redirects a
 * plain HTTP request to the secure port and scheme that JettyConfiguration sets on the HTTP
 * connectors.
 */
public class HttpRedirectToHttpsConfiguration extends AbstractConfiguration {

	@Override
	public void configure(WebAppContext context) throws Exception {
		Constraint constraint = new Constraint();
		constraint.setDataConstraint(Constraint.DC_CONFIDENTIAL);
		ConstraintMapping mapping = new ConstraintMapping();
		mapping.setPathSpec("/*");
		mapping.setConstraint(constraint);
		ConstraintSecurityHandler handler = new ConstraintSecurityHandler();
		handler.addConstraintMapping(mapping);
		context.setSecurityHandler(handler);
	}
}
