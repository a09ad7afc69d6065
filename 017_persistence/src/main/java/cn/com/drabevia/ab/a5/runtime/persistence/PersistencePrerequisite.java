/*
 * Runs as a Spring Boot command-line runner to publish the default persistence and the manager
 * into the base Context, then probes every configured data source by listing its tables. The
 * database type comes from the JDBC URL and selects a table-listing query for that database. A
 * SQLException only logs a warning, so startup continues. On shutdown, it cleans each Persistence
 * taken from the Context.
 */
package cn.com.drabevia.ab.a5.runtime.persistence;

import cn.com.drabevia.ab.a5.runtime.context.Context;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PreDestroy;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.boot.CommandLineRunner;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Component
@Order(Ordered.LOWEST_PRECEDENCE - 10)
public class PersistencePrerequisite implements CommandLineRunner {
	private static final Log logger = LogFactory.getLog(PersistencePrerequisite.class);
	
	private static String getDBType(String id) {
		IPersistence p=PersistenceManagerAdapterFactory.getPersistenceManager().get(id);
		String jdbcUrl = ((PersistenceDataSource) p.getDataSource()).getJdbcUrl();
		int firstColonIndex = jdbcUrl.indexOf(':');
		int secondColonIndex = jdbcUrl.indexOf(':', firstColonIndex + 1);
		String dbType = jdbcUrl.substring(firstColonIndex + 1, secondColonIndex);
		return dbType;
	}

	@Override
	public void run(String... args) throws Exception {
		logger.info("持久化服务开始启动...");
		boolean enabledDB = true;
		long t0 = System.currentTimeMillis();
		Context.getBase().set(IPersistence.class, PersistenceManagerAdapterFactory.getPersistenceManager().getDefault());
		Context.getBase().set(IPersistenceManager.class, PersistenceManagerAdapterFactory.getPersistenceManager());
		if(enabledDB){
			for(String id : PersistenceManagerAdapterFactory.getPersistenceManager().getIds()){
				IPersistence p=PersistenceManagerAdapterFactory.getPersistenceManager().get(id);
				List<String> existedTableList = new ArrayList<String>();
				String dbType = getDBType(id);
				try {
					String sql = null;
					// mysql and oracle match ignoring case, while db2 and sybase match only in
					// lower case. Any other type throws a SQLException, which the catch below
					// turns into a warning.
					if ("mysql".equalsIgnoreCase(dbType)) {
						sql = "show tables";
					} else if ("oracle".equalsIgnoreCase(dbType)) {
						sql = "select table_name from user_tables";
					} else if ("db2".equals(dbType)) {
						sql = "select name from sysibm.systables where type='T'";
					} else if ("sybase".equals(dbType)) {
						sql = "sp_help";
					} else {
						throw new SQLException("不支持的数据库类型" + dbType);
					}
					List<Record> list = p.sqlForList(sql);
					for (Record r : list) {
						// Keeps only the first column of each row, upper-cased. Only the count of
						// the list is used, in the log line.
						existedTableList.add(r.getValueList().get(0).toUpperCase());
					}
					logger.info("获取数据库表名成功, [id : " + id + ", type : " + dbType + ", tableCount : "
							+ existedTableList.size() + "]");
				} catch (SQLException e) {
					logger.warn("无法列出数据库表名, [id : " + id + ", type : " + dbType + "]", e);
				}
			}
		}
		logger.info("持久化服务启动完毕,用时"+ (System.currentTimeMillis() - t0) +"ms.");
	}

	@PreDestroy
	public void destory() {
		// Reads the manager from the Context, where run stored it.
		IPersistenceManager manager=Context.getBase().get(IPersistenceManager.class);
		for(String id : manager.getIds()){
			IPersistence iPersistence=manager.get(id);
			// Only the concrete Persistence class has clean, so other IPersistence implementations
			// are skipped.
			if (iPersistence instanceof Persistence) {
				Persistence persistence=(Persistence)iPersistence;
				persistence.clean();
			}
		}
	}
}
