/*
 * Replays a recorded trade trace against a remote trade service. main starts one worker thread.
 * That thread builds a Main2, calls init, sets the "text_account" parameter, calls run the
 * requested number of times and then always calls end. init loads the steps through TesterData and
 * wraps a registered CellUnit in a RemoteTradeService. run dispatches each step on its second
 * field. This object is passed to tradeCreate as the issue listener, so its callbacks such as call
 * and openTrade read their recorded answers from the same stepIterator, and any step a callback
 * reads is skipped by the run loop.
 */
package cn.com.drabevia.ab.testscripts;

import cn.com.drabevia.ab.communication.MacUtil;
import cn.com.drabevia.ab.trade.ITradeIssueListener;
import cn.com.drabevia.ab.trade.ITradeOperation;
import cn.com.drabevia.ab.trade.ITradeService;
import cn.com.drabevia.commons.csv.CsvUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class Main2 implements ITradeIssueListener {
	/**
	 * Shared by all instances; nextIndex is synchronized, so concurrent init calls get distinct
	 * values starting at 1.
	 */
	private volatile static long index = 0;

	private static synchronized long nextIndex() {
		return ++index;
	}

	/**
	 * Holds every cell name created in this JVM; init ends the process if a name repeats.
	 */
	private static List names = new Vector();

	/**
	 * The first argument replaces the service URL, which may list several endpoints separated by
	 * commas. The second replaces the trace file. A fourth, when present, sets the repeat count,
	 * and a non-numeric one throws NumberFormatException before the thread starts.
	 */
	static public void main(String[] args) {

		String url = "tcp://10.14.208.94:61620";
		String file = "D:\\agree\\T531201.abtrace";
		int number = 1;
		if (args.length > 0) {
			url = args[0];
			if (args.length > 1) {
				file = args[1];
				if (args.length > 2) {
					if (args.length > 3) {
						number = Integer.parseInt(args[3]);
					}
				}
			}
		}
		Runnable r;
		final String _url = url;
		final String _file = file;
		final int _number = number;
		r = new Runnable() {
			public void run() {
				int rc = -10;
				Main2 m = new Main2(_url, _file);
				try {
					rc = m.init();
					// A failed init skips the replay, but the finally block still calls end.
					if (rc != 0) {
						return;
					}
					m.setParameter("text_account", "112233445566");
					for (int i = 0; i < _number; i++) {
						rc = m.run();
						if (rc != 0) {
							System.err.println("脚本执行失败...");
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					m.end();
				}
			}
		};
		Thread t = new Thread(r);
		t.start();
	}

	/**
	 * Static, so each constructor overwrites it and every instance connects to the URL given last.
	 */
	public static String url;
	private TesterData data;

	private String recordFileName;
	private String errorMessage;

	public Main2(String thisUrl, String recordFileName) {
		this.recordFileName = recordFileName;
		url = thisUrl;
	}

	private Iterator stepIterator;
	private String tradeId;
	private boolean tradeClosed = false;
	private volatile ITradeService tradeService;

	private void checkIssueStep(String[] step, String type) {
	}

	/**
	 * Setting tradeClosed keeps run from closing the same trade again after its loop.
	 */
	private void closeTrade() {
		tradeService.closeTrade(tradeId);
		tradeClosed = true;
	}

	/**
	 * Keyed by the exact CSV text, so repeated text returns the same Map object and a caller that
	 * changes it changes what later callers get.
	 */
	private Map csvToMapCache = new HashMap();

	private Map csvToMap(String csv) {
		Map map = (Map) csvToMapCache.get(csv);
		if (map == null) {
			map = CsvUtil.csvToMap(csv);
			csvToMapCache.put(csv, map);
		}
		return map;
	}

	private Map csvToStringArrayCache = new HashMap();

	private String[] csvToStringArray(String csv) {
		String[] stringArray = (String[]) csvToStringArrayCache.get(csv);
		if (stringArray == null) {
			stringArray = CsvUtil.csvToStringArray(csv);
			csvToStringArrayCache.put(csv, stringArray);
		}
		return stringArray;
	}

	//脚本结束运行时调用
	public int end() {
		cell.stop();
		return 0;
	}

	/**
	 * Takes the next recorded step. A step with exactly four fields throws its fourth field as the
	 * IOException message; otherwise the third field is returned, e.g. {"1","call","OK"} yields
	 * "OK". When no steps are left, next throws NoSuchElementException.
	 */
	public String call(String type, String parameter) throws IOException {
		String[] step = (String[]) stepIterator.next();
		checkIssueStep(step, "call");
		if (step.length == 4) {
			throw new IOException(step[3]);
		}
		return step[2];
	}

	private Map<String, String> paramMap = new LinkedHashMap<String, String>();

	public void setParameter(String key, String value) {
		this.paramMap.put(key, value);
	}

	public String callDevice(String type, String[] commandArray) throws IOException {
		String[] step = (String[]) stepIterator.next();
		checkIssueStep(step, "callDevice");
		if (step.length == 4) {
			throw new IOException(step[3]);
		}
		return step[2];
	}

	public void clear() {
	}

	public void closeInfo(String infoId) throws IOException {
	}

	public void flushDelta(String[] deltaCsvArray) throws IOException {
	}

	public void flushOperation(ITradeOperation[] tradeOperations) {
	}

	/**
	 * Unlike the other callbacks, returns null once the steps are used up instead of letting next
	 * throw.
	 */
	public String getTellerInfo() throws IOException {
		if (!stepIterator.hasNext()) {
			return null;
		}
		String[] step = (String[]) stepIterator.next();
		checkIssueStep(step, "getTellerInfo");
		if (step.length == 4) {
			throw new IOException(step[3]);
		}
		return step[2];
	}

	public String pushInputDialog(String dialogTitle, String dialogMessage, String initialValue) throws IOException {
		String[] step = (String[]) stepIterator.next();
		checkIssueStep(step, "pushInputDialog");
		if (step.length == 4) {
			throw new IOException(step[3]);
		}
		return step[2];
	}

	/**
	 * Builds a new list of new arrays and leaves the old arrays unchanged. In each field, the
	 * digits after "G_TELLERNO," become guiydh, and the digits after each of the three text
	 * prefixes become guestAccNo; e.g. iaccno followed by "123" becomes iaccno followed by
	 * guestAccNo.
	 */
	private void changeData() {
		List<String[]> newSteps = new ArrayList();
		Iterator<String[]> it = data.getSteps().iterator();
		while (it.hasNext()) {
			String[] step = it.next();
			String[] newStep = new String[step.length];
			for (int i = 0; i < step.length; i++) {
				String newSubStep = step[i].replaceAll(g_tellerno + ",\\d+", g_tellerno + ',' + guiydh);
				newSubStep = newSubStep.replaceAll(icardno + "\\d+", icardno + guestAccNo);
				newSubStep = newSubStep.replaceAll(iaccno + "\\d+", iaccno + guestAccNo);
				newSubStep = newSubStep.replaceAll(itaccno1 + "\\d+", itaccno1 + guestAccNo);
				newStep[i] = newSubStep;
			}
			newSteps.add(newStep);
		}
		data.setSteps(newSteps);
	}

	public String guiydh = "010383";

	public String guestAccNo = "9003020402884924";
	public String g_tellerno = "G_TELLERNO";
	public String icardno = "text_ICARDNO_客户账号,text,";
	public String iaccno = "text_IACCNO_卡号,text,";
	public String itaccno1 = "text_ITACCNO1_客户账号,text,";

	private static long stamp;

	/**
	 * The cell name is each MAC address followed by '_', then the start time, '_' and the counter,
	 * e.g. "m1_m2_<millis>_3". A repeated name exits the JVM with status 1. A failed register
	 * returns 1, and success returns 0.
	 */
	public int init() throws Exception {
		
		stamp = System.currentTimeMillis();
		
		data = new TesterData(recordFileName);
		StringBuffer sb = new StringBuffer();

		final String[] macs = MacUtil.getMacAddresses();
		for (int i = 0; i < macs.length; i++) {
			sb.append(macs[i]);
			sb.append('_');
		}

		sb.append(stamp);
		sb.append('_');

		sb.append(nextIndex());

		String cellName = sb.toString();
		cell = new Cell(cellName);

		if (names.contains(cellName)) {
			System.out.println("bad!!!!!!!!!!");
			System.exit(1);
		} else {
			names.add(cellName);
		}

		cell.setMQChannelFactory(new CsvMQChannelFactory());
		cell.setType("bottom");
		cell.setUrl(url.split(","));

		CellUnit cellUnit = new CellUnit("tradeClient", cell);
		try {
			cellUnit.register();
		} catch (IOException e) {
			e.printStackTrace();
			return 1;
		}
		tradeService = new RemoteTradeService(cellUnit);
		return 0;
	}

	private Cell cell;

	/**
	 * Fields 2, 3 and 4 hold the component id, the event type and the CSV delta list. A returned
	 * operation keyed "异常" sets errorMessage, which ends the replay; with several, the last value
	 * wins.
	 */
	private void onEvent(String[] step) {
		ITradeOperation[] result = tradeService.onEvent(tradeId, step[2], step[3], csvToStringArray(step[4]));
		for (ITradeOperation op : result) {
			if (op.getKey().equals("异常")) {
				errorMessage = op.getValue();
			}
		}
	}

	/**
	 * The returned operations are ignored, so a message step cannot fail the replay.
	 */
	private void onMessage(String[] step) {
		tradeService.onMessage(tradeId, step[2], step[3], csvToStringArray(step[4]));
	}

	private void onResume(String[] step) {
		tradeService.onResume(tradeId, csvToMap(step[2]));
	}

	/**
	 * Follows the same failure rule as call; on success it returns the third field as a cached CSV
	 * map.
	 */
	public Map openTrade(String tradeCode, String title, Map importVars, String[] exportVarNames, String style) throws IOException {
		String[] step = (String[]) stepIterator.next();
		checkIssueStep(step, "openTrade");
		if (step.length == 4) {
			throw new IOException(step[3]);
		}
		return csvToMap(step[2]);
	}

	public String pushToolTip(String content, Map properties) throws IOException {
		return null;
	}

	/**
	 * Resets errorMessage and restarts stepIterator, so each call replays from the first step.
	 * Each step is turned back into CSV so that placeholders in any field are replaced as text
	 * before it is parsed again.
	 */
	public int run() {
		errorMessage = null;
		stepIterator = data.getSteps().iterator();
		int numInvokes = 0;
		int i = 0;
		while (stepIterator.hasNext()) {

			String stepCsv = CsvUtil.stringArrayToCsv((String[]) stepIterator.next());
			String[] step = this.replaceKeywords(stepCsv);//替换{key}占位符，并解析为String[]数组

			String method = step[1];

			if ("tradeCreate".equals(method)) {

				tradeCreate(step);
			} else if ("tradeInit".equals(method)) {

				tradeInit();
			} else if ("closeTrade".equals(method)) {

				closeTrade();
			} else if ("onEvent".equals(method)) {

				onEvent(step);
			} else if ("onMessage".equals(method)) {

				onMessage(step);
			} else if ("onResume".equals(method)) {

				onResume(step);
			} else if ("invoke".equals(method)) {//判断当前执行的步骤是否为invoke

				invokeRuntimeApi(step);//反射调用指定方法
			} else {

				// Any non-null errorMessage counts as failure, so the empty string is enough.
				errorMessage = "";// 未知步骤视为失败
			}

			// After a failure, the remaining steps are printed and drained, which also ends the
			// outer loop.
			if (errorMessage != null) {
				while (stepIterator.hasNext()) {
					System.out.println("忽略内容：" + CsvUtil.stringArrayToCsv((String[]) stepIterator.next()));
				}
			}
			numInvokes++;
		}
		if (!tradeClosed) {
			closeTrade();
		}
		if (errorMessage != null) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Each {key} is replaced by its value, e.g. with text_account set, "1,onEvent,{text_account}"
	 * gets that value in its third field. Unknown placeholders stay as written.
	 */
	private String[] replaceKeywords(String stepCsv) {

		if (paramMap == null || paramMap.size() == 0) {
			return CsvUtil.csvToStringArray(stepCsv);
		}

		Iterator<Map.Entry<String, String>> iter = paramMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			if (stepCsv.contains("{" + entry.getKey() + "}"))
				stepCsv = stepCsv.replace("{" + entry.getKey() + "}", entry.getValue());
		}

		return CsvUtil.csvToStringArray(stepCsv);
	}

	/**
	 * 通过反射调用步骤中指定类的方法
	 * 
	 * @param step
	 *            传入的参数
	 */
	private void invokeRuntimeApi(String[] step) {
		try {
			String command = step[2];
			String className = command.substring(0, command.lastIndexOf("."));
			String methodName = command.substring(className.length() + 1);
			String argument = step[3];
			Class<?> classType = Class.forName(className);

			Object invoker = classType.newInstance();

			// 调用end_transaction方法
			if (methodName.equals("end_transaction")) {
				Method method = invoker.getClass().getDeclaredMethod(methodName, String.class, int.class);
				if (method != null) {
					method.invoke(invoker, argument, invoker.getClass().getDeclaredField(step[4]).get(invoker));
				}
			} else {
				Method method = invoker.getClass().getDeclaredMethod(methodName, String.class);
				if (method != null) {
					method.invoke(invoker, argument);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setTellerInfo(String tellerInfo) throws IOException {
	}

	/**
	 * Field 2 is the trade code, field 3 the import map and field 5 the delta list. The first
	 * TYPE_SET_TRADE_ID value becomes tradeId and marks the trade open; without one, errorMessage
	 * stops the replay.
	 */
	private void tradeCreate(String[] step) {
		tradeId = null;
		ITradeOperation[] ops = tradeService.tradeCreate(step[2], csvToMap(step[3]), new String[] {}, csvToStringArray(step[5]), Main2.this, "0");
		for (int i = 0; i < ops.length; i++) {
			if (ops[i].getType() == ITradeOperation.TYPE_SET_TRADE_ID) {
				tradeId = ops[i].getValue();
				tradeClosed = false;
				return;
			}
		}
		if (tradeId == null) {
			errorMessage = "交易创建失败";
		}

	}

	/**
	 * Uses the tradeId from the latest tradeCreate and ignores the result.
	 */
	private void tradeInit() {
		tradeService.tradeInit(tradeId);
	}

}
