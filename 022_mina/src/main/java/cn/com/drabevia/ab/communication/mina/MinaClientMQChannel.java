/*
 * Provides a client message channel over a MINA socket connection, with the SSL filter first, then
 * the CSV codec, then a worker thread pool. start() tries the server URLs one at a time through
 * doStart until one connects, and moves the URL that worked to the front of the array. The inner
 * handler passes received messages with properties to the message listener and drops empty
 * heartbeats. It sends a heartbeat when the session is idle and reports closes and errors to the
 * exception listener. Preferences are read at construction and again on each preference change.
 * The started flag and the session are shared, and the methods that change them synchronize on the
 * instance.
 */
package cn.com.drabevia.ab.communication.mina;

import cn.com.drabevia.ab.communication.ABMessage;
import cn.com.drabevia.ab.communication.CommunicationPlugin;
import cn.com.drabevia.ab.communication.IExceptionListener;
import cn.com.drabevia.ab.communication.IMQChannel;
import cn.com.drabevia.ab.communication.IMessageListener;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.ConnectFuture;
import org.apache.mina.common.IdleStatus;
import org.apache.mina.common.IoHandler;
import org.apache.mina.common.IoSession;
import org.apache.mina.common.ThreadModel;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.SocketConnector;
import org.apache.mina.transport.socket.nio.SocketConnectorConfig;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

public class MinaClientMQChannel extends SecurityManager implements IMQChannel {
	private static final Log logger=LogFactory.getLog(MinaClientMQChannel.class);
	private IoHandler handler=new IoHandler(){
		public void exceptionCaught(final IoSession session,final Throwable cause) throws Exception {
			logger.error("连接异常! 关闭MinaClientMQChnannel. channelId:"+session.getRemoteAddress(),cause);
			if(System.currentTimeMillis()-session.getCreationTime()<=prefWorkTimeCanRetry){
				usedUrl[0]=usedUrl[1]=null;
			}
			if(usedUrl[0]!=null && usedUrl[1]!=null && usedUrl[0].equals(usedUrl[1])){
				usedUrl[0]=usedUrl[1]=null;
			}
			// The session is closed and the listener notified before stop(), which closes the
			// session again and clears started.
			session.close();
			if(exceptionListener!=null){
				exceptionListener.onException(cause);
			}
			stop();
		}
		public void messageReceived(final IoSession session,final Object message) throws Exception {
			if(messageListener!=null && message instanceof ABMessage){
				ABMessage m=(ABMessage)message;
				// A message whose property map is empty counts as a heartbeat, like the ones
				// written in sessionIdle, and never reaches the listener.
				if(m.getPropertiesMap().isEmpty()){
					//心跳包
					return;
				}
				messageListener.onMessage(m);
			}
		}
		public void messageSent(final IoSession session,final Object message) throws Exception {
		}
		public void sessionClosed(final IoSession session) throws Exception {
			synchronized (MinaClientMQChannel.this) {
				// Only the current session clears started, so a stale session that closes after a
				// reconnect cannot mark the new connection as stopped.
				if(MinaClientMQChannel.this.session==session){
					started=false;
				}
			}
			if(exceptionListener!=null){
				exceptionListener.onException(new EOFException());
			}
		}
		public void sessionCreated(IoSession session) throws Exception {
			// The cast binds before the divisions, so the default 180000 ms gives 180000/1000/4 =
			// 45 seconds of idle time, while loadPreference later uses half of the timeout (90
			// seconds).
			session.setIdleTime(IdleStatus.BOTH_IDLE, (int)prefAutoDisconnectTimeout/1000/4);
		}
		public void sessionIdle(final IoSession session,final IdleStatus status) throws Exception {
			// The idle time is measured from the last write, and the heartbeat written below moves
			// that time forward again.
			long idleTime=System.currentTimeMillis()-session.getLastWriteTime();
			if(idleTime>prefAutoDisconnectTimeout){
				session.close();
				return;
			}
			session.write(new ABMessage());//发送心跳
		}
		public void sessionOpened(final IoSession session) throws Exception {
		}
	};
	private IMessageListener messageListener;
	private IExceptionListener exceptionListener;
	private boolean started;
	private IoSession session;
	private long prefWorkTimeCanRetry;
	private int prefConnectTimeout;
	private String[] connectionUrls;
	private boolean shuffled;
	private String policy;
	private String[] usedUrl=new String[2];
	/**
	 * 
	 * @param connectionUrls 服务器Url列表。可以在列表中提供多个服务器Url
	 */
	public MinaClientMQChannel(String[] connectionUrls){
		this.connectionUrls=connectionUrls;
		addPreferenceListener();
		loadPreference();
	}
	private void addPreferenceListener() {
		ConfigurationScope scope=new ConfigurationScope();
		IEclipsePreferences node=scope.getNode("cn.com.drabevia.ab.communication.mina");
		node.addPreferenceChangeListener(new IEclipsePreferences.IPreferenceChangeListener(){
			public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
				loadPreference();
			}
		});
	}
	/**
	 * 真正的连接
	 */
	private synchronized void doStart(int index) throws Exception{
		if(started) return;
		boolean logFlag=false;
		// getClassContext, inherited from SecurityManager, lists the classes on the current call
		// stack, so the success log line is written only when Cell is among the callers.
		Class<?>[] cc=getClassContext();
		for (int i = 0; i < cc.length; i++) {
			if(cc[i].getName().equals("cn.com.drabevia.ab.communication.Cell")){
				logFlag=true;
			}
		}
		
		// The URL in use is stored in the plugin's configuration preferences, and any failure here
		// is swallowed.
		try {
			if(CommunicationPlugin.getDefault()!=null){
				ConfigurationScope scope = new ConfigurationScope();
				IEclipsePreferences pref = scope.getNode(CommunicationPlugin.getDefault().getBundle().getSymbolicName());
				pref.put("usedParentConnectionUrl", connectionUrls[index]);
			}
		} catch (Throwable e) {
			//记录失败不影响连接
		}
		ByteBuffer.setUseDirectBuffers(false);
		SocketConnector connector=new SocketConnector();
		connector.setWorkerTimeout(3);
		URI uri=new URI(connectionUrls[index]);
		String host=uri.getHost();
		Pattern pattern=Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+)");
		Matcher matcher=pattern.matcher(host);
		
		InetAddress hostAddr=null;
		if(matcher.matches()){
			byte[] bs={(byte)Integer.parseInt(matcher.group(1)),(byte)Integer.parseInt(matcher.group(2)),(byte)Integer.parseInt(matcher.group(3)),(byte)Integer.parseInt(matcher.group(4))};
			hostAddr=InetAddress.getByAddress(host, bs);
		}else{
			hostAddr=InetAddress.getByName(host);
		}
		
		// getPort returns -1 when the URL has no port, and InetSocketAddress then throws; start
		// catches that and tries the next URL.
		int port=uri.getPort();
		SocketAddress socketAddr=new InetSocketAddress(hostAddr,port);
		SocketConnectorConfig cfg=new SocketConnectorConfig();
		// The preference is in milliseconds and the config takes seconds, so 60000 becomes 60.
		cfg.setConnectTimeout(prefConnectTimeout/1000);
		cfg.getFilterChain().addLast("codec",new ProtocolCodecFilter(new CsvProtocolEncoder(),new CsvProtocolDecoder()));
		AgreeSSLFilter connectorTLSFilter = new AgreeSSLFilter(BogusSslContextFactory.getInstance(false));
	    connectorTLSFilter.setUseClientMode(true);
		// addFirst puts SSL at the head even though it is added after the codec, so the chain runs
		// SSL, codec, then the executor.
		cfg.getFilterChain().addFirst("SSL", connectorTLSFilter);
		cfg.getFilterChain().addLast("async executor", new ABExecutorFilter(new ABExecutorFilter.ExecutorFactory() {
			public Executor createExecutor() {
				// There is one core thread, and the SynchronousQueue holds no tasks, so each task
				// that finds no idle thread gets a new one (Client.Worker1, Client.Worker2, and so
				// on). Extra threads end after 15 idle seconds.
				ThreadPoolExecutor result = new ThreadPoolExecutor(1, Integer.MAX_VALUE, 15, TimeUnit.SECONDS, new SynchronousQueue(), new ThreadFactory() {
					private AtomicInteger threadNumber = new AtomicInteger(1);
					public Thread newThread(Runnable r) {
						String name = "Client.Worker" + threadNumber.getAndIncrement();
						return new Thread(r, name);
					}
				});
				return result;
			}
		}));
		// With MANUAL, MINA adds no executor of its own, so the filter above supplies the worker
		// threads.
		cfg.setThreadModel(ThreadModel.MANUAL); // 没有启动自己的Thread
		ConnectFuture future=connector.connect(socketAddr,handler,cfg);
		// join blocks until the connect attempt ends, and a failed attempt becomes an IOException
		// for start to catch.
		future.join();
		if(!future.isConnected()){
			throw new IOException("连接"+socketAddr+"失败");
		}
		session=future.getSession();
		if(logFlag)
			logger.info("客户端连接已启动!");
		started=true;
	}
	public int getNumExtraConsumers() {
		return 0;
	}

	public boolean isStarted() {
		return started;
	}
	/**
	 * Defaults are set first and overridden only when the platform preference service exists.
	 * Durations are in milliseconds, and the policy is read under the parent communication
	 * qualifier.
	 */
	private void loadPreference(){
		policy="random";
		prefWorkTimeCanRetry=10*60*1000;
		prefConnectTimeout=1*60*1000;
		prefAutoDisconnectTimeout=3*60*1000;
		if(Platform.getPreferencesService()!=null){
			String qualifier="cn.com.drabevia.ab.communication.mina";
			policy=Platform.getPreferencesService().getString("cn.com.drabevia.ab.communication","connectPolicy",policy,null);
			prefWorkTimeCanRetry=Platform.getPreferencesService().getLong(qualifier,"workTimeCanRetry",prefWorkTimeCanRetry,null);
			prefConnectTimeout=Platform.getPreferencesService().getInt(qualifier,"connectTimeout",prefConnectTimeout,null);
			prefAutoDisconnectTimeout=Platform.getPreferencesService().getLong(qualifier,"prefAutoDisconnectTimeout",prefAutoDisconnectTimeout,null);
		}
		if(session!=null){
			// A live session gets its idle time recomputed here as half of the timeout, in
			// seconds.
			session.setIdleTime(IdleStatus.BOTH_IDLE, (int)prefAutoDisconnectTimeout/1000/2);
		}
	}
	/**
	 * The channel connects lazily on the first send; if no server can be reached, start throws and
	 * nothing is written.
	 */
	public void send(Properties properties,Map bytesMap) throws IOException {
		if(!started){
			start();
		}
		session.write(new ABMessage(properties,bytesMap));
	}
	public void setExceptionListener(IExceptionListener exceptionListener){
		this.exceptionListener=exceptionListener;
	}
	public void setMessageListener(IMessageListener messageListener) throws IOException{
		this.messageListener=messageListener;
	}
	/**
	 * 控制是否尝试启动
	 */
	
	public void start() throws IOException{
		synchronized (this) {
			if(started){
				return;
			}
			// The "sequence" policy sets shuffled beforehand, so the configured order is kept.
			if("sequence".equals(policy)){
				shuffled=true;
			}
			// The shuffle runs at most once per instance; Arrays.asList is backed by the array, so
			// it reorders the array itself.
			if(connectionUrls.length>1 && !shuffled){
				//如果没有启动
				List<String> connectionUrlList=Arrays.asList(connectionUrls);
				Collections.shuffle(connectionUrlList);
				connectionUrls=connectionUrlList.toArray(new String[connectionUrls.length]);
				shuffled=true;
			}
			int i=0;
			// i is incremented after every attempt, including the one that succeeds, so i-1 is the
			// index of the working URL.
			for(;!started && i<connectionUrls.length;i++){
				try {
					doStart(i);
				} catch (Exception e) {
					e.printStackTrace();
					logger.warn(e.getMessage(),e);
				}
			}
			if(this.started){
				//最后连接成功的放到数组首部，下次连接优先。i在doStart之后进行++了，所以-1就是最后成功的
				if(i>1){
					int j=i-1;
					String temp=connectionUrls[0];
					connectionUrls[0]=connectionUrls[j];
					connectionUrls[j]=temp;
				}
			}
		}
		// This check runs outside the lock, after every URL has been tried.
		if(!started){
			logger.warn("无法连接到服务器。");
			throw new IOException("无法连接到服务器。请检查：\n1、网络连接\n2、网络设置\n3、服务器是否有效");
		}
	}
	public synchronized void stop(){
		session.close();
		started=false;
	}
	
	
	public SocketAddress getLocalAddress() {
		if(session!=null){
			return session.getLocalAddress();
		}
		return null;
	}
	public SocketAddress getRemoteAddress() {
		if(session!=null){
			return session.getRemoteAddress();
		}
		return null;
	}
	public int getConnections() {
		return 0;
	}
	/**
	 * The auto-disconnect timeout, in milliseconds, is used by sessionCreated, sessionIdle and
	 * loadPreference.
	 */
	private long prefAutoDisconnectTimeout;
}
