/*
 * Builds test data sources and Persistence objects from string property maps. Each map names a
 * test driver class and has an empty username and password. Each allows 100 active and 100 idle
 * connections.
 */
package cn.com.drabevia.ab.trade.ext.persistence.impl.test;

import cn.com.drabevia.ab.trade.ext.persistence.impl.Persistence;
import cn.com.drabevia.ab.trade.ext.persistence.impl.PersistenceDataSource;

import java.util.HashMap;
import java.util.Map;

public class Utils {

	public static PersistenceDataSource createDataSource() {
		Map<String,String> props = new HashMap<String,String>();
		props.put("JDBC.Driver", "cn.com.drabevia.ab.trade.ext.persistence.impl.test.MockDriver5");
		props.put("JDBC.ConnectionURL", "jdbc:test");
		props.put("JDBC.Username", "");
		props.put("JDBC.Password", "");
		props.put("Pool.MaximumActiveConnections","100");
		props.put("Pool.MaximumIdleConnections","100");
		// Only the data source sets Pool.TimeToWait, to 5000. The Persistence settings leave it
		// out.
		props.put("Pool.TimeToWait","5000");
		PersistenceDataSource dataSource = new PersistenceDataSource(props);
		return dataSource;
	}

	public static Persistence createPersistence() {
		
		Map<String,String> props = new HashMap<String,String>();
		props.put("JDBC.Driver", "cn.com.drabevia.ab.trade.ext.persistence.impl.test.MockDriver");
		props.put("JDBC.ConnectionURL", "jdbc:test:oracle");
		props.put("JDBC.Username", "");
		props.put("JDBC.Password", "");
		props.put("Pool.MaximumActiveConnections","100");
		props.put("Pool.MaximumIdleConnections","100");

		Persistence p = new Persistence(props);
		return p;

	}
}
