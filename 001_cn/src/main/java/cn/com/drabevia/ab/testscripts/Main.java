/*
 * Replays a recorded trade trace against a remote trade service as a test client. main starts one
 * thread that creates a Main, calls init once, calls run the requested number of times and always
 * calls end. init loads TesterData, builds a uniquely named Cell, registers a "tradeClient"
 * CellUnit and wraps it in RemoteTradeService. run dispatches each recorded step to a service call
 * by the name in step[1]. During a trade, the service calls back the ITradeIssueListener methods,
 * and each callback consumes the next recorded step as its scripted answer. Because run and the
 * callbacks share stepIterator, the trace must list the steps in the exact order the calls happen.
 */
package cn.com.drabevia.ab.testscripts;

import cn.com.drabevia.ab.communication.MacUtil;
import cn.com.drabevia.ab.trade.ITradeIssueListener;
import cn.com.drabevia.ab.trade.ITradeOperation;
import cn.com.drabevia.ab.trade.ITradeService;
import cn.com.drabevia.commons.csv.CsvUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class Main implements ITradeIssueListener {

	/**
	 * The volatile counter and the synchronized nextIndex give each Main in the JVM a distinct
	 * cell name suffix.
	 */
	private static volatile long index = 0;
	
	private synchronized static long nextIndex(){
		return ++index;
	}
	
	private static List names = new Vector();
	private static long stamp;
	
	public static void main(String[] args){
		
		String url = "tcp://203.0.113.10:61629";
		String file = "D:\\document\\abstrace\\Authorize_3.abtrace";
		int number = 1;
		// args[0] replaces the URL and args[1] the trace file; the repeat count is read only when
		// at least four arguments are given.
		if(args.length >0){
			url = args[0];
			if(args.length > 1){
				file = args[1];
				if(args.length > 2){
					if(args.length > 3){
						// A non-numeric count throws here, before the worker thread starts.
						number = Integer.parseInt(args[3]);
					}
				}
			}
		}
		
		final String _url = url;
		final String _file = file;
		final int _number = number;
		
		Runnable r = new Runnable(){
			
			public void run(){
				Main m = new Main(_url, _file);
				try {
					// A non-zero result from init or from any run stops the repeats, while the
					// finally block still stops the cell.
					if(m.init() != 0)return;
					for(int i=0; i<_number; i++){
						if(m.run()!=0)return;
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally {
					m.end();
				}
			}
			
		};
		Thread t = new Thread(r);
		t.start();
		
	}
	
	/**
	 * Static, so each new Main overwrites it; init reads it when configuring the cell.
	 */
	public static String url;
	
	
	private Cell cell;
	private TesterData data;
	private String recordFileName;
	private String tradeId;
	private String errorMessage;
	private volatile ITradeService tradeService;
	private Iterator stepIterator;
	private boolean tradeClosed = false;
	/**
	 * Repeated CSV text returns the same parsed object instead of parsing again.
	 */
	private Map csvToMapCache = new HashMap();
	private Map csvToStringArrayCache = new HashMap();
	
	public Main(String thisUrl, String recordFileName){
		this.recordFileName = recordFileName;
		this.url = thisUrl;
	}
	
	public int init() throws Exception{
		stamp = System.currentTimeMillis();
		data = new TesterData(recordFileName);
		
		StringBuffer sb = new StringBuffer();
		String[] macs = MacUtil.getMacAddresses();
		for(int i=0; i<macs.length; i++){
			sb.append(macs[i]);
			sb.append('_');
		}
		sb.append(stamp);
		sb.append('_');
		sb.append(nextIndex());
		
		String cellName = sb.toString();
		cell = new Cell(cellName);
		// A duplicate cell name within this process ends the whole JVM with status 1.
		if(names.contains(cellName)){
			System.out.println("bad!!!!!!!!!!");
			System.exit(1);
		}else{
			names.add(cellName);
		}
		
		cell.setMQChannelFactory(new CsvMQChannelFactory());
		cell.setType("bottom");
		// The URL is split on commas, so it may list several addresses.
		cell.setUrl( url.split(",") );
			
		CellUnit unit = new CellUnit("tradeClient", cell);
		try {
			unit.register();
		} catch (IOException e1) {
			e1.printStackTrace();
			return 1;
		}
		this.tradeService = new RemoteTradeService(unit);
		
		return 0;
	}
	
	
	
	public int run(){
		errorMessage = null;
		this.stepIterator = data.getSteps().iterator();
		int numInvokes = 0;
		for(int i=0; stepIterator.hasNext(); ){
			String[] step = (String[])stepIterator.next();
			System.out.println(CsvUtil.stringArrayToCsv(step));
			// step[1] names the operation, and the later elements hold its arguments.
			String localInvokeId = step[1];
			if("tradeCreate".equals(localInvokeId)){
				tradeCreate(step);
			}else
			if("tradeInit".equals(localInvokeId)){
				tradeInit();
			}else
			if("closeTrade".equals(localInvokeId)){
				closeTrade();
			}else
			if("onEvent".equals(localInvokeId)){
				onEvent(step);
			}else
			if("onMessage".equals(localInvokeId)){
				onMessage(step);
			}else
			if("onResume".equals(localInvokeId)){
				onResume(step);
			}else{
				// An unknown operation sets a non-null, empty message, so the run counts as
				// failed.
				errorMessage = "";
			}
			
			// After a failure, the remaining steps are printed and consumed, which ends the loop;
			// the trade is still closed below.
			if(errorMessage != null){
				while(stepIterator.hasNext()){
					System.out.println("忽略内容：" + CsvUtil.stringArrayToCsv((String[]) stepIterator.next()));
				}
			}
			numInvokes++;
		}
		// Makes every run end with closeTrade; if creation failed, the trade id passed is null.
		if(!tradeClosed)
			closeTrade();
		
		if(errorMessage != null) return 1;
		return 0;
	}
	
	public int end(){
		cell.stop();
		return 0;
	}
	
	
	
	private void tradeCreate(String[] step){
		tradeId = null;
		// Passes this object as the issue listener, so the service's callbacks consume steps from
		// the same iterator.
		ITradeOperation[] ops = tradeService.tradeCreate(step[2], csvToMap(step[3]), new String[0], csvToStringArray(step[5]), this, "0");
		printResult(ops);
		for(int i=0; i<ops.length; i++){
			// The first TYPE_SET_TRADE_ID operation supplies the trade id; without one, the run is
			// marked failed.
			if(ops[i].getType() == ITradeOperation.TYPE_SET_TRADE_ID){
				tradeId = ops[i].getValue();
				tradeClosed = false;
				return;
			}
		}
		if(tradeId == null){
			errorMessage = "交易创建失败";
		}
	}
	
	private void closeTrade(){
		printResult(tradeService.closeTrade(tradeId));
		tradeClosed = true;
	}
	
	private void tradeInit(){
		printResult(tradeService.tradeInit(tradeId));
	}
	
	private void onEvent(String[] step){
		ITradeOperation[] ops =  tradeService.onEvent(tradeId, step[2], step[3], csvToStringArray(step[4]));
		printResult(ops);
		for(int i=0; i<ops.length; i++){
			// Any operation keyed "异常" marks the run failed, and when several appear the last
			// value wins.
			if(ops[i].getKey().equals("异常")){
				errorMessage = ops[i].getValue();
			}
		}
	}
	
	
	
	private void onMessage(String[] step){
		printResult(tradeService.onMessage(tradeId, step[2], step[3], csvToStringArray(step[4])));
	}
	private void onResume(String[] step){
		printResult(tradeService.onResume(tradeId, csvToMap(step[2])));
	}
	
	/** Prints what a step got back: its operations, or the closed trade's result. */
	private static void printResult(Object result){
		// Arrays are shown as lists, so their elements print rather than the array identity.
		System.out.println("  => " + (result instanceof Object[] ? Arrays.asList((Object[]) result) : result));
	}
	
	
	
	
	private Map csvToMap(String s){
		Map m = (Map) csvToMapCache.get(s);
		if(m == null){
			m = CsvUtil.csvToMap(s);
			csvToMapCache.put(s, m);
		}
		return m;
	}
	
	private String[] csvToStringArray(String s){
		String[] a = (String[]) csvToStringArrayCache.get(s);
		if(a == null){
			a = CsvUtil.csvToStringArray(s);
			csvToStringArrayCache.put(s, a);
		}
		return a;
	}



	public String call(String title, String srcXml) throws IOException {
		// Each scripted callback takes the next step. A 4-element step replays a recorded failure
		// with step[3] as the IOException message; otherwise step[2] is the answer. When the trace
		// is exhausted, next throws NoSuchElementException.
		String[] step = (String[])stepIterator.next();
		checkIssueStep(step, "call");
		if(step.length == 4){
			throw new IOException(step[3]);
		}
		return step[2];
	}



	public String callDevice(String target, String[] parameters)
			throws IOException {
		String[] step = (String[])stepIterator.next();
		checkIssueStep(step, "callDevice");
		if(step.length == 4){
			throw new IOException(step[3]);
		}
		return step[2];
	}



	public void clear() {
	}



	public void closeInfo(String infoId) throws IOException {
	}



	public void flushDelta(String[] boGuids) throws IOException {
	}

	
	public void flushOperation(ITradeOperation[] ops) {
	}



	public Map openTrade(String tradeCode, String tradeTitle, Map importVar,
			String[] exportVarDefs, String tradingStatus) throws IOException {
		String[] step = (String[])stepIterator.next();
		checkIssueStep(step, "openTrade");
		if(step.length == 4){
			throw new IOException(step[3]);
		}
		// The recorded answer is CSV text, parsed into a map through the cache.
		return csvToMap(step[2]);
	}



	public String pushInputDialog(String dialogTitle, String dialogMessage,
			String defaultValue) throws IOException {
		String[] step = (String[])stepIterator.next();
		checkIssueStep(step, "pushInputDialog");
		if(step.length == 4){
			throw new IOException(step[3]);
		}
		return step[2];
	}



	public void setTellerInfo(String tellerInfo) throws IOException {
	}



	public String getTellerInfo() throws IOException {
		// Unlike the other callbacks, an exhausted trace yields null here instead of an exception.
		if(!stepIterator.hasNext()) return null;
		String[] step = (String[])stepIterator.next();
		checkIssueStep(step, "getTellerInfo");
		if(step.length == 4){
			throw new IOException(step[3]);
		}
		return step[2];
	}
	
	
	private void checkIssueStep(String[] step, String type){
	}

	
	public String pushToolTip(String tipMessage, Map tipProps) throws IOException{
		return null;
	}
	
	
	
	private void changeData(){
		List newSteps = new ArrayList();
		Iterator it = data.getSteps().iterator();
		while(it.hasNext()){
			String[] a = (String[])it.next();
			String[] b = new String[a.length];
			for(int i=0; i<a.length; i++){
				String step = a[i];
				String step0;
				// Each field's teller value after "G_TELLERNO," is replaced with guiydh, so
				// "G_TELLERNO,123" becomes "G_TELLERNO,010383". The digits after each of the three
				// field prefixes below become guestAccNo.
				step0 = step.replaceAll(g_tellerno + ",\\d+", g_tellerno + ',' + guiydh) ;
				step0 = step0.replaceAll(icardno + "\\d+", icardno + guestAccNo  );
				step0 = step0.replaceAll(iaccno + "\\d+", iaccno + guestAccNo  );
				step0 = step0.replaceAll(itaccno1 + "\\d+", itaccno1 + guestAccNo  );
				b[i] = step0;
			}
			newSteps.add(b);
		}
		data.setSteps(newSteps);
	}
	
	
	public String guiydh = "010383";
	public String guestAccNo = "9003020402884924";
	
	public String g_tellerno = "G_TELLERNO";
	
	public String icardno = "text_ICARDNO_客户账号,text,";
	public String iaccno = "text_IACCNO_卡号,text,";
	public String itaccno1 = "text_ITACCNO1_客户账号,text,";
	
	
}
