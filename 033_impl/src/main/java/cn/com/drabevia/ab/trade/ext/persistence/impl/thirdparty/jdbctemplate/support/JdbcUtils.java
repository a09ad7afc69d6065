package cn.com.drabevia.ab.trade.ext.persistence.impl.thirdparty.jdbctemplate.support;

/**
 * JDBC helpers (reading result set values); spring-jdbc's JdbcUtils does the work.
 */
public abstract class JdbcUtils extends org.springframework.jdbc.support.JdbcUtils {

}
