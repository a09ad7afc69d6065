package cn.com.drabevia.ab.a5.runtime.mybatis.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import cn.com.drabevia.ab.a5.runtime.mybatis.MybatisManager;

import java.util.Properties;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Session factories built from a small MyBatis configuration, against the MariaDB server on
 * 127.0.0.1:3306 (database test).
 */
class AgreeSqlSessionFactoryBuilderTest {

	public interface EchoMapper {
		@Select("SELECT CONCAT(DATABASE(), ':', #{name})")
		String echo(@Param("name") String name);
	}

	@BeforeEach
	void setUp() {
		MybatisManager.getInstance().setMybatisConfig(new MybatisManager.MybatisConfig("mybatis-test-config.xml"));
		MybatisManager.getInstance().addMapperClass(EchoMapper.class);
	}

	@AfterEach
	void tearDown() {
		MybatisManager.getInstance().setMybatisConfig(new MybatisManager.MybatisConfig(MybatisManager.DEFAULT_CONFIG_LOCATION));
	}

	@Test
	void defaultFactoryQueriesMariaDbThroughRegisteredMapper() {
		SqlSessionFactory factory = AgreeSqlSessionFactoryBuilder.build();
		assertNotNull(factory);
		assertSame(factory, AgreeSqlSessionFactoryBuilder.build());
		try (SqlSession session = factory.openSession()) {
			assertEquals("test:teller", session.getMapper(EchoMapper.class).echo("teller"));
		}
	}

	@Test
	void namedConfigurationSelectsItsEnvironmentAndPropertiesOverrideTheFile() {
		// The configuration name chooses the environment (and its data source); factories are
		// kept by name.
		SqlSessionFactory local = AgreeSqlSessionFactoryBuilder.build("local");
		assertEquals("local", local.getConfiguration().getEnvironment().getId());
		assertSame(local, AgreeSqlSessionFactoryBuilder.build("local"));
		assertEquals("broken", AgreeSqlSessionFactoryBuilder.build("broken").getConfiguration().getEnvironment().getId());

		// Given properties replace the file's: here the database the default environment uses.
		Properties properties = new Properties();
		properties.setProperty("jdbc.url", "jdbc:mariadb://127.0.0.1:3306/mysql");
		SqlSessionFactory custom = AgreeSqlSessionFactoryBuilder.build(properties);
		try (SqlSession session = custom.openSession()) {
			assertEquals("mysql:x", session.getMapper(EchoMapper.class).echo("x"));
		}
	}
}
