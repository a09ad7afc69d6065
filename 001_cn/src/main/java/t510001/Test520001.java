/*
 * Drives one scripted test run: a Main2 built from an endpoint and a trace path is initialised,
 * given named string parameters, run, has its integer result printed, and is then ended.
 */
package t510001;

import cn.com.drabevia.ab.testscripts.Main2;

import java.io.File;

public class Test520001 {

	public static void main(String[] args) throws Exception {
		// The bound of 1 runs the sequence once; raising it repeats the whole sequence.
		for(int i = 0; i < 1; i++) {
			startActions();
		}
	}
	
	public static void startActions() throws Exception {
		// The relative path uses backslash separators and is resolved against the working
		// directory.
		String rootPath = new File("test\\t510001\\T510001.abtrace").getCanonicalPath();
		
		Main2 m = new Main2("tcp://203.0.113.10:61620", rootPath);
		// 初始化方法
		m.init();
		m.setParameter("um", "TESTUSER001");
		m.setParameter("umName", "张三");
		m.setParameter("cardNo", "6200000000000000");
		m.setParameter("acctName", "测试账户一");
		m.setParameter("accDate", "20160726");
		m.setParameter("brno", "0216");
		m.setParameter("txDate", "20160726");
		
		 
		// 执行方法
		int result = m.run(); 

		// 打印
		System.out.println(result);

		// 停止
		m.end();
		
	}
	

}
