package cn.com.drabevia.ab.trade.ext.persistence.impl.thirdparty.jdbctemplate.core.namedparam;

/**
 * An SQL statement parsed for named parameters, as spring-jdbc's NamedParameterUtils parses it.
 */
public class ParsedSql {

	private final org.springframework.jdbc.core.namedparam.ParsedSql parsedSql;

	public ParsedSql(org.springframework.jdbc.core.namedparam.ParsedSql parsedSql) {
		this.parsedSql = parsedSql;
	}

	public org.springframework.jdbc.core.namedparam.ParsedSql getParsedSql() {
		return parsedSql;
	}

	@Override
	public String toString() {
		return parsedSql.toString();
	}

}
