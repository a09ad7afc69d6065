package cn.com.drabevia.ab.trade.ext.persistence.impl.thirdparty.jdbctemplate.core;

import java.util.List;

import org.springframework.jdbc.core.SqlParameter;

import cn.com.drabevia.ab.trade.ext.persistence.impl.thirdparty.jdbctemplate.core.namedparam.ParsedSql;
import cn.com.drabevia.ab.trade.ext.persistence.impl.thirdparty.jdbctemplate.core.namedparam.SqlParameterSource;

/**
 * Turns ":name" parameters into "?" placeholders and an ordered value array; spring-jdbc's
 * NamedParameterUtils does the work.
 */
public abstract class NamedParameterUtils {

	public static ParsedSql parseSqlStatement(String sql) {
		return new ParsedSql(org.springframework.jdbc.core.namedparam.NamedParameterUtils.parseSqlStatement(sql));
	}

	public static String substituteNamedParameters(ParsedSql parsedSql, SqlParameterSource paramSource) {
		return org.springframework.jdbc.core.namedparam.NamedParameterUtils
				.substituteNamedParameters(parsedSql.getParsedSql(), paramSource);
	}

	public static Object[] buildValueArray(ParsedSql parsedSql, SqlParameterSource paramSource,
			List<SqlParameter> declaredParams) {
		return org.springframework.jdbc.core.namedparam.NamedParameterUtils
				.buildValueArray(parsedSql.getParsedSql(), paramSource, declaredParams);
	}

}
