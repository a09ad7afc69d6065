/*
 * Creates channels for the communication layer: a server channel for VM connections, otherwise a
 * client channel over the given URLs. The constructor routes MINA's uncaught exceptions to the
 * log. Each channel creation first swaps InetAddress's static name service for a dynamic proxy. In
 * that proxy, reverse lookups return the dotted address itself, and every other call is forwarded
 * to the service that was there before.
 */
package cn.com.drabevia.ab.communication.mina;

import cn.com.drabevia.ab.communication.IMQChannel;
import cn.com.drabevia.ab.communication.IMQChannelFactory;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.InetAddress;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.mina.common.ExceptionMonitor;

public class MinaMQChannelFactory implements IMQChannelFactory {
	private static final Log logger=LogFactory.getLog(MinaMQChannelFactory.class);
	public MinaMQChannelFactory(){
		ExceptionMonitor.setInstance(new ExceptionMonitor(){
			public void exceptionCaught(Throwable cause) {
				logger.error(cause.getMessage(),cause);
			}
		});
	}
	public IMQChannel createMQChannel(String connectionUser,String connectionPassword,String[] connectionUrls,boolean isVmConnection) {
		try {
			// If the swap fails, it is only logged, and the channel is still created.
			replaceInetAddressNameService();
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
		if(isVmConnection){
			return new MinaServerMQChannel();
		}else{
			return new MinaClientMQChannel(connectionUrls);
		}
	}
	private static void replaceInetAddressNameService() throws Exception{
		Field field=InetAddress.class.getDeclaredField("nameService");
		field.setAccessible(true);
		// JDK自带的NameService接口（JDK 8的sun.net.spi.nameservice已不存在），按字段类型取得
		final Object service=field.get(InetAddress.class);
		Object newService=Proxy.newProxyInstance(field.getType().getClassLoader(), new Class[]{field.getType()}, new InvocationHandler(){
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				String methodName=method.getName();
				switch(methodName){
				case "getHostByAddr": {
					// 反向解析时直接返回点分十进制地址
					byte[] bi=(byte[])args[0];
					StringBuffer sb=new StringBuffer();
					for (int i = 0; i < bi.length; i++) {
						sb.append(bi[i]&0xff);
						sb.append('.');
					}
					sb.setLength(sb.length()-1);
					return sb.toString();
				}
				default:{
					try {
						// The interface's methods need setAccessible before they can be invoked
						// reflectively.
						method.setAccessible(true); // JDK 9起NameService是java.net的非公开接口
						return method.invoke(service, args);
					} catch (Throwable t) {
						throw unwrapThrowable(t);
					}
				}
				}
			}
			// Reflection wrappers are peeled off in a loop, so callers see the original exception,
			// such as UnknownHostException.
			private Throwable unwrapThrowable(Throwable t) {
				Throwable t2=t;
				while(true){
					if(t2 instanceof InvocationTargetException){
						t2=((InvocationTargetException) t2).getTargetException();
						continue;
					}
					if(t2 instanceof UndeclaredThrowableException){
						t2=((UndeclaredThrowableException)t2).getUndeclaredThrowable();
						continue;
					}
					return t2;
				}
			}
		});
		field.set(InetAddress.class, newService);
	}
}
