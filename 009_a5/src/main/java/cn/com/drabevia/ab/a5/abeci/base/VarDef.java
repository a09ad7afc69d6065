/*
 * Holds shared constants for the runtime: names of variables passed between workflow steps, fixed
 * values, settings read from system properties, and a few mutable switches. Static initialization
 * runs in textual order, so the last static block fills G_PWD_FILTER_LIST and G_VAR_LIST only
 * after every key it adds is set. G_ROOT_DIR is the org.apache.geronimo.server.dir property, or
 * "." when that is unset, followed by "/". With the property unset, CAMA_RESOURCE_PATH becomes
 * ".//config/cama/camaResource.xml". MVEL is true only when eci.expression equals "mvel", and hex
 * is true only when eci_log_format is unset or "hex".
 */
package cn.com.drabevia.ab.a5.abeci.base;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * All members are static, so the class is used only through its fields.
 */
public class VarDef {
	
	/**
	 * Used only by the static block that looks up the local address.
	 */
	private static final Log logger = LogFactory.getLog(VarDef.class);
	
	/**
	 * Unlike the final constants, encoding and G_ENCODING are public and not final. Any code may
	 * reassign them at runtime, and every later reader sees the new charset name; they start as
	 * UTF-8 and GBK.
	 */
	public static String encoding = "UTF-8";
	
	public static String G_ENCODING = "GBK";
	
	/**
	 * 文件编码
	 */
	public static final String G_FILE_ENCODING = "UTF-8";
	
	public static final String G_EMPTY_STRING = "";
	
	/**
	 * 中间变量定义
	 */
	public static final String G_SEND = "send";
	public static final String G_CHANNEL = "channel";
	public static final String G_RECV = "recv";
	
	public static final int LOG_LIMIT = 4096;
	
	/**
	 * 数据类型
	 */
	public static final String G_ITEM_DATA_TYPE_INTEGER = "Integer";
	public static final String G_ITEM_DATA_TYPE_SHORT = "Short";
	public static final String G_ITEM_DATA_TYPE_STRING = "String";
	
	public static final String G_TRANSCODE = "G_TRANSCODE";

	public static final String G_TRADECODE = "G_TRADECODE";			//工作流的交易码
	
	public static final String G_TEMPLATECODE = "G_TEMPLATECODE";	//工作流的模版id
	
	public static final String G_RESERVE = "G_RESERVE";
	
	public static final String G_RESULTSET_MAP = "G_RESULTSET_MAP";		//公共变量: 交易返回结果集对象映射 <String newBodyIdentifier, ResultSetPackageDetail resultSet>
	 
	public static final String G_SERVICECODE = "G_SERVICECODE";			//公共变量: 送input的交易Id
	
	/**
	 * The value here differs from the field name. Maps must be read through the constant, not by
	 * spelling out the field name; the same holds for G_RETURN_CLIENT_CODE, G_PROCESS_STATUS and
	 * G_GLOBESESSION.
	 */
	public static final String G_SERVICE_SN = "EAI_SERVICE_SN";			//公共变量: TCS导入返回流水号
	
	public static final String G_SN = "G_SN";   //EAI平台日志标识
	
	/**
	 * 5.0内部变量
	 */
	public static final String G_PIID = "G_PIID";  //BPM实例ID
	
	/**
	 *  本机IP地址
	 */
	public static String glocalhost = "127.0.0.1";
	
	static{
		try {
			glocalhost = InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			logger.error("无法获取本机IP地址", e);
		}
	}
	public static String G_LOCALHOST = "127.0.0.1";

	public static final String G_CLIENT_IP = "G_CLIENT_IP";			//公共变量，调用端的ip地址
	
	public static final String G_ERROR_HANDLER_TYPE = "G_ERROR_HANDLER_TYPE";	//出错处理方式
	
	public static final String G_ERROR_CODE = "G_ERROR_CODE";			//公共变量: 交易错误码
	public static final String G_ERROR_INFO = "G_ERROR_INFO";			//公共变量: 交易错误信息
	public static final String G_ERROR_FUNC = "G_ERROR_FUNC";			//公共变量：出错处理分支
	public static final String G_LAST_EXCEPTION = "G_LAST_EXCEPTION";	// 保存最近一次的异常对象
	/**
	 * These two hold readable text rather than G_-prefixed key names, so comparisons must use the
	 * constants.
	 */
	public static final String G_ERROR_FUNC_VALUE_STOP = "交易中止";
	public static final String G_ERROR_FUNC_VALUE_HANDLE = "使用错误处理流程";
	
	public static final String G_SESSION = "G_SESSION";		//公共变量，全局session
	
	public static final String G_BASEPATH = "G_BASEPATH";	//公共变量，jbpm文件存放目录ROOT
	public static final String G_APP_BASEPATH = "G_APP_BASEPATH";		//公共变量，应用基路径，例如C:\COMLAND-AP\server\eai\
	public static final String G_JBPM_FILEPATH = "G_JBPM_FILEPATH";		//公共变量，jbpm文件目录 G_BASEPATH + "\keys\common\" + G_MESSAGECODE + "."
	
	public static final String G_WORKFLOW = "G_WORKFLOW";		//公共变量，workflow对象
	
	
	public static final String G_APPLICATIONCONTEXT = "G_APPLICATIONCONTEXT";
	public static final String G_REQUESTEVENT ="G_REQUESTEVENT";//transtracesystem中的requestEvent
	public static final String G_GLOBESESSION ="globeSession";
	public static final String G_AVAILABLE ="G_AVAILABLE";//用来标示是否有可用的交易，用在批量上的
	public static final String G_AFA_VERSION ="G_AFA_VERSION";//标示服务的版本，传送到eta服务中使用
	public static final String G_OGNL_CONTEXT = "G_OGNL_CONTEXT";		//自定义的OGNL上下文
	
	
	/**
	 * Both package prefixes end with a dot, so a simple class name can be appended directly to
	 * form a fully qualified name.
	 */
	public static final String G_BASEPACKAGE = "cn.com.drabevia.ab.message.eai.format."; //公共变量，解析器的基础包名
	public static final String G_MESSAGEPATH = "cn.com.drabevia.ab.message.eai.message.analyzer."; //公共变量，解析器的基础包名
	
	public static final String G_RETURN = "G_RETURN";	//公共变量, 是否立即返回值，true则立即返回，false表示交易还没有完成
	public static final String G_RETURN_STATUS = "G_RETURN_STATUS";		//立即返回标记，数据类型ReturnStatus，存在则说明此任务不需要入库，不存在不能说明需要入库
	public static final String G_FRISTINVOKE = "G_FRISTINVOKE";		//公共变量, 是否是第一次调用，true是，false 否
	
	public static final String G_RETURN_CLIENT_CODE = "EAI_RETURN_CLIENT_CODE";			//公共变量: 返回给客户端的交易捕获码
	public static final String G_PROCESS_STATUS = "EAI_PROCESS_STATUS";			//公共变量: 返回给前置的返回状态
	public static final String JBPM_INVOKEEXCUTE = "JBPM_INVOKEEXCUTE"; 
	public static final String JBPM_STOPFLAG = "JBPM_STOPFLAG";
	public static final String G_ISVIRGIN = "G_ISVIRGIN"; // 返回方银行通讯标志  N: 表示普通业务，需要返回交易码，返回描述等；Y: 表示是银行业务，不需要返回主机交易码，返回描述
	//默认值
	public static final Object G_FRAME =  "G_FRAME"; 
	
	public static final String LINE_SUCCESS = "LINE_SUCCESS"; //暂时用到if方法节点 保持节点连续  放置节点中断
	
	public static final String OGNL_EXPRESSION_MAP = "OGNL_EXPRESSION_MAP"; //ognl 
	
	public static final String G_AUTO_REPLIER = "G_AUTO_REPLIER";   //该变量用在showCase环境下，表示是否自动回复的接收方
	
	// 仅在向前置返回账户信息使用，仅批量使用对应映射至BPM流程中，不入库，不影响EAI流程
	public static final String G_RETURN_CODE = "返回代码";  
	public static final String G_RETURN_INFO = "返回信息";  
	public static final String G_JMS_CALLER_MODE = "G_JMS_CALLER_MODE";
	public static final String S_ASYNCHRONISM = "异步";
	public static final String S_SYNCHRONISM = "同步";
	
	public static final String G_REVERSE_TRADE_PROCESSDEFINITION = "G_REVERSE_TRADE_PROCESSDEFINITION"; // 冲正交易流程定义ID
	public static final String G_REVERSE_TRADE_FLAG = "G_REVERSE_TRADE_FLAG";   // 冲正标识，保留字段，用在showcase环境下，表示是否冲正标识，Y 冲正，N 非冲正，未控制，可以为空；
	public static final String G_APP_ROLLBACK_TRADE_CODE = "G_APP_ROLLBACK_TRADE_CODE";  // 回退交易码
	public static final String G_APP_ROLLBACK_TRADE_MESSAGE = "G_APP_ROLLBACK_TRADE_MESSAGE";  // 回退交易报文
	
	public static final String G_REPLIER = "G_REPLIER";   //该变量用在showCase环境下，表示指定回复的接收方
	
	public static final String G_JMS_MESSAGE_ID = "G_JMS_MESSAGE_ID";
	
	public static final String G_JMS_CORRELATION_ID = "G_JMS_CORRELATION_ID";
	
	public static final String GM_GLOBAL_MAP = "GM_GLOBAL_MAP";
	
	/**
	 * 定义默认的限制处理附件的最大字节长度为10M
	 */
	public static final long G_DEFAULT_MAX_BUFFER_SIZE = 10 * 1024 * 1024L;

    /**
     * 记录计量逻辑中，临时文件的输入流
     */
    public static final String G_TMP_FILE_INPUTSTREAM_KEY = "G_TMP_FILE_INPUTSTREAM_KEY";

    /**
     * 记录临时文件的File对象
     */
    public static final String G_TMP_FILE_KEY = "G_TMP_FILE_KEY";
    
    /**
     * decalre过程中记录请求报文
     */
    public static final String G_TRADE_REQUEST_MESSAGE = "G_TRADE_REQUEST_MESSAGE";

    /**
     * decalre过程中记录响应报文
     */
    public static final String G_TRADE_REPLY_MESSAGE = "G_TRADE_REPLY_MESSAGE";

    /**
     * 服务调用者的应用服务名
     */
    public static final String G_INVOKE_APPNAME = "G_INVOKE_APPNAME";
    
    /**
     * 调用者的流水号
     */
    public static final String G_INVOKE_SN = "G_INVOKE_SN";
    
	/**
	 * The list and map references are final, but their contents are not, so any code can add or
	 * remove entries and every user of VarDef sees the change. Raw types mean no element type is
	 * checked, and G_VAR_MAP gets no entries in this class.
	 */
	public static final List G_VAR_LIST = new ArrayList();	//公共变量列表， 数据流转的变量从流程变量拷贝到中间变量
	public static final List G_PWD_FILTER_LIST = new ArrayList();	//密码过滤关键字列表
	public static final Map G_VAR_MAP = new HashMap();	//公共变量映射
	
	/**
	 * 批量相关变量
	 */
	public static final String T_BLANK8 = "        ";
	
	
	/**
	 * Public and not final, so this switch can be flipped at runtime; it starts as true.
	 */
	public static boolean logMessage = true; // logMessage = false 时 G
												// 交易日志不打印相关信息。 默认为true

	/**
	 * ESB2 本地linux测试获取request地址
	 */
	public static final String REQUEST_URL = "requestUrl";
	/**
	 * 应用程序路径变量定义
	 */
	public static final String G_HOME_DIR_VAR = "org.apache.geronimo.server.dir";
	
	/**
	 * 应用程序根目录
	 */
	public final static String G_ROOT_DIR = System.getProperty(G_HOME_DIR_VAR,".")+"/";

	/**
	 * 是否使用MVEL标记
	 */
	public static boolean MVEL = "mvel".equals(System.getProperty("eci.expression", "ognl"));

	/** 柜员号 */
	public static final String G_TELLER_ID = "G_TELLER_ID";
	
	
	/** 终端号 */
	public static final String G_TERMINAL_ID = "G_TERMINAL_ID";
	/** 错误代码 */
	public static final String G_BPM_ERROR_CODE = "G_BPM_ERROR_CODE";
	/** 原由(交易流程中不存在不能正常往下进行的情况时，使用) */
	public static final String G_BPM_ERROR_REASON = "G_BPM_ERROR_REASON";
	/** 交易流水号 */
	public static final String G_TRADE_SERIALNO = "G_TRADE_SERIALNO";
	/** 参与人标识 */
	public static final String G_TRADE_GROUP = "G_TRADE_GROUP";
	/** 节点级别 */
	public static final String G_TRADE_LEVEL = "G_TRADE_LEVEL";

	// 批量相关变量
	/**
	 * 发起人（外联机构号）作为批量EAI导入、处理中的处理机构号的填充字段
	 */
	public static final String G_START_USER = "G_START_USER";
	/**
	 * 任务名称：填充EAI中对应上送、上送回执、业务返回、业务返回回执处理流程中的G_TRADE_TYPE字段
	 */
	public static final String TASK_NAME = "TASK_NAME";
	/**
	 * 拒绝码：会作为每个流程中log函数Log_ReturnCode变量的填充数据使用
	 */
	public static final String REJECT_CODE = "REJECT_CODE";
	/**
	 * 任务Id，记录唯一任务的标识，在需要使用到对应任务的日志数据时，使用
	 */
	public static final String G_TASK_ID = "G_TASK_ID";

	// CAMA相关变量
	/**
	 * CAMA异常考虑人工处理功能的定义信息获取路径
	 */
	public static final String CAMA_RESOURCE_PATH = G_ROOT_DIR + "/config/cama/camaResource.xml";

	/**
	 * 执行过程中的异常标记定义
	 */
	public static final String CAMA_ERROR_ID = "CAMA_ERROR_ID";
	
	/**
	 * 异常人工处理定义顺序记录
	 */
	public static final String CAMA_ERROR_HANDLE_SEQUENCE = "CAMA_ERROR_HANDLE_SEQUENCE";
	
	/**
	 * 异常处理策略
	 */
	public static final String CAMA_ERROR_HANDLE_EXECUTION_STRATEGY = "CAMA_ERROR_HANDLE_EXECUTION_STRATEGY";
	
	/**
	 * 异常处理策略中默认策略：如果前置流程为否，则需要还原为否
	 */
	public static final String CAMA_ERROR_HANDLE_EXECUTION_STRATEGY_ANY = "ANY";
	/**
	 * 异常处理策略中当前异常与上一个异常均存在才能前进：如果前置流程为否，则需要还原为否
	 */
	public static final String CAMA_ERROR_HANDLE_EXECUTION_STRATEGY_ALL = "ALL";

	// 日志相关
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.sss";

	/**
	 *  日志格式，取自系统属性eci_log_format，默认为hex
	 */
	public final static String G_LOG_FORMAT =  System.getProperty("eci_log_format", "hex");
	
	/**
	 * ECI日志配置化相关参数，用于指定日志格式为hex编码
	 */
	public final static boolean hex =  G_LOG_FORMAT.equals("hex");

	static {
		
		// The filter list starts with exactly these three lowercase keywords.
		G_PWD_FILTER_LIST.add("pwd");
		G_PWD_FILTER_LIST.add("passwd");
		G_PWD_FILTER_LIST.add("password");
		
		// G_VAR_LIST ends class initialization with 19 keys in this order. A key declared above is
		// on it only if it is added here; for example, G_ERROR_CODE and G_SESSION are not. A new
		// public variable meant to be on the list needs its own add line.
		G_VAR_LIST.add(G_TRANSCODE);
		G_VAR_LIST.add(G_SN);
		G_VAR_LIST.add(G_AVAILABLE);
		G_VAR_LIST.add(G_BASEPATH);
		G_VAR_LIST.add(G_APP_BASEPATH);
		G_VAR_LIST.add(JBPM_INVOKEEXCUTE);
		G_VAR_LIST.add(G_FRISTINVOKE);
		
		G_VAR_LIST.add(G_RETURN);
		G_VAR_LIST.add(G_RETURN_STATUS);
		G_VAR_LIST.add(JBPM_STOPFLAG);
		G_VAR_LIST.add(G_ISVIRGIN);
		// G_FRAME is declared as Object, which the raw list accepts alongside the String keys.
		G_VAR_LIST.add(G_FRAME);

		G_VAR_LIST.add(G_ERROR_HANDLER_TYPE);
		
		G_VAR_LIST.add(LINE_SUCCESS);
		
		G_VAR_LIST.add(OGNL_EXPRESSION_MAP);
		
		G_VAR_LIST.add(G_REVERSE_TRADE_PROCESSDEFINITION); // 冲正交易流程定义；
		G_VAR_LIST.add(G_REVERSE_TRADE_FLAG);  // 冲正交易标识
		
		G_VAR_LIST.add(G_AUTO_REPLIER);
		
		// G_VAR_LIST is an ArrayList, so adding an existing key again stores a duplicate instead
		// of being ignored.
		G_VAR_LIST.add(GM_GLOBAL_MAP);

	}
	
}
