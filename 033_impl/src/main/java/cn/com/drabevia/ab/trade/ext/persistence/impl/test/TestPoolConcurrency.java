/*
 * Loads a PersistenceDataSource from many threads, each borrowing a connection, holding it about
 * 50 ms, closing it and pausing 5 ms. main sets the static dataSource once, before any worker
 * starts, and every worker shares it. Workers start in four waves. Between waves main waits for
 * the request count to pass a running total and prints doStatus every second. After every thread
 * has ended it calls forceCloseAll.
 */
package cn.com.drabevia.ab.trade.ext.persistence.impl.test;

import cn.com.drabevia.ab.trade.ext.persistence.impl.PersistenceDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TestPoolConcurrency implements Runnable {
	
	private static PersistenceDataSource dataSource;
	
	private int loop;
	
	public TestPoolConcurrency(int loop) {
		this.loop = loop;
	}
	
	public static void main(String[] args) throws Exception {
				
		dataSource = Utils.createDataSource();
		
		List<Thread> threads = new ArrayList<Thread>();
		Thread t = null;
		
		for(int i =0 ;i<50;i++) {
			t=new Thread(new TestPoolConcurrency(1000));
			threads.add(t);
			t.start();
		}
		
		// The wait is on the request count, not on the threads, so a new wave can start while
		// earlier workers still run.
		while (dataSource.getRequestCount()< 10000) {
			System.out.println(dataSource.doStatus());
			Thread.sleep(1*1000);
		}
		
		for(int i =0 ;i<100;i++) {
			t=new Thread(new TestPoolConcurrency(1000));
			threads.add(t);
			t.start();
		}
		
		while (dataSource.getRequestCount()< 10000 + 20000) {
			System.out.println(dataSource.doStatus());
			Thread.sleep(1*1000);
		}
		
		for(int i =0 ;i<150;i++) {
			t=new Thread(new TestPoolConcurrency(500));
			threads.add(t);
			t.start();
		}
		
		while (dataSource.getRequestCount()< 10000 + 20000 + 70000) {
			System.out.println(dataSource.doStatus());
			Thread.sleep(1*1000);
		}
		
		for(int i =0 ;i<50;i++) {
			t=new Thread(new TestPoolConcurrency(1500));
			threads.add(t);
			t.start();
		}
		
		// cont stays false only when no thread in the list is alive. That ends the loop with
		// forceCloseAll and one last status line.
		boolean cont = false;
		while(true) {
			System.out.println(dataSource.doStatus());
			Thread.sleep(1*1000);
			cont = false;
			Iterator<Thread> iterator = threads.iterator();
			while (iterator.hasNext()) {
				Thread tt = iterator.next();
				if (tt.isAlive()) {
					cont = true;
				}
			}
			
			if (cont == false) {
				dataSource.forceCloseAll();
				System.out.println(dataSource.doStatus());
				break;
			}
		}
	}

	public void run() {
		for(int i = 0; i<loop;i++) {
			try {
				Connection conn = dataSource.getConnection();
				try {
		            Thread.sleep(50);
				} catch (InterruptedException e) {
					//ignore
				}
				conn.close();
				
				try {
		            Thread.sleep(5);
				} catch (InterruptedException e) {
					//ignore
				}
				
			}catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

}
