/*
 * Converts the arguments and results of remote trade calls to and from string maps, so that both
 * ends of the link exchange only text. Each marshal method builds the request map on the calling
 * side, and the delegate method with the matching name reads the same keys on the receiving side.
 * That delegate method invokes ITradeService or ITradeIssueListener and packs the reply into
 * another map, which the mapTo methods unpack for the caller. Maps, string arrays and operation
 * arrays travel as CSV text through CsvUtil, and operation and delta arrays also pass through zip
 * and unzip. Key names on the two sides must stay identical, because a mismatched key just yields
 * null from the map lookup.
 */
package cn.com.drabevia.ab.trade;

import cn.com.drabevia.commons.csv.CsvReader;
import cn.com.drabevia.commons.csv.CsvUtil;
import cn.com.drabevia.commons.csv.CsvWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 通过Csv的技术处理Trade服务的远程调用参数和返回值.
 */
public class TradeServiceMarshaller {

	/**
	 * Switch shared by zip and unzip: while it is false both return their input unchanged, so the
	 * entries that look compressed are plain CSV. It is static and not final, and both ends of a
	 * call need the same setting or unzip receives text in the wrong form.
	 */
	private static boolean COMPRESS = false;

	/**
	 * Created eagerly when the class loads. The class keeps no per-call state in instance fields,
	 * so every caller can share this one object.
	 */
	private static TradeServiceMarshaller instance = new TradeServiceMarshaller();
	
	
    
    /**
     * 获得TradeServiceMarshaller的惟一实例.
     * 
     * @return TradeServiceMarshaller的惟一实例
     */
    public static TradeServiceMarshaller getInstance() {
        return instance;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private TradeServiceMarshaller() {
    }
    
    /**
     * Rebuilds one operation from the six fields that operationToCsv writes, in the same order:
     * type, component id, key, value, misc and style. Fewer than six fields logs an error and
     * yields null, which csvToOperationArray stores as a null element. A non-numeric first field
     * makes parseInt throw NumberFormatException, and fields beyond the sixth are ignored.
     */
    private ITradeOperation csvToOperation(String csv) {
    	String[] segs = CsvUtil.csvToStringArray(csv);
        if (segs.length < 6) {
        	logger.error("从csv解析TradeOperation出错, 期望项数为6, 但实际为:" + segs.length + ", 内容:" + csv);
            return null;
        }
        return new TradeOperation(
            Integer.parseInt(segs[0]),
            segs[1],
            segs[2],
            segs[3],
            segs[4],
            segs[5]
        );
    }
    
    /**
     * Reads a single CSV line in which each field is itself the CSV text of one operation, the
     * nested layout that operationArrayToCsv produces. A line with three fields yields three
     * operations, each parsed by csvToOperation. Only the first line is read, and a read failure
     * is swallowed and returned as an empty array.
     */
    private ITradeOperation[] csvToOperationArray(String csv) {
    	CsvReader reader = new CsvReader(new StringReader(csv));
        try {
            String segments[] = reader.readLine();
            // An empty input may come back either as no line or as one empty field. Both mean no
            // operations, which matches the empty string that operationArrayToCsv emits for a null
            // array.
            if (segments == null) {
                return new ITradeOperation[0];
            } else if (segments.length == 1 && segments[0].length() == 0) {
            	// 实际上是读入了一个长度为0的数组
                return new ITradeOperation[0];
            } else {
            	ITradeOperation[] result = new ITradeOperation[segments.length];
            	for (int i = 0; i < result.length; ++i) {
            		result[i] = csvToOperation(segments[i]);
            	}
            	return result;
            }
        } catch (IOException ex) {
            return new ITradeOperation[0];
        }
    }

    /**
     * 处理调用ITradeIssueListener#call的上行报文
     * 
     * @param tradeListener
     *            要发送消息的ITradeIssueListener
     * @param map
     *            接收到的消息
     * @return 处理结果
     */
    public Map delegateCall(ITradeIssueListener tradeListener, Map map) {
        // Reads the keys that marshalCall writes.
        String callType = (String)map.get("callType");
        String parameter = (String)map.get("parameter");
        Map result = new HashMap(2);
        // Any Throwable from the listener is caught and its message is returned under 'exception'
        // instead of 'result', so the reply holds exactly one of the two keys.
        try {
            String tradeResult = tradeListener.call(callType, parameter);
            result.put("result", tradeResult);
        } catch (Throwable ex) {
            result.put("exception", ex.getMessage());
        }
        return result;
    }
    
	/**
	 * Receiving side of marshalCallDevice. The command array arrives as one CSV string under
	 * 'commandArray' and is split back into elements before callDevice runs. Failures are reported
	 * the same way as in delegateCall.
	 */
	public Map delegateCallDevice(ITradeIssueListener tradeListener, Map map) {
		String type = (String) map.get("deviceType");
		String[] commandArray =	CsvUtil.csvToStringArray((String) map.get("commandArray"));
		Map result = new HashMap(2);
		try {
			String tradeResult = tradeListener.callDevice(type, commandArray);
			result.put("result", tradeResult);
		} catch (Throwable ex) {
			result.put("exception", ex.getMessage());
		}
		return result;
	}

	/**
     * @see ITradeIssueListener#closeInfo(String)
     * 
     * @param tradeListener
     *            要发送消息的ITradeIssueListener
     * @param message
     *            接收到的消息
     * @return 调用结果
     */
    public Map delegateCloseInfo(ITradeIssueListener tradeListener, Map message) {
        Map result = new HashMap(2);
        String infoId = (String) message.get("infoId");
        // Only IOException becomes an 'exception' entry; any other exception from closeInfo
        // propagates out of this method.
        try {
            tradeListener.closeInfo(infoId);
            result.put("success", "true");
        } catch (IOException ex) {
            result.put("exception", ex.getMessage());
        }
        return result;
    }

    /**
     * @see ITradeService#closeTrade(String)
     * @param tradeService
     *            要发送消息的ITradeService
     * @param map
     *            接收到的消息
     * @return 调用结果
     */
    public Map delegateCloseTrade(ITradeService tradeService, Map map) {
        String tradeId = (String) map.get("tradeId");
        // The service's result map is flattened into one CSV string under 'tradeResult', and
        // mapToTradeResult reverses this on the caller's side.
        Map tradeResult = tradeService.closeTrade(tradeId);
        Map result = new HashMap();
        result.put("tradeResult", CsvUtil.mapToCsv(tradeResult));
        return result;
    }
    
    /**
     * @see ITradeIssueListener#flushDelta(String[])
     * 
     * @param tradeListener
     *            要发送消息的ITradeIssueListener
     * @param message
     *            接收到的消息
     * @return 调用结果
     */
    public Map delegateFlushDelta(ITradeIssueListener tradeListener, Map message)
            throws IOException {

        Map result = new HashMap(2);
        // marshalFlushDelta joined the deltas into CSV and then zipped them, so this code unzips
        // first and splits second. In the other order, the CSV parser would receive compressed
        // text whenever COMPRESS is on.
        String[] deltaCsvArray = CsvUtil.csvToStringArray(unzip((String) message.get("deltaCsvArray")));
        try {
        	tradeListener.flushDelta(deltaCsvArray);
        	result.put("success", "true");
        } catch (IOException ex) {
        	result.put("exception", ex.getMessage());
        }
        return result;
    }

    /**
     * 请求的OID无效时返回的操作数组
     * 
     * @return 错误操作数组
     */
    public Map delegateInvalidOid() {
        // 错误操作数组
        ITradeOperation[] oA = new ITradeOperation[] { 
            new TradeOperation(
                ITradeOperation.TYPE_SHOW_PROMPT,
                "error",
                "错误",
                "程序接入服务器的请求被拒绝,请检查程序配置;\n如果配置正确,请与服务器管理员联系!",
                null, null)};

        // The prompt is stored under 'oA' in the same zipped form as real results. A caller
        // decoding the reply with mapToOperationArray therefore shows it like any other operation
        // list.
        Map result = new HashMap();
        result.put("oA", operationArrayToZippedCsv(oA));
        return result;
    }

    /**
     * Receiving side of marshalOnEvent, reading the short keys 'cId', 'eT' and 'dA' that it
     * writes. The delta array is unzipped and split, passed to onEvent, and the returned
     * operations go back zipped under 'oA'.
     */
    public Map delegateOnEvent(ITradeService tradeService, Map map) {
        String tradeId = (String)map.get("tradeId");
		String componentId = (String)map.get("cId");
		String eventType = (String)map.get("eT");
		String[] deltaArray = CsvUtil.csvToStringArray(unzip((String) map.get("dA")));
        ITradeOperation[] oA = tradeService.onEvent(tradeId, componentId, eventType, deltaArray);
        Map result = new HashMap();
        result.put("oA", operationArrayToZippedCsv(oA));
        return result;
    }

    /**
     * @see ITradeIssueListener#getTellerInfo()
     * 
     * @param tradeListener
     *            要发送消息的ITradeIssueListener
     * @return 调用结果
     */
    public Map delegateGetTellerInfo(ITradeIssueListener tradeListener) throws IOException {
        Map result = new HashMap(2);
        // An IOException from getTellerInfo is not caught, so it leaves this method instead of
        // being placed in the map.
        result.put("tellerInfo", tradeListener.getTellerInfo());
        return result;
    }
    
    /**
     * @see ITradeService#onMessage(String, String, String, String[])
     * 
     * @param tradeService
     *            要发送消息的ITradeService
     * @param map
     *            接收到的消息
     * @return 调用结果
     */
    public Map delegateOnMessage(ITradeService tradeService, Map map) {
        String tradeId = (String)map.get("tradeId");
        String app = (String)map.get("app");
        String message = (String)map.get("message");
		// 'dA' holds the zipped CSV that marshalOnMessage wrote, so it is unzipped before being
		// split.
		String[] deltaArray = CsvUtil.csvToStringArray(unzip((String) map.get("dA")));
        ITradeOperation[] oA = tradeService.onMessage(tradeId, app, message, deltaArray);
        Map result = new HashMap();
        result.put("oA", operationArrayToZippedCsv(oA));
        return result;
    }

    /**
     * @see ITradeService#onResume(String, Map)
     * 
     * @param tradeService
     *            要发送消息的ITradeService
     * @param map
     *            接收到的消息
     * @return 调用结果
     */
    public Map delegateOnResume(ITradeService tradeService, Map map) {
        String tradeId = (String)map.get("tradeId");
        // The suspend result crosses the link as the CSV text from marshalOnResume and is rebuilt
        // into a map here.
        Map suspendResult = CsvUtil.csvToMap((String)map.get("suspendResult"));
        ITradeOperation[] oA = tradeService.onResume(tradeId, suspendResult);
        Map result = new HashMap();
        result.put("oA", operationArrayToZippedCsv(oA));
        return result;
    }
    
    /**
     * @see ITradeIssueListener#openTrade(String, String, Map, String[], String)
     * 
     * @param tradeListener
     *            要发送消息的ITradeIssueListener
     * @param map
     *            接收到的消息
     * @return 调用结果
     */
    public Map delegateOpenTrade(ITradeIssueListener tradeListener, Map map) throws IOException {
    	String tradeCode = (String)map.get("tradeCode");
    	String title = (String)map.get("title");
        // The import variables and export names are decoded from CSV in the same way
        // marshalOpenTrade encoded them. The returned map goes back as CSV under 'tradeResult'.
        Map importVars = CsvUtil.csvToMap((String)map.get("importVars"));
        String[] exportVarNames = CsvUtil.csvToStringArray((String)map.get("exportVarNames"));
        String style = (String)map.get("style");
        Map tradeResult = tradeListener.openTrade(tradeCode, title, importVars, exportVarNames, style);
        Map result = new HashMap(2);
        result.put("tradeResult", CsvUtil.mapToCsv(tradeResult));
        return result;
    }

    /**
     * @see ITradeIssueListener#pushInputDialog(String,String,String)
     * 
     * @param tradeListener
     *            要发送消息的ITradeIssueListener
     * @param map
     *            接收到的消息
     * @return 调用结果
     */
    public Map delegatePushInputDialog(ITradeIssueListener tradeListener, Map map) throws IOException {
        String title = (String)map.get("title");
        String message = (String)map.get("message");
        // The initial value arrives under 'value', and the user's answer is returned under the
        // same key.
        String initialValue = (String) map.get("value");
        String value = tradeListener.pushInputDialog(title, message, initialValue);
        Map result = new HashMap(2);
        result.put("value", value);
        return result;
    }
    
    /**
     * @see ITradeIssueListener#pushToolTip(String,Map)
     * 
     * @param tradeListener
     *            要发送消息的ITradeIssueListener
     * @param map
     *            接收到的消息
     * @return 调用结果
     */
    public Map delegatePushToolTip(ITradeIssueListener tradeListener, Map map) throws IOException {
        String controlId = (String)map.get("tooltip_controlId");
        // The whole incoming map is handed to the listener, not just the control id, so
        // pushToolTip receives every other entry the sender included.
        String value = tradeListener.pushToolTip(controlId, map);
        Map result = new HashMap(2);
        result.put("value", value);
        return result;
    }

    /**
     * @see ITradeService#resolveTradeResource(String, String)
     * 
     * @param tradeService
     *            要发送消息的ITradeService
     * @param map
     *            接收到的消息
     * @return 调用结果
     */
    public Map delegateResolveTradeResource(ITradeService tradeService, Map map)
            throws TradeServiceException {
        String tradeCode = (String)map.get("tradeCode");
        String fileName = (String)map.get("fileName");
        // A TradeServiceException from the service propagates. On the caller's side, the path is
        // read back with mapToPath.
        String path = tradeService.resolveTradeResource(tradeCode, fileName);
        Map result = new HashMap();
        result.put("path", path);
        return result;
    }
    
    /**
     * @see ITradeIssueListener#setTellerInfo(String)
     * 
     * @param tradeListener
     *            要发送消息的ITradeIssueListener
     * @param message
     *            接收到的消息
     * @return 调用结果
     */
    public Map delegateSetTellerInfo(ITradeIssueListener tradeListener, Map message) throws IOException {
        String tellerInfo = (String) message.get("tellerInfo");
        // 'success' is set only when setTellerInfo returns normally; an IOException leaves this
        // method instead.
        tradeListener.setTellerInfo(tellerInfo);
        Map result = new HashMap(2);
        result.put("success", "true");
        return result;
    }

    /**
     * @see ITradeService#tradeCreate(String, Map, String[], String[], ITradeIssueListener, String)
     * 
     * @param tradeService
     *            要发送消息的ITradeService
     * @param map
     *            接收到的消息
     * @return 调用结果
     */
    public Map delegateTradeCreate(ITradeService tradeService, Map map) {
        // Decodes the fields that marshalTradeCreate writes. As in the other calls that carry
        // deltas, the deltas are unzipped before the CSV split.
        String tradeCode = (String)map.get("tradeCode");
        Map importVars = CsvUtil.csvToMap((String)map.get("importVars"));
        String[] exportVarNames = CsvUtil.csvToStringArray((String)map.get("exportVarNames"));
        String zippedCsv = (String)map.get("dA");
        String csv = unzip(zippedCsv);
		String[] deltaArray = CsvUtil.csvToStringArray(csv);

		// The listener is taken from the map as an object, not decoded from text. If the map has
		// no 'tradeListener' entry, tradeCreate receives null.
		ITradeIssueListener tradeListener = (ITradeIssueListener)map.get("tradeListener");
		String parentTradeId = (String) map.get("parentTradeId");
        
        ITradeOperation[] oA 
            = tradeService.tradeCreate(tradeCode, importVars, exportVarNames, deltaArray, tradeListener, parentTradeId);

        Map result = new HashMap();
        result.put("oA", operationArrayToZippedCsv(oA));
        // The trade id is also returned on its own, so the caller need not decode the operation
        // list to find it; it is an empty string when no operation sets one.
        result.put("tradeId", getTradeIdFromOperations(oA));
        return result;
    }

    /**
     * @see ITradeService#tradeInit(String)
     * 
     * @param tradeService
     *            要发送消息的ITradeService
     * @param map
     *            接收到的消息
     * @return 调用结果
     */
    public Map delegateTradeInit(ITradeService tradeService, Map map) {
        String tradeId = (String)map.get("tradeId");
        // The reply uses the same zipped 'oA' encoding as every other call that returns
        // operations.
        ITradeOperation[] oA = tradeService.tradeInit(tradeId);
        Map result = new HashMap();
        result.put("oA", operationArrayToZippedCsv(oA));
        return result;
    }
    
    /**
     * Scans the operations in order and returns at the first match, so the earliest one wins. For
     * a list whose second and fourth entries both set the trade id, the second entry's value is
     * returned.
     */
    private String getTradeIdFromOperations(ITradeOperation[] oA) {
        for (int i = 0; i < oA.length; ++i) {
            ITradeOperation op = oA[i];
            // 类型为3的操作的值即交易编号
            if (op.getType() == ITradeOperation.TYPE_SET_TRADE_ID) {
                return op.getValue();
            }
        }
        return "";
    }
    
    
    /**
     * Caller-side decoding of any reply that holds 'oA'. A reply without it is logged and treated
     * as no operations, so the return value cannot tell an empty list from a malformed reply.
     */
    public ITradeOperation[] mapToOperationArray(Map map) {
        String zippedCsv = (String)map.get("oA");
        if (zippedCsv == null) {
            logger.error("调用返回操作数据不含有operationArray, 表内容:" + map.toString());
            return new ITradeOperation[0];
        }
        return zippedCsvToOperationArray(zippedCsv);
    }

    /**
     * A null reply map yields null, the same result as a reply that has no 'path' entry.
     */
    public String mapToPath(Map map) {
    	if(map==null){
    		return null;
    	}
        return (String)map.get("path");
    }

    public Map mapToTradeResult(Map map) {
    	if(map==null){
    		return null;
    	}
        String tradeResultCsv = (String)map.get("tradeResult");
        if (tradeResultCsv == null) {
            logger.error("无法从表中获得tradeResult,表内容:" + map.toString());
        }
        // When 'tradeResult' is missing, the error is only logged; the null is still passed to
        // CsvUtil.csvToMap, whose result is what the caller gets.
        return CsvUtil.csvToMap(tradeResultCsv);
    }
    
    /**
     * Reads 'tradeXml' from a reply, and returns null for a null map.
     */
    public String mapToTradeXml(Map map) {
    	if(map==null){
    		return null;
    	}
        return (String)map.get("tradeXml");
    }

    /**
     * Sending side of delegateCall; both strings are stored as they are, with no CSV encoding or
     * zipping.
     */
    public Map marshalCall(String callType, String parameter) {
        Map result = new HashMap(3);
        result.put("callType", callType);
        result.put("parameter", parameter);
        return result;
    }

	/**
	 * The command array is flattened into a single CSV string under 'commandArray', which
	 * delegateCallDevice splits again.
	 */
	public Map marshalCallDevice(String type, String[] commandMap) {
		Map result = new HashMap(3);
		result.put("deviceType", type);
		result.put("commandArray", CsvUtil.stringArrayToCsv(commandMap));
		return result;
	}

	/**
     * @see ITradeIssueListener#closeInfo(String)
     * 
     * @param infoId
     *            信息词
     * @return 发送信息
     */
    public Map marshalCloseInfo(String infoId) {
        Map result = new HashMap();
        result.put("infoId", infoId);
        return result;
    }

    /**
     * @see ITradeService#closeTrade(String)
     * 
     * @param tradeId
     *            事物的编号
     * @return 发送信息
     */
    public Map marshalCloseTrade(String tradeId) {
        Map map = new HashMap();
        // The 'm' entry names the target operation. It is set in the maps built for ITradeService
        // calls and for getTradeXml, while the maps meant for the listener carry none.
        map.put("m", "closeTrade");
        map.put("tradeId", tradeId);
        return map;
    }

    /**
     * @see ITradeIssueListener#flushDelta(String[])
     * 
     * @param deltaCsvArray
     *            csv格式的数据集变动信息数组
     * @return 发送信息
     */
    public Map marshalFlushDelta(String[] deltaCsvArray) {
        Map result = new HashMap(3);
        // Joins the deltas into one CSV string and then zips it; delegateFlushDelta undoes the two
        // steps in reverse order.
        result.put("deltaCsvArray", zip(CsvUtil.stringArrayToCsv(deltaCsvArray)));
        return result;
    }
    
    /**
     * @param tradeCode
     *            交易代码
     * @return 发送信息
     */
    public Map marshalGetTradeXml(String tradeCode) {
        Map result = new HashMap();
        result.put("m", "getTradeXml");
        result.put("tradeCode", tradeCode);
        return result;
    }
    
    /**
     * Writes short keys 'cId', 'eT' and 'dA', which delegateOnEvent reads under exactly the same
     * names.
     */
    public Map marshalOnEvent(String tradeId, String componentId, String eventType, String[] deltaArray) {
        Map result = new HashMap();
        result.put("m", "onEvent");
        result.put("tradeId", tradeId);
        result.put("cId", componentId);
        result.put("eT", eventType);
        result.put("dA", zip(CsvUtil.stringArrayToCsv(deltaArray)));
        return result;
    }

    /**
     * @see ITradeService#onMessage(String, String, String, String[])
     * 
     * @param tradeId
     *            事物编号
     * @param app
     *            AgentId
     * @param message
     *            信息字符串
     * @param deltaArray
     *            csv格式的数据集变动信息数组
     * @return 发送信息
     */
    public Map marshalOnMessage(String tradeId, String app, String message,
            String[] deltaArray) {
        Map result = new HashMap();
        result.put("m", "onMessage");
        result.put("tradeId", tradeId);
        result.put("app", app);
        result.put("message", message);
        result.put("dA", zip(CsvUtil.stringArrayToCsv(deltaArray)));
        return result;
    }

    /**
     * @see ITradeService#onResume(String, Map)
     * 
     * @param tradeId
     *            事物编号
     * @param suspendResult
     *            事物挂起的对象
     * @return 发送信息
     */
    public Map marshalOnResume(String tradeId, Map suspendResult) {
        Map result = new HashMap();
        result.put("m", "onResume");
        result.put("tradeId", tradeId);
        // delegateOnResume rebuilds this map with csvToMap, so only the CSV form of its entries
        // crosses the link.
        result.put("suspendResult", CsvUtil.mapToCsv(suspendResult));
        return result;
    }

    /**
     * @see ITradeIssueListener#openTrade(String, String, Map, String[], String)
     * 
     * @param tradeCode
     *            事物编号
     * @param exportVarNames
     *            需要返回的数据集变量列表
     * @param importVars
     *            交易发起参数列表|可以为null
     * @param style
     * 			     标识交易的展现方式
     * @return 发送信息
     */
    public Map marshalOpenTrade(String tradeCode, String title, Map importVars, String[] exportVarNames, String style) {
        Map result = new HashMap();
        result.put("tradeCode", tradeCode);
        result.put("title", title);
        // The javadoc allows importVars to be null. It goes straight to mapToCsv, whose handling
        // of null decides what is sent.
        result.put("importVars", CsvUtil.mapToCsv(importVars));
        result.put("exportVarNames", CsvUtil.stringArrayToCsv(exportVarNames));
        result.put("style",style);
        return result;
    }


    /**
     * @see ITradeIssueListener#pushInputDialog(String,String,String) 
     * 
     * @param dialogTitle
     *            对话框标题
     * @param dialogMessage
     *            对话框信息
     * @param initialValue
     *            初始值
     * @return 发送信息
     */
    public Map marshalPushInputDialog(String dialogTitle, String dialogMessage, String initialValue) {
        Map result = new HashMap();
        result.put("title", dialogTitle);
        result.put("message", dialogMessage);
        // Stored under 'value', the same key that delegatePushInputDialog later uses for the
        // answer.
        result.put("value", initialValue);
        return result;
    }

    /**
     * @see ITradeService#resolveTradeResource(String, String)
     * 
     * @param tradeCode
     *            事物编号
     * @param fileName
     *            资源文件名(相对于事物资源目录的文件名)
     * @return 发送信息
     */
    public Map marshalResolveTradeResource(String tradeCode, String fileName) {
        Map result = new HashMap();
        result.put("m", "resolveTradeResource");
        result.put("tradeCode", tradeCode);
        result.put("fileName", fileName);
        return result;
    }
    
    /**
     * @see ITradeIssueListener#setTellerInfo(String)
     * 
     * @param tellerInfo
     *            柜员信息
     * @return 发送信息
     */
    public Map marshalSetTellerInfo(String tellerInfo) {
        Map result = new HashMap();
        result.put("tellerInfo", tellerInfo);
        return result;
    }

    /**
     * @see ITradeService#tradeCreate(String, Map, String[], String[], ITradeIssueListener, String)
     * 
     * @param tradeCode
     *            事物的编号
     * @return 发送信息
     */
    public Map marshalTradeCreate(String tradeCode, Map importVars, String[] exportVarNames, 
            String[] deltaArray, String parentTradeId) {
        Map result = new HashMap();
        result.put("m", "tradeCreate");
        result.put("tradeCode", tradeCode);
        result.put("importVars", CsvUtil.mapToCsv(importVars));
        result.put("exportVarNames", CsvUtil.stringArrayToCsv(exportVarNames));
        // The deltas are joined to CSV and then zipped, which matches the unzip-then-split order
        // in delegateTradeCreate. The listener argument of tradeCreate is not part of this map,
        // and delegateTradeCreate looks for it under 'tradeListener'.
        String csv = CsvUtil.stringArrayToCsv(deltaArray);
		String zippedCsv = zip(csv);
        result.put("dA", zippedCsv);
        result.put("parentTradeId", parentTradeId);
        return result;
    }

    /**
     * @see ITradeService#tradeInit(String)
     * 
     * @param tradeId
     *            事物的编号
     * @return 发送信息
     */
    public Map marshalTradeInit(String tradeId) {
        Map result = new HashMap();
        result.put("m", "tradeInit");
        result.put("tradeId", tradeId);
        return result;
    }

    /**
     * 相应参数的操作序列转换到csv字符串.
     * 
     * @param operationArray
     *            操作序列对象
     * @return 相应参数的操作序列转换到csv字符串
     */
    private String operationArrayToCsv(ITradeOperation[] operationArray) {
        // A null array becomes an empty string, which csvToOperationArray turns back into an empty
        // array.
        if (operationArray == null) {
            return "";
        }
        // Each operation is first encoded as its own six-field record, and then all records are
        // written as the fields of a single outer line. For two operations, the result is one line
        // of two fields, each holding six inner fields.
        String[] csvArray = new String[operationArray.length];
        for (int i = 0; i < csvArray.length; ++i) {
        	csvArray[i] = operationToCsv(operationArray[i]);
        }

        StringWriter inner = new StringWriter();
        CsvWriter writer = new CsvWriter(inner);
		try {
			// The target is an in-memory StringWriter, so the IOException that CsvWriter declares
			// is ignored here.
			writer.writeLine(csvArray);
		} catch (IOException e) {
			// ignore
		}

        return inner.getBuffer().toString();
    }

    /**
     * 相应参数的操作序列转换到压缩的csv字符串.
     * 
     * @param operationArray
     *            操作序列对象
     * @return 相应参数的操作序列转换到压缩的csv字符串
     */
    public String operationArrayToZippedCsv(ITradeOperation[] operationArray) {
        // Every 'oA' entry built in this class goes through this method, and
        // zippedCsvToOperationArray is its inverse.
        return zip(operationArrayToCsv(operationArray));
    }

	/**
	 * Writes the six fields in the order that csvToOperation reads them back. Any change to the
	 * order or count here must also be made there.
	 */
	private String operationToCsv(ITradeOperation op) {
		StringWriter inner = new StringWriter();
        CsvWriter writer = new CsvWriter(inner);
        try {
			writer.writeField(Integer.toString(op.getType()));
			writer.writeField(op.getComponentId());
			writer.writeField(op.getKey());
			writer.writeField(op.getValue());
			writer.writeField(op.getMisc());
			writer.writeField(op.getStyle());
			writer.endBlock();
		} catch (IOException e) {
			// ignore
		}

		return inner.getBuffer().toString();
	}

	/**
	 * Reverses zip. With COMPRESS off, the input is returned as it is, including null. With it on,
	 * null or empty input yields an empty string. Otherwise the string is turned back into bytes
	 * with ISO8859-1, which gives one byte per char below 256, then gunzipped and decoded as
	 * UTF-8.
	 */
	private String unzip(String zipped) {
		if (!COMPRESS) {
			return zipped;
		}
		if (zipped == null || zipped.length() == 0) {
			return "";
		}
		
		GZIPInputStream is = null;
		try {
			is = new GZIPInputStream(new ByteArrayInputStream(zipped.getBytes("ISO8859-1")), zipped.length());
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			byte[] buff = new byte[1024];
			int length = 0;
			// read returns -1 at the end of the stream, and the loop stops on any count that is
			// not positive.
			while ((length = is.read(buff)) > 0) {
				baos.write(buff, 0, length);
			}
			
			String raw = baos.toString("UTF-8");
			return raw;
		} catch (IOException e) {
			// An IOException, such as one caused by bad gzip data, is rethrown wrapped in an
			// Error, so callers see an unchecked failure.
			throw new Error(e);
		} finally {
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * With compression on, encodes the text as UTF-8 and writes it through a gzip stream into a
	 * memory buffer. Each buffer byte is then mapped to one char with ISO8859-1, so binary data
	 * can travel inside a string map. The gzip buffer is twice the input length, for example 4000
	 * bytes for 2000 chars.
	 */
	private String zip(String raw) {
		if (!COMPRESS) {
			return raw;
		}
		// Null and empty input both become an empty string, which unzip with compression on also
		// maps to an empty string.
		if (raw == null || raw.length() == 0) {
			return "";
		}

		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		GZIPOutputStream out = null;
		try {
			out = new GZIPOutputStream(buffer, raw.length() * 2);
			out.write(raw.getBytes("UTF-8"));
			String zipped = buffer.toString("ISO8859-1");
			return zipped;
		} catch (IOException e) {
			throw new Error(e);
		} finally {
			if(out != null){
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

    /**
     * 从压缩的csv字符串转换到相应的操作序列.
     * 
     * @param zippedCsv
     *            操作序列对应的压缩csv字符串
     * @return 从压缩的csv字符串转换到相应的操作序列
     */
    public ITradeOperation[] zippedCsvToOperationArray(String zippedCsv) {
		// Unzips the text, then splits the outer line and parses each operation through
		// csvToOperationArray.
		String csv = unzip(zippedCsv);
        return csvToOperationArray(csv);
    }
    
    /**
     * Initialized after the singleton, in declaration order. The empty constructor never uses it,
     * so that order causes no problem.
     */
    private static final Log logger = LogFactory.getLog(TradeServiceMarshaller.class);
}
