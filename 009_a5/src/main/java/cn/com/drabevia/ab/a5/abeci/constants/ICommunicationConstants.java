/*
 * Holds the string keys that communication code uses to store and read settings and data. It also
 * holds nested groups that pair a package name with simple class names for analyzers,
 * communication components and outbound adaptors.
 */
package cn.com.drabevia.ab.a5.abeci.constants;

public interface ICommunicationConstants {

	/**
	 * Lookups match on the string values, not on the constant names, so changing a value breaks
	 * any code that still uses the old literal.
	 */
	public static final String CHANNEL = "channel"; //渠道
	public static final String ADAPTER_TYPE = "adapterType"; //适配器类型
	public static final String COMPONENT_TYPE = "componentType"; //组件类型
	public static final String COMM_TYPE = "commType"; //通讯类型
	public static final String ADAPTER_PARAM_MAP = "adapterParamMap"; //适配器参数
	public static final String COMPONENT_PARAM_MAP = "componentParamMap";//组件参数
	public static final String ENCODING="encoding";//通讯编码
	public static final String PACK_PATH = "packPath";//打包路径
	public static final String UN_PACK_PATH = "unPackPath";//解包路径
	public static final String SEND_DATA = "sendData";//请求数据
	public static final String PACK_DATA = "packData";//打包数据
	public static final String RECV_DATA = "recvData";//响应数据
	public static final String ADG_KEY = "adgKey";//ADG索引
	public static final String KEY_LIST = "keyList";//键值列表
	public static final String UN_KEY_LIST = "unkeyList";//响应键值列表
	public static final String DATA_KEY = "dataKey";//数据键值
	public static final String PACK_MAPPING = "packMapping";//打包映射
	public static final String UN_PACK_MAPPING = "unPackMapping";//解包映射
	public static final String IS_LOOP_VALUE_MAPPING = "isLoopValueMapping";//是否支持list的map值赋值，一级
	/**
	 * 外部工程 analyzer 对包体解析的分析类型
	 */
	public interface Analyzer{
		
		// 外部工程通过object来进行解析时，需要选择该解析类型的参数:object
		public static final String objectParseType = "object";
		// 外部工程通过byte[]来进行解析时，需要选择该解析类型的参数:byteBuffer
		public static final String byteParseType = "byteBuffer";
		
		// 工程的包名
		public static final String PACKAGENAME="cn.com.drabevia.ab.a5.abeci.out.analyzer";
		
		// fix 解析类
		public static final String FIX="FixAnalyzer";
		// xml 解析类
		public static final String XML="XmlAnalyzer";
		// json 解析类
		public static final String JSON="JsonAnalyzer";
		// soap 解析类
		public static final String SOAP="SoapAnalyzer";
		// natp 解析类
		public static final String NATP="NatpDelimiterAnalyzer";
	}
	
	/**
	 * 外部工程 commponnet 通讯组件的类型
	 */
	public interface Commponnet{
		
		// 项目的包名
		public static final String PACKAGENAME="cn.com.drabevia.ab.a5.abeci.component";
		
		// HTTP 短连接方式
		public static final String HTTP_URL="HttpUrlClientComm";
		// 流 socket 通讯
		public static final String STREAM_SOCKET="StreamClientComm";
	}
	
	/**
	 * Same shape as the Analyzer and Commponnet groups: a package name and simple class names of
	 * outbound adaptors.
	 */
	public interface OutAdaptor{
		public static final String PACKAGENAME="cn.com.drabevia.ab.a5.abeci.communication.out";
		
		public static final String HTTP_URL="HttpUrlOutAdaptor";
		public static final String SHORT_SOCKET="ShortOutAdaptor";
		
	}
}
