package cn.com.drabevia.ab.a5.runtime.config;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class NoInterceptionSupportTest {

    @Test
    void subPathOfWildcardControllerMappingIsNotIntercepted() {
        NoInterceptionRegistrationBean registration = new NoInterceptionRegistrationBean();
        registration.setNoInterceptionControllerUrlMappings(Collections.singleton("/public/*"));
        registration.setNoInterceptionServletUrlMappings(Collections.<String>emptySet());
        NoInterceptionSupport support = new NoInterceptionSupport();
        support.setNoInterceptionRegistrationBean(registration);

        assertTrue(support.noInterception("/public/info"));
        assertTrue(support.noInterception("/public"));
    }
}
