package cn.com.drabevia.ab.a5.runtime.mybatis.builder;

import java.io.Reader;
import java.util.Properties;

import org.apache.ibatis.builder.xml.XMLConfigBuilder;

/**
 * Reads a MyBatis XML configuration (MyBatis's own XMLConfigBuilder): the environment named by
 * configName (the configuration's default one when null), with the given properties overriding
 * those of the file.
 */
public class AgreeXMLConfigBuilder extends XMLConfigBuilder {

	public AgreeXMLConfigBuilder(Reader reader, String configName, Properties properties) {
		super(reader, configName, properties);
	}
}
