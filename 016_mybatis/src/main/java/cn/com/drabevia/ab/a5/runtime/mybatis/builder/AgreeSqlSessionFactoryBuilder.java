/*
 * Builds MyBatis SqlSessionFactory objects from the XML configuration held by the MybatisManager
 * singleton. A config name can be given, and so can data source properties that override the file.
 * Each factory also registers every mapper class the manager lists. The no-argument build stores
 * its result as the manager's default factory, and build(String) stores one factory per name in
 * the manager's map. Both use double-checked locking on one shared lock, while the other two
 * overloads build a new factory on every call.
 */
package cn.com.drabevia.ab.a5.runtime.mybatis.builder;

import cn.com.drabevia.ab.a5.runtime.mybatis.MybatisManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;

public final class AgreeSqlSessionFactoryBuilder {

    private static final Log logger = LogFactory.getLog(AgreeSqlSessionFactoryBuilder.class);

    /**
     * Both caching builds synchronize on this one monitor, so creating the default factory and
     * creating a named factory never run at the same time.
     */
    private static Object lock = new Object();

    private AgreeSqlSessionFactoryBuilder() {
    }

    /**
     * 以配置文件默认数据源创建SqlSessionFactory
     *
     * @return SqlSessionFactory
     */
    public static SqlSessionFactory build() {
        SqlSessionFactory sqlSessionFactory = getManager().getDefaultFactory();
        if (sqlSessionFactory == null) {
            synchronized (lock) {
                // Checked again inside the lock because another thread may have stored a factory
                // while this one waited, which would otherwise give two factories.
                sqlSessionFactory = getManager().getDefaultFactory();
                if (sqlSessionFactory == null) {
                    // With a null name and null properties, the configuration file's defaults pick
                    // the data source.
                    sqlSessionFactory = build(null, null);
                    getManager().setDefaultFactory(sqlSessionFactory);
                }
            }
        }
        return sqlSessionFactory;
    }

    /**
     * 以配置文件默认配置、自定义数据源创建SqlSessionFactory
     *
     * @param properties 自定义数据源配置
     * @return SqlSessionFactory
     */
    public static SqlSessionFactory build(Properties properties) {
        return build(null, properties);
    }


    /**
     * 以配置文件指定配置创建SqlSessionFactory
     *
     * @param configName 配置名称
     * @return SqlSessionFactory
     */
    public static SqlSessionFactory build(String configName) {
        SqlSessionFactory sqlSessionFactory = getCache().get(configName);
        if (sqlSessionFactory == null) {
            synchronized (lock) {
                // Checked again under the lock for the same reason as the default factory, so each
                // name is built at most once while its entry stays present.
                sqlSessionFactory = getCache().get(configName);
                if (sqlSessionFactory == null) {
                    sqlSessionFactory = build(configName, null);
                    getCache().put(configName, sqlSessionFactory);
                }
            }
        }
        return sqlSessionFactory;
    }

    /**
     * 以指定配置创建SqlSessionFactory
     *
     * @param configName 配置名称
     * @param properties 自定义数据源配置
     * @return SqlSessionFactory
     */
    public static SqlSessionFactory build(String configName, Properties properties) {
        Configuration config;
        SqlSessionFactory sqlSessionFactory;
        // Each call opens a fresh reader on the manager's config. The try-with-resources block
        // closes it after parsing, even when parsing throws.
        try (InputStreamReader in = getManager().getMybatisConfig().getInputStreamReader()) {
            AgreeXMLConfigBuilder parser = new AgreeXMLConfigBuilder(in, configName, properties);
            parser.parse();
            config = parser.getConfiguration();
            // Mappers are added after parsing, so every factory gets the manager's full mapper
            // list whatever config name was chosen.
            for (Class<?> clazz : getMapperClasses()) {
                config.addMapper(clazz);
            }
            sqlSessionFactory = new SqlSessionFactoryBuilder().build(config);
        } catch (IOException e) {
            // An IOException from the reader or the parser is logged and gives null, and other
            // exceptions reach the caller.
            logger.error(e.getMessage(), e);
            return null;
        }
        return sqlSessionFactory;
    }

    private static List<Class<?>> getMapperClasses() {
        return getManager().getMapperClasses();
    }

    private static Map<String, SqlSessionFactory> getCache() {
        return getManager().getCache();
    }

    private static MybatisManager getManager() {
        return MybatisManager.getInstance();
    }

}
