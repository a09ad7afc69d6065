/*
 * Makes 100 sql calls through a Persistence capped at 10 active and 5 idle connections, printing
 * each index with ok or the thrown message.
 */
package cn.com.drabevia.ab.trade.ext.persistence.impl.test;

import cn.com.drabevia.ab.trade.ext.persistence.impl.Persistence;

import java.util.HashMap;
import java.util.Map;

public class TestPoolConnLeak {

	public static void main(String[] args) throws Exception {
		
		Map<String,String> props = new HashMap<String,String>();
		props.put("JDBC.Driver", "oracle.jdbc.OracleDriver");
		props.put("JDBC.ConnectionURL", "jdbc:oracle:thin:@127.0.0.1:1521:ads");
		props.put("JDBC.Username", "");
		props.put("JDBC.Password", "");
		props.put("Pool.MaximumActiveConnections","10");
		props.put("Pool.MaximumIdleConnections","5");

		Persistence p = new Persistence(props);
		
		for(int i = 0; i<100 ;i++) {
			try {
				p.sql("select * from a");
				System.out.println(i+":ok.");
			}catch(Throwable e) {
				System.out.println(i+":"+e.getMessage());
			}
		}
	}

}
