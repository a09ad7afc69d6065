/*
 * Runs a debug event channel for one debug target. call() opens an EventQueue and sends "created"
 * events for the threads of the first matching session. It then starts a timer that sends
 * "issueHangon" until the session has been idle too long, when it sends "destoryedSession". Events
 * arrive as commands from SendEventLogiclet, and each one triggers tryToPush. tryToPush runs one
 * round at a time through the queue's busy mark: performRound drains the queue, and
 * sendIssueRequest hands each command to the context's ICommandExecutor. The flags isTeminated and
 * isCloseTimer are shared by the timer, the rounds and dispose.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.debug;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.config.ApplicationContextProvider;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.debug.ContextRegistry;
import cn.com.drabevia.ab.a5.runtime.debug.ContextRegistryEvent;
import cn.com.drabevia.ab.a5.runtime.debug.IContextRegistryListener;
import cn.com.drabevia.ab.a5.runtime.engine.debug.CacheEvent;
import cn.com.drabevia.ab.a5.runtime.engine.debug.EventQueue;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.LogicletRegistry;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstance;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstanceThread;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.realm.StableTimer;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.ICommandExecutor;
import cn.com.drabevia.ab.a5.runtime.trade.TimeoutConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.core.env.Environment;

/**
 * 
 * @Description: 启动AB事件通道技术组件
 */
@Deprecated
@Logiclet( //
	caption = "事件通道技术组件", //
	group = "调试类技术组件", //
	name = "EventChannelLogiclet", //
	level = Level.INNER, //
	inArgs = {  }, //
	outArgs = {  }, //
	out = {  } //
)

public class EventChannelLogiclet implements ILogiclet {
	
	// Registry name used to look up the logiclet that turns an event map into a command on this
	// channel.
	public static final String SEND_EVENT_LOGICLET = "SendEventLogiclet";
	
	// Stays null until call() runs; SendEventLogiclet reads it through getEventChannel and drops
	// its event while it is null.
	private EventQueue eventChannel = null;
	
	/**
	 * 事件监视间隔
	 */
	private long timeInterval;
	
	/**
	 * 事件监视session开始时间
	 */
	private long start;
	
	/**
	 * 调试会话保持时间
	 */
	private long sessionAlreadyKeepTime;
	
	/**
	 * 调试会话最大超时时间
	 */
	private long sessionKeepTime;
	
	private boolean isTeminated = false;
	
	/**
	 * 关闭计时器标记
	 */
	private boolean isCloseTimer = false;
	
	// Fallback timer interval, used when the interval computed in init or initCSD is zero or
	// negative.
	private static final long timeout = 30 * 1000L;
	
	/**
	 * 远程调试对象
	 */
	private String debugTarget = null;
	
	/**
	 * 缓存最后一次的事件对象
	 */
	private CacheEvent cacheEvent = null;
	
	private Context context = null;
	
	private ApplicationContext applicationContext;
	
	private static final Log logger = LogFactory.getLog(EventChannelLogiclet.class);
	
	
	@Override
	public void call(Map<String, Object> inArgMap, final Callback<ProcessResult> callback) {
		ApplicationContext applicationContext = ApplicationContextProvider.getApplicationContext();
		this.applicationContext = applicationContext;

		// Only the first non-null debugTarget is kept; later calls reuse it until dispose sets it
		// back to null.
		if (null == debugTarget && null != inArgMap.get("debugTarget")) {
			debugTarget = (String) inArgMap.get("debugTarget");
		}

		// Only the exact String "true" selects the CSD setup; any other value, a Boolean included,
		// goes to init().
		if ("true".equals(inArgMap.get("csd"))) {
			initCSD();
		} else {
			init();
		}

		final LogicRealmTask mainTask = LogicRealmTask.getCurrent();
		// The queue is built with this callback, so each call it makes starts a push attempt on
		// the main task.
		Callback<EventQueue> back = new Callback<EventQueue>(callback) {
			public void call(EventQueue channel) {
				tryToPush(mainTask, channel);
			}
		};
		eventChannel = new EventQueue(back, mainTask);
		
		// The sub task's runnable suspends the main task.
		LogicRealmTask subTask = mainTask.startSub(new Runnable() {
			public void run() {
				mainTask.suspend();
			}
		});
		
		Set<String> set = ContextRegistry.getInstance().getSet();
		if (null != set && !set.isEmpty()) {
			//为首个匹配会话的所有线程发送created事件
			traver:
			for (String sourceOid : set) {
				// Only the first registry key that contains debugTarget is used; the labelled
				// break skips the rest.
				if (sourceOid.contains(debugTarget)) {
					Context sessionContext = ContextRegistry.getInstance().get(sourceOid);
					Set<Context> childrenSubSessionContext = sessionContext.getChildren();
					for (Context subSessionContext : childrenSubSessionContext) {
						final ProcessInstance pi = subSessionContext.getLocal(ProcessInstance.class);
						List<ProcessInstanceThread> pitList = pi.listThreads();
						for (ProcessInstanceThread pit : pitList) {
							final Map<String, Object> map = new HashMap<String, Object>();
							map.put("eventName", "created");
							map.put("threadName", pi.getSimpleName() + pit.hashCode() + "[PIT" + pit.getId() + "]");
							// Each send is hooked onto the task returned by the previous hook, so
							// the "created" events go out in thread-list order.
							subTask = subTask.hook(new Runnable() {
								public void run() {
									ILogiclet logiclet = Context.getCurrent().get(LogicletRegistry.class).getInstance(SEND_EVENT_LOGICLET);
									logiclet.call(map, null);
								}
							});
						}
					}
					break traver;
				}
			}
		}

		// Heartbeat timer that re-arms itself after each "issueHangon". performRound moves start
		// forward on any other command. With sessionKeepTime 300000, a session with no such
		// command for 300000 ms gets "destoryedSession" and the timer stops. In CSD mode
		// isCloseTimer is already true, so the first firing returns without re-arming.
		StableTimer.INSTANCE.timerRun(timeInterval, new Runnable() {
			public void run() {
				final ILogiclet logiclet = Context.getCurrent().get(LogicletRegistry.class).getInstance(SEND_EVENT_LOGICLET);
				final Map<String, Object> map = new HashMap<String, Object>();
				if (isCloseTimer) {
					return;
				}
				sessionAlreadyKeepTime = System.currentTimeMillis() - start;
				if (sessionAlreadyKeepTime >= sessionKeepTime) {
					isTeminated = true;
					map.put("eventName", "destoryedSession");
					logiclet.call(map, null);
					return;
				}
				map.put("eventName", "issueHangon");
				logiclet.call(map, null);
				StableTimer.INSTANCE.timerRun(timeInterval, this);
			}
		});

		logger.info("AB事件通道的打开...");
	}

	private void init() {
		cacheEvent = new CacheEvent();
		start = System.currentTimeMillis();

		// Defaults, replaced by the Environment properties below when a Spring context is present.
		long cleanSessionContext = 10 * 60 * 60L;//调试token清理时间
		sessionKeepTime = 5 * 60 * 1000L;//最大超时时间
		if (applicationContext != null) {
			Environment environment = applicationContext.getEnvironment();

			//获取调试token清理时长配置
			cleanSessionContext = environment.getProperty("agree.runtime.debug.cleanSessionContext", Long.class, 10 * 60 * 60L);
			//获取调试会话保持时长配置
			sessionKeepTime = environment.getProperty("agree.runtime.debug.keepDebugSessionActive", Long.class, 5 * 60 * 1000L);
		}

		long issueTimeout = TimeoutConfig.issueTimeout;
		// The interval is half the smaller of the two timeouts. For example, if issueTimeout were
		// 60000, then 60000 > 36000 and the interval is 18000; if it were 20000, the interval is
		// 10000.
		timeInterval = issueTimeout > cleanSessionContext ? cleanSessionContext / 2 : issueTimeout / 2;
		timeInterval = timeInterval > 0 ? timeInterval : timeout;

		isCloseTimer = false;
		isTeminated = false;
		Set<String> set = ContextRegistry.getInstance().getSet();

		// A session that is already registered is marked for debugging at once, and no listener is
		// added.
		if (null != set && !set.isEmpty()) {
			for (String sourceOid : set) {
				if (sourceOid.contains(debugTarget)) {
					context = ContextRegistry.getInstance().get(sourceOid);
					context.set("debugMode", true);
					return;
				}
			}
		}

		// No matching session yet, so mark the first one registered later whose key contains
		// debugTarget.
		ContextRegistry.getInstance().addContextRegistryListener(new IContextRegistryListener() {

			@Override
			public void handleContextRegistry(ContextRegistryEvent event) {
				String key = event.getKey();
				if (key.contains(debugTarget)) {
					context = event.getContext();
					context.set("debugMode", true);
				}
			}

		});
	}

	private void initCSD() {
		cacheEvent = new CacheEvent();
		start = System.currentTimeMillis();

		long cleanSessionContext = 10 * 60 * 60L;// 调试token清理时间
		sessionKeepTime = 5 * 60 * 1000L;// 最大超时时间
		if (applicationContext != null) {
			Environment environment = applicationContext.getEnvironment();

			// 获取调试token清理时长配置
			cleanSessionContext = environment.getProperty("agree.runtime.debug.cleanSessionContext", Long.class, 10 * 60 * 60L);
			// 获取调试会话保持时长配置
			sessionKeepTime = environment.getProperty("agree.runtime.debug.keepDebugSessionActive", Long.class, 5 * 60 * 1000L);
		}

		long issueTimeout = TimeoutConfig.issueTimeout;
		timeInterval = issueTimeout > cleanSessionContext ? cleanSessionContext / 2 : issueTimeout / 2;
		timeInterval = timeInterval > 0 ? timeInterval : timeout;

		// In CSD mode the heartbeat timer is disabled from the start.
		isCloseTimer = true;
		isTeminated = false;
		Set<String> set = ContextRegistry.getInstance().getSet();

		// Unlike init(), the registry set is iterated without a null check.
		for (String sourceOid : set) {
			if (sourceOid.contains(debugTarget)) {
				context = ContextRegistry.getInstance().get(sourceOid);
				context.set("debugMode", true);
				return;
			}
		}

		// Falls back to a child of the base context named debugTarget. If none exists, one is
		// created and registered under that key, and only in that case is the listener added.
		if (Context.getBase().getChild(debugTarget) != null) {
			context = Context.getBase().getChild(debugTarget);
			context.set("debugMode", true);
			return;
		} else {
			context = Context.getBase().createChild(debugTarget);
			context.set("debugMode", true);
			ContextRegistry.getInstance().registry(debugTarget, context);
			ContextRegistry.getInstance().addSessionKey(debugTarget);
		}

		ContextRegistry.getInstance().addContextRegistryListener(new IContextRegistryListener() {

			@Override
			public void handleContextRegistry(ContextRegistryEvent event) {
				String key = event.getKey();
				if (key.contains(debugTarget)) {
					context = event.getContext();
					context.set("debugMode", true);
				}
			}

		});

	}

	private void tryToPush(final LogicRealmTask mainTask, EventQueue channel) {
		// A round is already running; it re-checks the queue when it finishes, so this call can
		// return.
		if (!eventChannel.markBusy()) {// 如果当前通道当前正忙，脱离调用
			return;
		}
		// Runnable given to the round's sub task. Once the session is terminated it ends the main
		// task, stops the timer and disposes. Otherwise it clears the busy mark and starts another
		// round if commands arrived meanwhile.
		final LogicRealmTask roundTask = LogicRealmTask.getCurrent().startSub(new Runnable() {
			public void run() {
				if (isTeminated) {
					mainTask.end();
					isCloseTimer = true;
					dispose();
					return;
				}
				eventChannel.markIdle();// 否则标示成空闲，并且尝试递归。
				if (!eventChannel.isEmpty()) {
					tryToPush(mainTask, eventChannel);
				}
			}
		});
		// performRound is hooked before roundTask.end(), so the drain is queued inside the round.
		roundTask.hook(new Runnable() {
			public void run() {
				performRound(eventChannel);
			}
		});
		roundTask.end();
	}

	private void performRound(EventQueue channel) {
		LogicRealmTask pushCusor = LogicRealmTask.getCurrent();
		Command command = null;
		while ((command = channel.getCommand()) != null) {
			final Command cursorCommand = command;
			// Any command other than the heartbeat or session-end events counts as activity and
			// restarts the keep-alive clock.
			if (!isTeminated && !"issueHangon".equals(cursorCommand.getName()) && !"issueHangon".equals(command.getName())
					&& !"destoryedSession".equals(command.getName())) {
				start = System.currentTimeMillis();
			}
			// 断开连接时，脱离后续操作
			if ("disconnect".equals(cursorCommand.getName())) {
				isTeminated = true;
				return;
			}
			// Chaining on the returned task keeps the commands in queue order.
			pushCusor = pushCusor.hook(new Runnable() {
				public void run() {
					sendIssueRequest(cursorCommand);
				}
			});

		}
	}

	private void sendIssueRequest(Command command) {
		String eventName = command.getName();
		// The parameters of the latest "suspended" event are kept in cacheEvent.
		if("suspended".equals(eventName)) {
			cacheEvent.setMap(command.getParameterMap());
		}
		logger.info("ABS发送事件:"+eventName);
		ICommandExecutor executor = Context.getCurrent().get(ICommandExecutor.class);
		executor.execute(command, Callback.DEFAULT);
	}
	
	
	public EventQueue getEventChannel() {
		return eventChannel;
	}
	
	// Resets the per-session state so that the next call() takes debugTarget from its arguments
	// again. It also empties the ContextRegistry and removes the debugMode mark from the debugged
	// context.
	private void dispose() {
		debugTarget = null;
		isTeminated = false;
		ContextRegistry.getInstance().clear();
		sessionAlreadyKeepTime = 0;
		cacheEvent = null;
		if(context != null) {
			context.remove("debugMode");
		}
	}

	public CacheEvent getCacheEvent() {
		return cacheEvent;
	}

	public void setCacheEvent(CacheEvent cacheEvent) {
		this.cacheEvent = cacheEvent;
	}
}
