/*
 * Runs a local TCP server on a system-chosen port that ADS connects to, sending one
 * length-prefixed UTF-8 message per connection. start opens the socket, publishes its port through
 * the static getPort, and runs an accept loop on a daemon thread. That loop hands each connection
 * to a ClientHandler on a cached pool. Each handler replies "ok", then passes the message to every
 * IAdsMessageHandler that loaded from the extension point when the class was initialized. A
 * start-finished message also records the ADS port in DeviceServiceClient and fetches the device
 * configuration, parsing its XML and sending one tracking event per device.
 */
package cn.com.drabevia.ab.a4.client.device;

import cn.com.drabevia.ab.a4.client.gui.adore.Tracking.Utils.TrackingManager;
import cn.com.drabevia.ab.a4.pub.extension.ExtensionRegistryFactory;
import cn.com.drabevia.ab.a4.pub.extension.IABConfigurationElement;
import cn.com.drabevia.ab.a4.pub.extension.IABExtension;
import cn.com.drabevia.ab.a4.pub.extension.IABExtensionPoint;
import cn.com.drabevia.ab.a4.pub.preferences.PreferencesServiceFactory;
import cn.com.drabevia.ab.a4.pub.prerequisite.IABProgressMonitor;
import cn.com.drabevia.ab.a4.pub.prerequisite.IPrerequisite;
import cn.com.drabevia.ab.a4.pub.prerequisite.Status;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.StringReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DeviceSocketServer implements IPrerequisite {

	private static final Log logger = LogFactory.getLog(DeviceSocketServer.class);
	
	/**
	 * Read once per instance from preferences, with "true" as the default; getAllDevConfig sends
	 * tracking events only when this is exactly "true".
	 */
	String OpenTracking=PreferencesServiceFactory.getService().getString("cn.com.drabevia.ab.a4.client.gui.adore.Tracking", "OpenTracking", "true");
	
	/**
	 * Filled once by the static initializer and shared by all instances; handlers are called in
	 * the order they were added there.
	 */
	private static List<IAdsMessageHandler> adsMessageHandler = new ArrayList<IAdsMessageHandler>();

	private ServerSocket server;

	/**
	 * Stays -1 until start binds the server socket, so getPort called before start returns -1.
	 */
	private static int port;

	public static int getPort() {
		return port;
	}

	private ExecutorService threadPool;

	public ExecutorService getThreadPool() {
		return threadPool;
	}

	/**
	 * Stop flag for the accept loop, set by stop or by an accept failure; it is checked only
	 * between accept calls.
	 */
	private boolean end = false;

	static {
		// Each configuration element's "class" attribute is instantiated as a handler; a failure
		// is logged and skipped so the remaining elements still load.
		String extentionPointId = "cn.com.drabevia.ab.a4.client.device.adsMessageHandler";
		IABExtensionPoint point = ExtensionRegistryFactory.getRegistry()
				.getExtensionPoint(extentionPointId);
		IABExtension[] exts = point.getExtensions();

		for (int i = 0; i < exts.length; i++) {

			IABExtension ext = exts[i];
			IABConfigurationElement[] elements = ext
					.getConfigurationElements();

			for (int j = 0; j < elements.length; j++) {
				IABConfigurationElement ice = elements[j];
				try {
					IAdsMessageHandler messageHandler  = (IAdsMessageHandler) ice.createExecutableExtension("class");
					adsMessageHandler.add(messageHandler);
				} catch (Exception e1) {
					if(logger.isWarnEnabled())
						logger.warn(new StringBuilder("初始化adsMessageHandler扩展点失败:")
								.append(ice.getAttribute("class")).toString(), e1);
				}
			}
		}
		port = -1;
	}



	@Override
	public Status start(IABProgressMonitor monitor) {
		try {
			this.server = new ServerSocket(0);//系统自动分配端口
			// Published statically so other code can find the listening port through getPort.
			port = this.server.getLocalPort();
			logger.debug(new StringBuilder("外设Socket已在：").append(port).append("端口监听").toString());
			// Threads are daemons numbered from 0, e.g. DeviceSocketServerThreadPool-0, then -1,
			// so open client connections do not keep the JVM alive.
			threadPool = Executors.newCachedThreadPool(new ThreadFactory(){
				private final AtomicLong counter = new AtomicLong(0);
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r);
					t.setName(new StringBuilder("DeviceSocketServerThreadPool-")
							.append(counter.getAndIncrement()).toString());
					t.setDaemon(true);
					return t;
				}
			});
			
			Thread thread = new Thread(new Runnable(){
				@Override
				public void run() {
					while(!end){
						//等待ADS的连接
						logger.debug("等待ADS的连接...");
						Socket socket = null;
						try{
							// Blocks until ADS connects; an IOException ends the loop for good.
							socket = server.accept();
						}catch(java.io.IOException e){
							logger.error(e.getMessage(),e);
							end = true;
						}
						if(socket!=null){
							logger.debug(new StringBuilder(socket.getRemoteSocketAddress().toString()).append(" ADS连接了").toString());
							// Each connection gets its own pool task, so a slow message does not
							// hold up the next accept.
							Runnable clientHandler = new ClientHandler(socket);
							threadPool.execute(clientHandler);
						}
					}
				}
			});
			thread.setName("DeviceSocketServerThread");
			thread.setDaemon(true);
			thread.start();
		} catch (Exception e) {
			// Any failure is only logged and the method still reports OK; if binding failed, port
			// stays -1.
			logger.error("启动DeviceSocketServer出错", e);
		}

		return Status.OK_STATUS;
	}

	@Override
	public Status stop(IABProgressMonitor monitor) {
		end = true;
		// shutdownNow interrupts handler tasks still running; this relies on start having created
		// threadPool.
		threadPool.shutdownNow();
		return Status.OK_STATUS;
	}

	/**
	 * Serves exactly one request per connection: length, bytes, an "ok" reply, then handling,
	 * after which the socket is closed.
	 */
	class ClientHandler implements Runnable {


		private Socket socket;

		public ClientHandler(Socket socket) {
			this.socket = socket;
		}

		@Override
		public void run() {
			try (DataInputStream dis = new DataInputStream(socket.getInputStream());
				DataOutputStream dos = new DataOutputStream(socket.getOutputStream());) {
				//消息可能是含socket端口号的启动完成消息，也可能是MSG消息，均交给handleMessage处理
				//接收ADS消息
				int recLen = dis.readInt();//读取字符串长度
				logger.debug(new StringBuilder("接收ADS发送消息长度为：").append(recLen).toString());
				// The length comes from readInt as a 4-byte big-endian int; readMessageBytes
				// rejects a negative value.
				byte[] recBytes = readMessageBytes(dis, recLen);
				String message = new String(recBytes, "UTF-8");
				logger.debug(new StringBuilder("接收ADS发送消息为：").append(message).toString());
				//响应ADS
				byte[] sendBytes = "ok".getBytes("UTF-8");
				// The reply uses the same framing, length 2 followed by the bytes of "ok", and is
				// sent before handleMessage so ADS does not wait on handler work.
				dos.writeInt(sendBytes.length);
				dos.flush();
				dos.write(sendBytes);
				dos.flush();
				//处理消息
				handleMessage(message);
			} catch (Exception e) {
				// Failures such as a short read or a non-numeric port in handleMessage are logged,
				// and the socket is still closed below.
				logger.error(e.getMessage(),e);
			}finally{
                logger.debug("准备与ADS断开Socket通讯");
				if(socket!=null){
					try {
						socket.close();
		                logger.debug("与ADS断开Socket通讯成功");
					} catch (IOException e) {
						logger.error("与ADS通讯Socket关闭失败",e);
					}
				}
			}
		}

		/**
		 * Reads exactly len bytes in chunks of at most 8192; for len 20000 the reads request 8192,
		 * 8192 and 3616 bytes, or less if read returns fewer. Len 0 returns an empty array without
		 * reading, and stream end before len bytes throws EOFException.
		 */
		private byte[] readMessageBytes(DataInputStream dis, int len) throws IOException {
			if (len < 0) {
				throw new IOException("Invalid message length: " + len);
			}
			byte[] buf = new byte[8192];
			// Initial capacity is capped at 8192, so a large declared length does not allocate up
			// front.
			ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(len, buf.length));
			int remaining = len;
			while (remaining > 0) {
				int n = dis.read(buf, 0, Math.min(buf.length, remaining));
				if (n < 0) {
					throw new EOFException();
				}
				bos.write(buf, 0, n);
				remaining -= n;
			}
			return bos.toByteArray();
		}

		/**
		 * ads端将ra端的socket消息转发到此处。此处更新ra,
		 * 并将消息发送到相关业务集成相关的信息进行处理。
		 * @param message
		 */
		@SuppressWarnings("unchecked")
		public void handleMessage(String message) {
			// The start-finished message is recognised by both substrings appearing anywhere in
			// the text, then parsed as a JSON object.
			if (message.contains("socket") && message.contains("http")) {// 画面启动完成
				Map<String, String> map = (Map<String, String>) JSON.parse(message);
				String portStr = map.get("socket");
				if (portStr != null) {
					// A non-numeric socket value throws NumberFormatException, which reaches run's
					// catch and skips the handlers.
					DeviceServiceClient.setPort(Integer.parseInt(portStr));
					DeviceServiceClient.setAdsConnect(true);
				}
				// Handlers receive this fixed token instead of the raw JSON, and only after the
				// configuration fetch below has finished.
				message = "AdsStartFinished";// 处理画面启动完成标志
				getAllDevConfig(); //获取外设参数信息转向服务器
			} 
			
			for (IAdsMessageHandler handler : adsMessageHandler) {
				handler.handleMessage(message);
			}
		}
		
		/**
		 * 获取外设参数配置信息
		 */
		private void getAllDevConfig() {
			Map<String, Object> res = null;
			try {
				// Any exception leaves res null, and the method then returns without logging.
				res = DeviceServiceClient.invokeDeviceService("GetAllDevConfig", "config", "GetAllDevConfig", null, 3000, 3000,false);
			}catch(Exception e) {  }
			if (res == null) {
				return;
			}
			// A null ErrMsg also counts as an error here, since only an empty string passes.
			if (!"".equals(res.get("ErrMsg"))) {
				logger.error("DS:执行上外设 ConfigProtocol 的 GetAllDevConfig 方法时出现错误，错误原因:" + res.get("ErrMsg"));
			} else {
				String xml = (String) res.get("ResMsg");
				// Null when both parse attempts fail, which ends the method.
				Element element = getDocumentElement(xml);
				if(element ==null){
					return;
				}
				JSONObject json = new JSONObject();
				NodeList xmlNodes = element.getElementsByTagName("Device");
				Map<String, Map<String, String>> result = new HashMap<String, Map<String, String>>();
				// For each Device element, Param children's Name and Value become entries of a map
				// keyed by the Category attribute and also fields of one tracking event.
				for (int i = 0; i < xmlNodes.getLength(); i++) {
					Element categoryElement = (Element) xmlNodes.item(i);
					String type = categoryElement.getAttribute("Category");
					// These fields are set again for every device because json is cleared at the
					// end of each pass, so each event carries only one device's params.
					json.put("event_type", "trace_ab_devconfiginfo");
					// The pattern gives a 17-digit timestamp down to milliseconds.
					json.put("time", new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));//获取外设信息后保存本地的时间
					json.put("deveietype", type);
					Map<String, String> attribute = new HashMap<String, String>();
					NodeList childNodes = categoryElement.getChildNodes();
					for (int j = 0; j < childNodes.getLength(); j++) {
						// Text and other non-element children, such as whitespace between tags,
						// are skipped.
						if (childNodes.item(j).getNodeType() == Node.ELEMENT_NODE
								&& "Param".equals(childNodes.item(j).getNodeName())) {
							Element kindElement = (Element) childNodes.item(j);
							String name = kindElement.getAttribute("Name");
							String value = kindElement.getAttribute("Value");
							attribute.put(name, value);
							json.put(name, value);
						}
					}
					result.put(type, attribute);
					if (OpenTracking.equals("true")) {
						//json 上传到埋点服务器
						TrackingManager.getInstance().exec(json);
					}
					json.clear();
				}
			}
		}

		/**
		 * If the parser rejects a feature, the error is logged at debug level and the factory is
		 * returned with the other settings still applied.
		 */
		private DocumentBuilderFactory newDocumentBuilderFactory() {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// 禁止加载外部实体及外部DTD
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (ParserConfigurationException e) {
				logger.debug(e.getMessage(), e);
			}
			return factory;
		}
	
		private Element getDocumentElement(String xml){
			DocumentBuilderFactory factory = newDocumentBuilderFactory();
			DocumentBuilder builder = null;
			try {
				builder = factory.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				logger.error(e.getMessage(),e);
				return null;
			}
			StringReader read = new StringReader(xml);
			InputSource src = new InputSource(read);
			Document document = null;
			try {
				document = builder.parse(src);
			} catch (Exception e) {
				// Any parse failure triggers one retry with the first three UTF-8 bytes dropped,
				// the size of a UTF-8 byte order mark.
				return getDocumentElementWithoutBom(xml);
			}
			return document.getDocumentElement();
		}
		
		private Element getDocumentElementWithoutBom(String xml){
			byte[] b = null;
			try {
				b = xml.getBytes("UTF-8");
				// If the text has fewer than three bytes this throws, the error is logged and the
				// original text is parsed unchanged.
				xml = new String(b, 3, b.length - 3, "UTF-8");
			} catch (Exception e1) {
				logger.error(e1.getMessage(),e1);
			}
			
			DocumentBuilderFactory factory = newDocumentBuilderFactory();
			DocumentBuilder builder = null;
			try {
				builder = factory.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				logger.error(e.getMessage(),e);
				return null;
			}
			StringReader read = new StringReader(xml);
			InputSource src = new InputSource(read);
			Document document = null;
			try {
				document = builder.parse(src);
			} catch (Exception e) {
				// A second parse failure is logged and yields null.
				logger.error(e.getMessage(),e);
				return null;
			}
			return document.getDocumentElement();
		}
	}

}
