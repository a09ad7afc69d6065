/*
 * Builds a Persistence from the shared test settings and runs one queryList call, printing any
 * SQLException's stack trace rather than rethrowing it.
 */
package cn.com.drabevia.ab.trade.ext.persistence.impl.test;

import cn.com.drabevia.ab.trade.ext.persistence.Where;
import cn.com.drabevia.ab.trade.ext.persistence.impl.Persistence;

import java.sql.SQLException;

public class TestOracleSql {

	public static void main(String[] args) {
		Persistence p = Utils.createPersistence();
		
		
		Where w = new Where("hoho",null);
		
		try {
			// Passes null first, then the Where, then 10 and 20.
			p.queryList(null, w, 10, 20);
			
		} catch(SQLException e) {
			e.printStackTrace();
		}
		
	}
	
	
}
