/*
 * Sends peripheral-device requests to an ADS service as length-prefixed JSON over a new TCP socket
 * per call, and returns the parsed reply map. A static block loads each device type's address and
 * timeouts from preferences into a shared map, with the Default entry used for types that have no
 * entry. The invokeDeviceService variants build the request map and pass it through invoke or
 * invokeForStart to sendToAds. On a socket failure against a local address, sendToAds clears the
 * port, asks restart extensions to restart ADS, waits for setPort to publish a new port, then
 * retries. Occupying calls that ADS answers as asynchronous show an interruptible dialog, poll
 * GetResult until a result, a pause or the timeout, then send Deoccupy. Static fields hold the
 * shared state: port, busy flag and device type, pause flag and dialog.
 */
package cn.com.drabevia.ab.a4.client.device;

import cn.com.drabevia.ab.a4.client.device.action.PauseAction;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.PanelMessageBox;
import cn.com.drabevia.ab.a4.client.gui.adore.Tracking.Utils.TrackingManager;
import cn.com.drabevia.ab.communication.CommunicationPlugin;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a4.pub.extension.ExtensionRegistryFactory;
import cn.com.drabevia.ab.a4.pub.extension.IABConfigurationElement;
import cn.com.drabevia.ab.a4.pub.extension.IABExtension;
import cn.com.drabevia.ab.a4.pub.extension.IABExtensionPoint;
import cn.com.drabevia.ab.a4.pub.preferences.PreferencesServiceFactory;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.event.KeyEvent;
import cn.com.drabevia.adore.event.KeyListener;
import cn.com.drabevia.commons.csv.CsvUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 调用外设服务客户端
 */
public class DeviceServiceClient {

    private static final Log logger = LogFactory.getLog(DeviceServiceClient.class);
    /**
     * Serves as the preference node for every setting read here and as the namespace of the
     * "restart" extension point in loadRestart.
     */
    public static final String PLUGIN_ID = "cn.com.drabevia.ab.a4.client.device";

    /**
     * Preference key whose value is the CSV device configuration, one
     * "type,address,readTimeout,writeTimeout" line per device type.
     */
    public static final String DEFAULT_ADS_ADDRESS = "defaultAdsAddress";
    public static final String PAUSE_HOT_KEY = "pauseHotKey";
    public static final String DEFAULT_PAUSE_HOT_KEY = "F7";
    public static final String ADS_RETRY_COUNT = "adsRetryCount";

    /**
     * Type key of the fallback entry in deviceConfig; getConnConfig and the timeout lookups use it
     * whenever a type has no entry of its own.
     */
    public static final String DEFAULT = "Default";//配置的该字段对应的值
    public static final String ADDRESS = "address";

    public final static String LOCALHOST_IP = "127.0.0.1";
    public final static String LOCAL_ADDRESS = "127.0.0.1:30101";
    public static final String DEFAULT_CONFIG = DeviceServiceClient.DEFAULT + "," +
            LOCALHOST_IP + "," + 20 + "," + 20 +"\n";
    public final static int TIME_OUT = 3000;
    /**
     * Filled by loadPreference and keyed by device type. Any type without its own entry needs a
     * Default entry here, otherwise the fallback lookups get null.
     */
    private static final Map<String, DeviceTypeEntry> deviceConfig = new HashMap<String, DeviceTypeEntry>();

    public static final String PP_PF = "PublicProtocol.PublicFunction";
    public static final String CP = "config";
    /**
     * Keys of the outer request JSON; the same args map is reused for the GetResult and Deoccupy
     * follow-ups, with METHOD, TYPE and ARGS overwritten.
     */
    public static final String TYPE = "type";
    public static final String METHOD = "method";
    public static final String ARGS = "args";
    public static final String READ_TIMEOUT = "readTimeout";
    public static final String WRITE_TIMEOUT = "writeTimeout";
    public static final String IS_OCCUPY = "isOccupy";
    public static final String KEY = "key";
    /**
     * Carries DeviceSocketServer's port in every request so ADS is told where this client listens.
     */
    public static final String LISTEN_PORT = "ListenPort";
    public static final String DEV = "dev";

    /**
     * loadPreference overwrites this. Because sendToAds retries while retry < retryCount and
     * starts at 1, the value 3 allows three attempts with at most two restarts.
     */
    private static int retryCount = 3; // 重试次数（默认3次）
    /**
     * Written just before the pause dialog opens and read by its key listener to match the
     * configured interrupt key.
     */
    static String  pauseHotKey=null;
    /**
     * 设置默认显示窗口Message
     */
    static String defaultMessage = "正在调用外设，可按中断热键或Enter键中断";
    private static String receiveAdsMessageTradePath = "";
    private static String receiveAdsMessageUIPath = null;
    private static boolean adsConnect = false;
    /**
     * 600000 ms. This is the default socket read timeout in sendToAds and also the upper bound of
     * the GetResult polling loop.
     */
    private static int commTimeout = 10 * 60 * 1000; //通信读取超时时间
    /**
     * Default connect timeout in ms, used by sendToAds when the caller passes null.
     */
    private static int connTimeout = 3000; //连接超时时间
    /**
     * Stays null until the first restart attempt; loadRestart then fills it once from the
     * extension registry.
     */
    private static List<IRestart> adsRestarts = null;
    /**
     * Read once at class load; tracking records are sent only when the value is exactly "true".
     */
    static String OpenTracking = PreferencesServiceFactory.getService().
            getString("cn.com.drabevia.ab.a4.client.gui.adore.Tracking", "OpenTracking", "false");
    /**
     * ADS port for addresses configured without ":port". -1 means unknown; sendToAds refuses to
     * connect with it, resets it to -1 after a local socket failure, and waits for setPort to
     * supply a new value.
     */
    private static Integer port=-1;
    /**
     * Upper bound in ms on how long sendToAds waits for a new port after a restart; with 100 ms
     * steps that is at most 100 checks.
     */
    private static Integer waitRestartTime=10 * 1000;
    /**
     * Cleared before each polling loop; while it stays false the loop keeps asking ADS for the
     * asynchronous result.
     */
    private static boolean pauseFlag = false;

    /**
     * True only while sendToAds is running; busyDevType then holds the "type" field of the message
     * being sent. Both are reset in sendToAds's finally block.
     */
    private static boolean isBusy = false;
    private static String busyDevType;

    public static String getBusyDevType() {
        return busyDevType;
    }

    public static boolean isBusy() {
        return isBusy;
    }

    //用于控制断开与ADS连接 (只控制调用外设)
    public static boolean isPauseFlag() {
        return pauseFlag;
    }

    public static void setPauseFlag(boolean pauseFlag) {
        DeviceServiceClient.pauseFlag = pauseFlag;
    }

    /**
     * Static so the display-thread Runnables and the key listener can all reach the same dialog;
     * it is created and disposed through syncExec.
     */
    static PanelMessageBox box =null;
    static {
        // Runs after the field initializers above it, so the retryCount preference overrides the
        // initial 3 and deviceConfig already exists. Moving the block above those fields would
        // reverse that.
        loadPreference();
    }

    public static Integer getPort() {
        return port;
    }

    public static void setPort(Integer port) {
        DeviceServiceClient.port = port;
    }


    private DeviceServiceClient() {

    }

    /**
     * Repeated calls add or replace entries but never remove types that have disappeared from the
     * preference.
     */
    public static void loadPreference() {
        String configStr = PreferencesServiceFactory.getService().getString(PLUGIN_ID, DEFAULT_ADS_ADDRESS, DEFAULT_CONFIG);
        List<String[]> configList = readConfigString(configStr);
        // Each parsed line becomes one entry; a later line for the same type replaces an earlier
        // one.
        for (int i = 0; i < configList.size(); i++) {
            DeviceTypeEntry dte = new DeviceTypeEntry();
            String[] configArr = configList.get(i);
            dte.setType(configArr[0]);
            if(configArr[1].startsWith("127.0.0.1")){
                dte.setAddress(configArr[1].split(":")[0]);
            }else{
                dte.setAddress(configArr[1]);
            }
            // A non-numeric timeout field throws NumberFormatException out of the static
            // initializer.
            dte.setReadTimeout(Integer.parseInt(configArr[2]));
            dte.setWriteTimeout(Integer.parseInt(configArr[3]));
            deviceConfig.put(configArr[0], dte);
        }
        // Read from the preference key "ADS_RETRY_COUNT" in this plugin's node, with 3 as the
        // default.
        retryCount = PreferencesServiceFactory.getService().getInt(PLUGIN_ID, "ADS_RETRY_COUNT", 3);
    }

    public static String getReceiveAdsMessageTradePath() {
        return receiveAdsMessageTradePath;
    }

    public static void setReceiveAdsMessageTradePath(String receiveAdsMessageTradePath) {
        DeviceServiceClient.receiveAdsMessageTradePath = receiveAdsMessageTradePath;
    }

    public static String getReceiveAdsMessageUIPath() {
        return receiveAdsMessageUIPath;
    }

    public static void setReceiveAdsMessageUIPath(String receiveAdsMessageUIPath) {
        DeviceServiceClient.receiveAdsMessageUIPath = receiveAdsMessageUIPath;
    }

    public static boolean isAdsConnect() {
        return adsConnect;
    }

    public static void setAdsConnect(boolean adsConnect) {
        DeviceServiceClient.adsConnect = adsConnect;
    }

    /**
     * 读取配置字符串
     *
     * @param str 配置文件
     * @return 返回 配置list
     */
    private static List<String[]> readConfigString(String str) {
        List<String[]> result = new ArrayList<String[]>();
        Reader reader = new StringReader(str);
        BufferedReader bufReader = new BufferedReader(reader);
        String line = null;
        try {
            // StringReader can only yield the lines already in the string, so the catch below
            // returns whatever was parsed up to that point.
            while ((line = bufReader.readLine()) != null) {
                String[] segs = CsvUtil.csvToStringArray(line);
                // Lines that do not split into exactly four CSV fields, including blank lines, are
                // skipped without logging.
                if (segs.length != 4) {
                    continue;
                }
                result.add(segs);
            }
        } catch (IOException e) {
            logger.error("读取配置" + str + "出错：" + e.getMessage());
            return result;
        }
        return result;
    }

    public static Map<String, DeviceTypeEntry> getDeviceConfig() {
        return deviceConfig;
    }

    /**
     * Returns the configured address, which may be "host" or "host:port"; invoke splits it.
     */
    public static String getConnConfig(String type) {
        if (getDeviceConfig().get(type) != null) {
            return getDeviceConfig().get(type).getAddress();
        } else {
            return getDeviceConfig().get(DEFAULT).getAddress();
        }
    }

    /**
     * Null when no Default line was configured.
     */
    public static DeviceTypeEntry getDefaultDeviceTypeEntry() {
        return getDeviceConfig().get(DEFAULT);
    }

    /**
     * 调用外设服务
     * 提供给业务直接调用的方法, <br>
     * 根据外设类型对应的配置地址向ADS端发送请求 <br>
     * @param type 外设类型
     * @param method 外设方法名
     * @param methodArgs 参数值对应 Map()Map的key 参照参数配置项; value 参照参数配置项
     * @param readTimeout 外设读取超时时间
     * @param writeTimeout 请求发送的超时时间
     * @param isOccupy 是否独占
     * @return 向Ads发送请求返回的json
     * @throws Exception
     */
    public static Map<String, Object> invokeDeviceService(String key, String type, String method, Map<String, Object> methodArgs, Integer readTimeout, Integer writeTimeout, Boolean isOccupy) throws Exception {
        return invokeDeviceService(key, type, method, methodArgs, readTimeout, writeTimeout, isOccupy,null);
    }

    /**
     * 调用外设服务, 异步独占调用时弹出可中断的提示窗口
     *
     * @param pauseMessage 中断窗口输出消息
     */
    public static Map<String, Object> invokeDeviceService(String key, String type, String method, Map<String, Object> methodArgs, Integer readTimeout, Integer writeTimeout, Boolean isOccupy,String pauseMessage) throws Exception {
        // A null or false isOccupy is sent as "0", true as "1".
        String occuStr = "0";
        if (isOccupy != null && isOccupy) {
            occuStr = "1";
        }

        // Precedence for each timeout: the explicit argument, then the type's entry, then the
        // Default entry. For example, with only Default configured as 20,20, passing readTimeout
        // 30 and writeTimeout null sends 30 and 20.
        if (readTimeout == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("DeviceServiceClient.getDeviceConfig().get(type)=====" + DeviceServiceClient.getDeviceConfig().get(type));
            }
            if (getDeviceConfig().get(type) != null) {
                readTimeout = getDeviceConfig().get(type).getReadTimeout();
            } else {
                readTimeout = getDeviceConfig().get(DEFAULT).getReadTimeout();
            }
        }
        if (writeTimeout == null) {
            if (getDeviceConfig().get(type) != null) {
                writeTimeout = getDeviceConfig().get(type).getWriteTimeout();
            } else {
                writeTimeout = getDeviceConfig().get(DEFAULT).getWriteTimeout();
            }
        }
        JSONObject Trackjson = new JSONObject();
        Trackjson.put("event_type", "trace_ab_devcall");
        // Without a DataModel in the current context, the tracking record gets no trancode key at
        // all.
        DataModel da = Context.getCurrent().get(DataModel.class);
        if (da != null) {
            if (da.get("TrackTradeCode") != null) {
                Trackjson.put("trancode", da.get("TrackTradeCode"));
            } else {
                Trackjson.put("trancode", "");
            }
        }
        Trackjson.put("Category", type);

        Map<String, Object> args = new HashMap<String, Object>();
        args.put(KEY, key);
        args.put(TYPE, type);
        args.put(METHOD, method);
        // The method arguments travel as a JSON string nested inside the outer JSON; null is sent
        // as the literal "0".
        args.put(ARGS, methodArgs == null ? "0" : JSON.toJSONString(methodArgs));
        args.put(READ_TIMEOUT, readTimeout);
        args.put(WRITE_TIMEOUT, writeTimeout);
        args.put(IS_OCCUPY, occuStr);
        args.put(LISTEN_PORT, DeviceSocketServer.getPort());

        String sendMessage = JSON.toJSONString(args);
        // The elapsed time runs only to the end of the first invoke, so "usetime" does not include
        // the asynchronous polling below.
        @SuppressWarnings("unchecked") long StratTime = System.currentTimeMillis();
        Trackjson.put("reqtime", new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
        // The reply is expected to be a JSON object carrying Code, ResMsg and ErrMsg. A reply that
        // is not a JSON object fails the cast here.
        Map<String, Object> result = (Map<String, Object>) invoke(type, sendMessage);
        long EndTime = System.currentTimeMillis();
        Trackjson.put("rsptime", new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));

        //如果本次调用接口需支持中断功能
        Object resMsg = null;
        // ResMsg is parsed further only when isJson accepts it as a JSON object.
        if(isJson((String) result.get("ResMsg"))){
            resMsg = JSON.parse((String)result.get("ResMsg"));
        }

        // The asynchronous path needs all of: an occupying call, a ResMsg object and an "async"
        // key. The key's value must be a string, because it is cast to String before parseInt.
        if(resMsg!=null&&resMsg instanceof Map&&isOccupy!=null&&isOccupy){
            Map<String, Object> resMsgMap = (Map<String, Object>)resMsg;
            if(resMsgMap.containsKey("async")) {
                int isAsync = Integer.parseInt((String)resMsgMap.get("async"));

                if (isAsync == 1) { //当前已发送异步请求到ADS端
                    //获取当前LogicRealm中的面板
                    final DomainPanel panel = LogicRealmTask.getCurrent().get(DomainPanel.class);

                    //读取中断热键
                    pauseHotKey=PreferencesServiceFactory.getService().
                            getString("cn.com.drabevia.ab.a4.client.device", "pauseHotKey", "F7");

                    // syncExec blocks until the dialog exists and is shown, so box is set before
                    // polling starts and before the later dispose.
                    AdoreDisplay.getCurrent().syncExec(new Runnable() {
                        @Override
                        public void run() {
                        // The dialog shows pauseMessage unless it is null or empty, in which case
                        // defaultMessage is shown.
                        box = new PanelMessageBox(panel, 1073741824,"提示", pauseMessage!=null&&!"".equals(pauseMessage)?pauseMessage:defaultMessage,
                                new String[]{"中断"},
                                Callback.DEFAULT);
                        box.setPauseListener(true);
                        box.setDialogEventHandler(new PauseAction());
                        box.addKeyListener(new KeyListener() {
                            @Override
                            public void keyUp(KeyEvent keyEvent) {
                                // Releasing the configured key clicks the "中断" button, so the key
                                // and the button share the PauseAction handling.
                                if(pauseHotKey.equals(keyEvent.getKeyStroke())){
                                    box.doClickButton("中断");
                                }
                            }
                            @Override
                            public void keyDown(KeyEvent e) { }
                        });
                        box.show();
                        }
                    });

                    // Reset so a pause left over from an earlier call cannot end this loop before
                    // it starts.
                    setPauseFlag(false);
                    // Truncating to int is harmless here: the difference of two truncated values
                    // still equals the elapsed milliseconds for any interval under about 24 days.
                    int start = (int)System.currentTimeMillis();
                    Map<String, Object> valueList = null;
                    //设置调用外设方法:获取调用结果
                    args.put(METHOD, "GetResult");
                    Map<String, Object>  argsMap =  new HashMap<String, Object>();
                    argsMap.put(DEV, type);
                    args.put(TYPE, CP);
                    args.put(ARGS, JSON.toJSONString(argsMap));
                    // Ends on a pause, after commTimeout, on a communication exception, or once a
                    // result arrives. A non-zero Code or a non-JSON ResMsg loops again
                    // immediately, with no delay.
                    while((!isPauseFlag() && ((int)System.currentTimeMillis() - start ) < commTimeout)){
                        try{
                            valueList = (Map<String, Object>) invoke(type, JSON.toJSONString(args));
                        }catch(Exception e){
                            logger.debug("DeviceServiceClient.invokeDeviceService 跟 ads 通讯超时");
                            break;
                        }
                        String resMsgStr = null;
                        if((Integer)valueList.get("Code")!=0) {
                            logger.debug("DeviceServiceClient.invokeDeviceService 向 Ads 取值失败，返回信息为：" + valueList.get("ErrMsg")+"，再次向 Ads 取值。");
                            continue;
                        } else {
                            resMsgStr = (String) valueList.get("ResMsg");
                            if (!isJson(resMsgStr)) {
                                continue;
                            } else {
                                Map<String, Object> resultMap = (Map<String, Object>) JSON.parse(resMsgStr);
                                // Num counts pending results; with Num 0 the loop polls again. For
                                // example, {"Num":1,"Info1":"{...}"} replaces result with the
                                // parsed Info1.
                                int resultCount = (Integer) resultMap.get("Num");
                                // If the user paused, result keeps the first asynchronous
                                // acknowledgement instead of a device result.
                                if (resultCount >= 1 && !isPauseFlag()) {
                                    result = (Map<String, Object>) JSON.parse((String) resultMap.get("Info1"));
                                    if (resultCount > 1) {
                                        logger.debug("DeviceServiceClient.invokeDeviceService 返回的结果条数异常。条数为：" + resultCount + " 条。");
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    //关闭弹出窗;
                    AdoreDisplay.getCurrent().syncExec(new Runnable() {
                        @Override
                        public void run() {
                            box.dispose();
                        }
                    });

                    //释放外设占用
                    args.put(METHOD, "Deoccupy");
                    Map<String, Object> pauseResult = (Map<String, Object>)invoke(type, JSON.toJSONString(args));
                    if ((Integer) pauseResult.get("Code") == 0) {
                        logger.debug("DeviceServiceClient.invokeDeviceService 释放DLL成功。");
                    } else {
                        logger.debug("DeviceServiceClient.invokeDeviceService 释放DLL失败。");
                    }
                }
            }
        }
        if (logger.isDebugEnabled())	logger.debug("DeviceServiceClient.invokeDeviceService" +
                "调用外设参数为:key=" + key + "," + TYPE + "=" + type + "," + METHOD + "=" + method
                + "," + ARGS + "=" + methodArgs + "," + READ_TIMEOUT + "=" + readTimeout
                + "," + WRITE_TIMEOUT + "=" + writeTimeout + "," + IS_OCCUPY + "=" + isOccupy);
        // Each reply entry is logged and copied into the tracking record. For Pin and MsgCard,
        // ResMsg is logged as one '*' per character (for example "123456" becomes "******") and is
        // left out of the tracking record.
        Set<Entry<String, Object>> entrySet = result.entrySet();
        Iterator<Entry<String, Object>> it = entrySet.iterator();
        while (it.hasNext()) {
            Map.Entry<String,Object> entry = it.next();
            String key2 = entry.getKey();
            Object value = entry.getValue();
            if (type.equals("Pin") || type.equals("MsgCard")) {
                if (key2.equals("ResMsg") && value != null) {
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < value.toString().length(); i++) {
                        sb.append('*');
                    }
                    logger.info("DS:执行结果 " + "  key:" + key2 + "、value:" + sb.toString());
                    continue;
                }
            }
            Trackjson.put(key2, value);
            logger.info("DS:执行结果 " + "  key:" + key2 + "、value:" + value);

        }
        // Tracking errors are printed and swallowed so they cannot fail a device call that already
        // succeeded.
        try {
            Trackjson.put("usetime", (EndTime - StratTime));
            if (OpenTracking.equals("true")) {
                TrackingManager.getInstance().exec(Trackjson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 调用外设服务
     * 提供给业务直接调用的方法, <br>
     * 直接给密钥和地址, 向ADS端发送请求 <br>
     * @param type 外设类型
     * @param method 外设方法名
     * @param methodArgs 参数值对应 Map()Map的key 参照参数配置项; value 参照参数配置项
     * @param readTimeout 外设读取超时时间
     * @param writeTimeout 请求发送的超时时间
     * @param isOccupy 是否独占
     * @return 向Ads发送请求返回的json
     * @throws Exception
     */
    public static Map<String, Object> invokeDeviceService(String address,String key, String type,
                                                          String method, Map<String, Object> methodArgs,
                                                          Integer readTimeout, Integer writeTimeout,
                                                          Boolean isOccupy) throws NumberFormatException, Exception {
        // Same request as the type-routed variant, but sent to the given address ("host:port", or
        // a bare host using the port field), with no tracking and no asynchronous pause handling.
        // Null timeouts still come from the configuration.
        String occuStr = "0";
        if (isOccupy != null && isOccupy) {
            occuStr = "1";
        }

        if (readTimeout == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("DeviceServiceClient.getDeviceConfig().get(type)=====" + DeviceServiceClient.getDeviceConfig().get(type));
            }
            if (getDeviceConfig().get(type) != null) {
                readTimeout = getDeviceConfig().get(type).getReadTimeout();
            } else {
                readTimeout = getDeviceConfig().get(DEFAULT).getReadTimeout();
            }
        }
        if (writeTimeout == null) {
            if (getDeviceConfig().get(type) != null) {
                writeTimeout = getDeviceConfig().get(type).getWriteTimeout();
            } else {
                writeTimeout = getDeviceConfig().get(DEFAULT).getWriteTimeout();
            }
        }

        Map<String, Object> args = new HashMap<String, Object>();
        args.put(KEY, key);
        args.put(TYPE, type);
        args.put(METHOD, method);
        args.put(ARGS, methodArgs == null ? "0" : JSON.toJSONString(methodArgs));
        args.put(READ_TIMEOUT, readTimeout);
        args.put(WRITE_TIMEOUT, writeTimeout);
        args.put(IS_OCCUPY, occuStr);
        args.put(LISTEN_PORT, DeviceSocketServer.getPort());

        String sendMessage = JSON.toJSONString(args);
        @SuppressWarnings("unchecked") Map<String, Object> result = (Map<String, Object>) invoke(address,type, sendMessage);
        if (logger.isDebugEnabled())	logger.debug("DeviceServiceClient.invokeDeviceService" +
                "调用外设参数为:key=" + key + "," + TYPE + "=" + type + "," + METHOD + "=" + method
                + "," + ARGS + "=" + methodArgs + "," + READ_TIMEOUT + "=" + readTimeout
                + "," + WRITE_TIMEOUT + "=" + writeTimeout + "," + IS_OCCUPY + "=" + isOccupy);
        Set<Entry<String, Object>> entrySet = result.entrySet();
        Iterator<Entry<String, Object>> it = entrySet.iterator();
        while (it.hasNext()) {
            Map.Entry<String,Object> entry = it.next();
            String key2 = entry.getKey();
            Object value = entry.getValue();
            // logValue masks the Pin and MsgCard ResMsg the same way the tracked variant does.
            logger.info("DS:执行结果 " + "  key:" + key2 + "、value:" + logValue(type, key2, value));

        }
        return result;
    }
    /**
     * 调用外设服务
     * 提供给业务直接调用的方法, <br>
     * 直接给密钥和地址, 向ADS端发送请求 <br>
     * @param type 外设类型
     * @param method 外设方法名
     * @param methodArgs 参数值对应 Map()Map的key 参照参数配置项; value 参照参数配置项
     * @param readTimeout 外设读取超时时间
     * @param writeTimeout 请求发送的超时时间
     * @param isOccupy 是否独占
     * @return 向Ads发送请求返回的json
     * @throws Exception
     */
    public static Map<String, Object> invokeDeviceServiceForStart(String address,String key, String type,
                                                          String method, Map<String, Object> methodArgs,
                                                          Integer readTimeout, Integer writeTimeout,
                                                          Boolean isOccupy,Integer commTimeout,Integer connTimeout) throws NumberFormatException, Exception {
        // Differs from the address variant only in the transport: invokeForStart passes custom
        // timeouts and a retry count that disables restart and retry.
        String occuStr = "0";
        if (isOccupy != null && isOccupy) {
            occuStr = "1";
        }

        if (readTimeout == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("DeviceServiceClient.getDeviceConfig().get(type)=====" + DeviceServiceClient.getDeviceConfig().get(type));
            }
            if (getDeviceConfig().get(type) != null) {
                readTimeout = getDeviceConfig().get(type).getReadTimeout();
            } else {
                readTimeout = getDeviceConfig().get(DEFAULT).getReadTimeout();
            }
        }
        if (writeTimeout == null) {
            if (getDeviceConfig().get(type) != null) {
                writeTimeout = getDeviceConfig().get(type).getWriteTimeout();
            } else {
                writeTimeout = getDeviceConfig().get(DEFAULT).getWriteTimeout();
            }
        }

        Map<String, Object> args = new HashMap<String, Object>();
        args.put(KEY, key);
        args.put(TYPE, type);
        args.put(METHOD, method);
        args.put(ARGS, methodArgs == null ? "0" : JSON.toJSONString(methodArgs));
        args.put(READ_TIMEOUT, readTimeout);
        args.put(WRITE_TIMEOUT, writeTimeout);
        args.put(IS_OCCUPY, occuStr);
        args.put(LISTEN_PORT, DeviceSocketServer.getPort());

        String sendMessage = JSON.toJSONString(args);
        // A null commTimeout or connTimeout falls back to the class defaults in sendToAds.
        @SuppressWarnings("unchecked") Map<String, Object> result = (Map<String, Object>) invokeForStart(address,type, sendMessage,commTimeout,connTimeout);
        if (logger.isDebugEnabled())	logger.debug("DeviceServiceClient.invokeDeviceService" +
                "调用外设参数为:key=" + key + "," + TYPE + "=" + type + "," + METHOD + "=" + method
                + "," + ARGS + "=" + methodArgs + "," + READ_TIMEOUT + "=" + readTimeout
                + "," + WRITE_TIMEOUT + "=" + writeTimeout + "," + IS_OCCUPY + "=" + isOccupy);
        Set<Entry<String, Object>> entrySet = result.entrySet();
        Iterator<Entry<String, Object>> it = entrySet.iterator();
        while (it.hasNext()) {
            Map.Entry<String,Object> entry = it.next();
            String key2 = entry.getKey();
            Object value = entry.getValue();
            logger.info("DS:执行结果 " + "  key:" + key2 + "、value:" + logValue(type, key2, value));

        }
        return result;
    }
    /** ResMsg of Pin and MsgCard is logged masked, one '*' per character. */
    private static Object logValue(String type, String key, Object value) {
        // Other keys, other device types and null values are returned unchanged.
        if (("Pin".equals(type) || "MsgCard".equals(type)) && key.equals("ResMsg") && value != null) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < value.toString().length(); i++) {
                sb.append('*');
            }
            return sb.toString();
        }
        return value;
    }
    /**
     * 发送信息到ADS<br>
     * 向ADS发送请求返回结果, 方便统一处理断开重新连接等操作
     *
     * @param message 消息
     * @param address ip地址
     * @param port 端口
     * @param retry 此次重试的次数(retry=1 第一次，未重试; retry=2,重试过1次; retry=3，重试过2次)
     * @return String 向ADS发送请求返回的json
     */
    public static String sendToAds(String message, String address, int port, int retry,Integer commTimeout,Integer connTimeout) throws Exception {
        // Checked before the busy flag is set, so a call with an unknown port leaves isBusy
        // untouched.
        if(port==-1){
            throw new Exception("ADS未启动!");
        }
        logger.info("连接ads地址为:"+address+":"+ port);
        // The parameters shadow the fields of the same name, so the defaults are read through the
        // class name.
        commTimeout = (commTimeout == null ? DeviceServiceClient.commTimeout:commTimeout);
        connTimeout = (connTimeout == null ? DeviceServiceClient.connTimeout:connTimeout);
        isBusy = true;
        if(message!=null){
            // The outgoing message is parsed once just to record its "type" in busyDevType.
            Map getType=JSONObject.parseObject(message, Map.class);
            if(getType.get("type")!=null){
                busyDevType = getType.get("type").toString();
            }
        }
        try {
            // One socket per request; try-with-resources closes the streams and the socket on
            // every path, including the recursive retry.
            try (Socket socket = createSocket(address, port, commTimeout, connTimeout);
                 DataInputStream dis = new DataInputStream(socket.getInputStream());) {
                try (DataOutputStream dos = new DataOutputStream(socket.getOutputStream());) {
                    // Framing: writeInt sends the UTF-8 byte count as 4 big-endian bytes, then the
                    // body follows; a body of "{}" goes out as length 2 plus two bytes. The reply
                    // uses the same framing.
                    byte[] sendBytes = message.getBytes("UTF-8");
                    dos.writeInt(sendBytes.length);
                    dos.flush();
                    dos.write(sendBytes);
                    dos.flush();

                    // readInt blocks up to commTimeout. A read timeout raises
                    // SocketTimeoutException and a closed stream raises EOFException; neither is a
                    // SocketException, so both skip the restart handling below.
                    int recLen = dis.readInt();
                    byte[] recBytes = readBytes(dis, recLen);
                    return new String(recBytes, "UTF-8");
                }
            } catch (SocketException e) {
                // 连接不通
                String clientIp = CommunicationPlugin.getDefault().getCell().getClientIp(); // 本端 ip
                if (!address.equals("127.0.0.1") && !address.equals(clientIp)) {
                    throw new IOException("调用外设服务失败："+e.getMessage(), e);
                }
                // Clearing the port lets the wait loop below notice when a restarted ADS publishes
                // its new port through setPort.
                setPort(-1);
                if (retry < retryCount) {
                    int waitAllTime=0;
                    int onceWaitTime=100;
                    // If no restart extension reports success, the original SocketException is
                    // rethrown.
                    if ((!address.equals("127.0.0.1")&&!address.equals(clientIp)) ||!restart()) {
                        throw  e;
                    }else{
                        // Sleeps in 100 ms steps for up to waitRestartTime. If the port is still
                        // -1 afterwards, the recursive call fails with "ADS未启动!".
                        while(getPort()==-1&&waitAllTime<waitRestartTime){
                            try{
                                Thread.sleep(onceWaitTime);
                            }catch (Exception e1){
                                logger.error("等待ads异步返回端口号：",e1);
                            }
                            waitAllTime+=onceWaitTime;
                        }
                    }
                    // The retry always uses the current port field and passes null timeouts, so
                    // custom timeouts from the caller are replaced by the defaults.
                    return sendToAds(message, address, getPort(), retry+1,null,null);
                }
                // 重试次数已达上限
                throw new IOException("调用外设服务失败："+e.getMessage(), e);
            }
        } finally {
            // Also runs after a nested retry has already reset these fields, so the final state is
            // the same either way.
            isBusy = false;
            busyDevType = null;
        }
    }

    /**
     * 按长度读取报文, 随数据到达逐块读取
     */
    private static byte[] readBytes(DataInputStream in, int len) throws IOException {
        // A negative length announced by the peer is rejected before any allocation.
        if (len < 0) {
            throw new IOException("无效的报文长度：" + len);
        }
        // The initial capacity is capped at 8192 so a large announced length does not reserve
        // memory up front.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, 8192));
        byte[] buf = new byte[8192];
        int remaining = len;
        while (remaining > 0) {
            // read may return fewer bytes than asked, so the loop continues until len bytes
            // arrive. For example, len 20000 reads at most 8192, 8192 and 3616.
            int n = in.read(buf, 0, Math.min(buf.length, remaining));
            // The stream ended before the announced length was reached.
            if (n < 0) {
                throw new EOFException();
            }
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * 重启ADS
     */
    private static boolean restart(){
        // Extensions are asked in registration order, and the first one that reports success ends
        // the search; an empty list yields false.
        loadRestart();
        for(IRestart restart:adsRestarts){
            if(restart.reStartAds()){
                return true;
            }
        }
        return false;
    }

    /**
     * 加载adsRestarts
     */
    private static void loadRestart() {
        // Built once: every configuration element of every extension on the "restart" point
        // contributes one instance created from its "class" attribute.
        if (adsRestarts == null) {
            adsRestarts = new ArrayList<IRestart>();
            IABExtensionPoint point = ExtensionRegistryFactory.getRegistry().getExtensionPoint(PLUGIN_ID, "restart");
            IABExtension[] exts = point.getExtensions();
            for (int i = 0; i < exts.length; i++) {
                IABExtension ext = exts[i];
                IABConfigurationElement[] elements = ext.getConfigurationElements();
                for (int j = 0; j < elements.length; j++) {
                    IABConfigurationElement element = elements[j];
                    IRestart restart = (IRestart) element
                            .createExecutableExtension("class");
                    adsRestarts.add(restart);
                }
            }
        }
    }

    /**
     * 建立连接<br>
     *
     * @param address  ip地址
     * @param port     端口
     * @param commTimeout  通信读取超时时间
     * @param connTimeout  连接超时时间
     * @return Socket  Socket
     */
    public static Socket createSocket(String address, int port, int commTimeout, int connTimeout) throws IOException {
        // setSoTimeout is applied before connecting, and a commTimeout of 0 would make reads wait
        // forever. connect gives up after connTimeout ms.
        InetAddress addr = InetAddress.getByName(address);
        Socket socket = new Socket();
        InetSocketAddress socketAddr = new InetSocketAddress(addr, port);
        socket.setSoTimeout(commTimeout);
        socket.setReuseAddress(true);
        socket.setTcpNoDelay(true);
        socket.connect(socketAddr, connTimeout);
        return socket;
    }

    private static Object invoke(String type, String message) throws Exception {
        if (logger.isDebugEnabled()) logger.debug("type = " + type + ", message = " + message);
        String address = getConnConfig(type);
        String[] arr = address.split(":");
        String result="";
        if (arr.length > 1) {
            result = sendToAds(message, arr[0], Integer.parseInt(arr[1]),1,null,null);
        } else {
            result = sendToAds(message, arr[0], port,1,null,null);
        }
        if (logger.isDebugEnabled()) {
            // Replies for Pin and MsgCard are kept out of the debug log.
            if (type.equals("Pin") || type.equals("MsgCard")) {
                logger.debug("result 可能涉密，不记录 ");
            } else {
                logger.debug("result = " + result);
            }
        }
        // An object reply parses to a JSONObject, which the callers cast to a Map.
        return JSON.parse(result);
    }


    private static Object invoke(String address,String type, String message) throws NumberFormatException, Exception {
        if (logger.isDebugEnabled()) logger.debug("type = " + type + ", message = " + message);
        String result="";
        // Same routing rule as the type-based invoke, but the address comes from the caller
        // instead of deviceConfig.
        String[] arr = address.split(":");
        if (arr.length > 1) {
            result = sendToAds(message, arr[0], Integer.parseInt(arr[1]),1,null,null);
        } else {
            result = sendToAds(message, arr[0],  port,1,null,null);
        }
        if (logger.isDebugEnabled()) logger.debug("result = " + result);
        return JSON.parse(result);
    }

    private static Object invokeForStart(String address,String type, String message,Integer commTimeout,Integer connTimeout) throws NumberFormatException, Exception {
        if (logger.isDebugEnabled()) logger.debug("type = " + type + ", message = " + message);
        String result="";
        String[] arr = address.split(":");
        if (arr.length > 1) {
            // Starting at retryCount+1 makes sendToAds treat any SocketException as final, so no
            // ADS restart is attempted.
            result = sendToAds(message, arr[0], Integer.parseInt(arr[1]),retryCount+1,commTimeout,connTimeout);
        } else {
            result = sendToAds(message, arr[0],  port,retryCount+1,commTimeout,connTimeout);
        }
        if (logger.isDebugEnabled()) logger.debug("result = " + result);
        return JSON.parse(result);
    }

    private static boolean isJson(String result) {
        // Null, empty and "[]" are rejected without parsing; otherwise only text that parses as a
        // JSON object counts, and any parse failure returns false.
        if (result == null || "[]".equals(result) || "".equals(result)) {
            return false;
        }
        try {
            JSONObject.parseObject(result);
            return true;

        } catch (Exception e) {
            return false;
        }
    }
}
