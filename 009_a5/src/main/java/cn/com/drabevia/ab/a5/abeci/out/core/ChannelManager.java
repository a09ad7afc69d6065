/*
 * Manages outbound channels, each pairing one adaptor instance with its own thread pool. The
 * constructor scans a fixed package for classes annotated with OutAdaptor, reads
 * ChannelOutProperties, and loads more annotated classes from the workspace bank project's output
 * directory through a URLClassLoader. refreshChannel then builds each configured channel's adaptor
 * and pool. exchange runs a request on the channel's pool and blocks for the reply. An
 * EciRegisterEvent on the event bus reloads the bank adaptors and rebuilds every channel.
 * Exceptions in the constructor are logged, so the singleton can exist with later steps not done.
 */
package cn.com.drabevia.ab.a5.abeci.out.core;

import cn.com.drabevia.ab.a5.abeci.base.AnalyzerManager;
import cn.com.drabevia.ab.a5.abeci.bean.ChannelBean;
import cn.com.drabevia.ab.a5.abeci.config.auto.ChannelOutProperties;
import cn.com.drabevia.ab.a5.runtime.config.ApplicationContextProvider;
import cn.com.drabevia.ab.a5.runtime.eci.AbstractOutAdaptor;
import cn.com.drabevia.ab.a5.runtime.eci.OutAdaptor;
import cn.com.drabevia.ab.a5.runtime.scanner.Scanner;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;
import cn.com.drabevia.ab.a5.runtime.utils.ExecutorFactory;
import cn.com.drabevia.ab.a5.runtime.utils.event.AgreeEventBus;
import cn.com.drabevia.ab.a5.runtime.utils.event.EciRegisterEvent;

import com.google.common.eventbus.Subscribe;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ChannelManager {
	private static final Log logger = LogFactory.getLog(ChannelManager.class);
	private final static String outAdaptorPackName = "cn.com.drabevia.ab.a5.abeci.out.adaptor";// 扫描适配器的包名
	/**
	 * Keyed by channel name, with one shared adaptor per channel; refreshChannel replaces all
	 * entries.
	 */
	private Map<String, AbstractOutAdaptor> adaptors = new ConcurrentHashMap<>();
	/**
	 * Keyed by the same channel names as adaptors, so a channel's pool and adaptor are closed and
	 * rebuilt together.
	 */
	private Map<String, ThreadPoolExecutor> executors = new ConcurrentHashMap<>();
	/**
	 * Only its read lock is taken, inside getOutAdaptor.
	 */
	private ReadWriteLock rwLock = new ReentrantReadWriteLock();
	/**
	 * Maps the OutAdaptor annotation name to a class found by the package scan; it is filled once,
	 * in the constructor.
	 */
	private Map<String, Class<?>> adaptorsCache = new HashMap<>();
	/**
	 * Consulted only after adaptorsCache misses, so a name defined in both resolves to the
	 * package-scanned class.
	 */
	private Map<String, Class<?>> bankAdaptorsCache = new HashMap<>();// 银行级

	private ChannelOutProperties channelProperties;
	/**
	 * Replaced each time loadBankOutAdaptor gets as far as building the bank output URL.
	 */
	private ClassLoader classLoader;

	/**
	 * 在遇到一个static标记的类/接口的时候，JVM会自动去 寻找之前有没有初始化过这个类/接口。如果没有初始化过，就会去初始化这个类/接口。JVM的实现类型是这样一回事。
	 * 但是单例模式的实现是通过调用getInstance()方法，也就说，如果单例模式没有调用getInstance()方法的话，
	 * 单例的类是不会实例化的。走到getInstance()方法，说明单例的类/接口链的资源库，已经准备齐全了。
	 */
	public static class ChannelManagerInstance {
		/**
		 * Built when the holder class is initialized, which the first getDefault call triggers;
		 * the constructor logs its own exceptions rather than throwing them.
		 */
		private static final ChannelManager instance = new ChannelManager();
	}

	public static ChannelManager getDefault() {
		return ChannelManagerInstance.instance;
	}

	private ChannelManager() {
		try {
			// Built-in adaptors are registered before the properties are read; channelProperties
			// must be set before refreshChannel iterates the channels.
			loadOutAdaptor(); // 加载出口适配器
			channelProperties = ApplicationContextProvider.getBean(ChannelOutProperties.class);
			loadBankOutAdaptor();
			refreshChannel();
			// Registered last, so onEciEvent cannot run before the first channel build has been
			// attempted.
			AgreeEventBus.getDefault().register(this);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	// 初始化出口
	public void refreshChannel() throws Exception {
		logger.debug("刷新渠道 ..");
		// Every existing adaptor is closed and its pool shut down before both maps are cleared;
		// shutdown lets queued tasks finish but rejects new ones. Between the clear and the new
		// puts, exchange finds no executor and throws IllegalStateException.
		if (!adaptors.isEmpty()) {
			adaptors.forEach((key, adaptor) -> {
				if (adaptor != null) {
					adaptor.close();
				}
				ThreadPoolExecutor executor = executors.get(key);
				if (executor != null) {
					executor.shutdown();
				}
			});
			adaptors.clear();
			executors.clear();
		}
		for (ChannelBean beanConfig : channelProperties.getChannels()) {
			Map<String, String> config = beanConfig.getConfig();
			String type = beanConfig.getType();
			String channelName = beanConfig.getName();
			// An unknown adaptor type is only logged inside doInitOutAdaptor, yet the pool below
			// is still created, so exchange on that channel finds no adaptor and ends in the
			// generic communication failure.
			this.doInitOutAdaptor(channelName, type, config);
			this.executors.put(channelName, ExecutorFactory.create(beanConfig.getCoreThread(), beanConfig.getMaxThread(), "eci-" + channelName, beanConfig.getQueueCapacity()));
		}
	}

	private void loadOutAdaptor() {
		Set<String> adapterSet = new HashSet<String>();
		// AnalyzerManager serves only as the anchor class for the scan; Class.forName below also
		// initializes each scanned class, and classes that cannot be found are logged and skipped.
		Scanner.doScan(AnalyzerManager.class, outAdaptorPackName, adapterSet);
		for (String path : adapterSet) {
			try {
				Class<?> clazz = Class.forName(path);
				OutAdaptor adaptor = clazz.getAnnotation(OutAdaptor.class);
				if (adaptor != null) {
					adaptorsCache.put(adaptor.name(), clazz);
				}
			} catch (ClassNotFoundException e) {
				logger.error("Adaptor not found, Adaptor=" + path, e);
			}
		}
	}

	/**
	 * getOutAdaptor signals an unknown type with NullPointerException, which is caught and logged
	 * here. Instantiation errors propagate out of refreshChannel and stop the remaining channels
	 * from being built. A repeated channel name replaces the earlier adaptor.
	 */
	private void doInitOutAdaptor(String channelName, String type, Map<String, String> config) throws Exception {
		try {
			AbstractOutAdaptor adaptor = this.getOutAdaptor(type);
			adaptor.setConfigMap(config);
			adaptor.setType(type);
			adaptors.put(channelName, adaptor);
		} catch (NullPointerException e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Returns a new instance on each call, so channels sharing a type still get separate adaptors;
	 * the class needs an accessible no-argument constructor for newInstance.
	 */
	private AbstractOutAdaptor getOutAdaptor(String adapterName) throws InstantiationException, IllegalAccessException {
		rwLock.readLock().lock();
		try {
			Class<?> ele = adaptorsCache.get(adapterName);
			if (ele == null) {
				ele = bankAdaptorsCache.get(adapterName);
				if (ele == null) {
					throw new NullPointerException("适配器不存在：" + adapterName);
				}
			}
			Object adapter = ele.newInstance();
			if (!(adapter instanceof AbstractOutAdaptor)) {
				throw new RuntimeException(String.format("适配器: %s 实例化失败", adapterName));
			}
			return (AbstractOutAdaptor) adapter;
		} finally {
			rwLock.readLock().unlock();
		}
	}

	public byte[] exchange(String channelName, byte[] sendData) throws Exception {
		// Delegates to the private overload, which picks the adaptor and pool by channel name
		// alone.
		return this.exchange(channelName, null, null, sendData);
	}

	/* 集中式adaptor管理 */
	private byte[] exchange(String channelName, String type, Map<String, String> config, byte[] sendData) throws Exception {
		// 在渠道对应的线程池中执行，同一渠道的请求共用一个adaptor
		ThreadPoolExecutor executor = this.executors.get(channelName);// 取线程池
		// Only names that refreshChannel created a pool for are accepted.
		if (executor == null) {
			throw new IllegalStateException(String.format("非法的渠道%s请求，请检查配置。", channelName));
		}
		// Runs on the channel's own pool, so the pool bounds concurrent calls per channel; an
		// exception from execute is logged and turned into null.
		CompletableFuture<byte[]> future = CompletableFuture.supplyAsync(() -> {
			try {
				AbstractOutAdaptor adaptor = adaptors.get(channelName);
				return adaptor.execute(adaptor.getConfigMap(), sendData);
			} catch (Exception e) {
				logger.error(String.format("eci has a problem, channelName = %s, exception = %s", channelName, e.getMessage()), e);
				return null;
			}
		}, executor).exceptionally(t -> {
			logger.error(String.format("eci has a problem, channelName = %s, exception = %s", channelName, t.getMessage()), t);
			return null;
		});
		// Blocks the calling thread with no timeout until the adaptor finishes.
		byte[] result = future.get();
		// A null result means the task failed or the adaptor returned null; both cases surface as
		// this RuntimeException.
		if (result == null) {
			throw new RuntimeException("Eci communication failed, please check eci log(or error log)");
		}
		return result;
	}

	@Subscribe
	private void onEciEvent(EciRegisterEvent event) {
		// Clearing first means bank adaptors removed from disk disappear even if the reload
		// returns early. The refresh then rebuilds every channel, built-in ones included.
		bankAdaptorsCache.clear();
		this.loadBankOutAdaptor();
		try {
			this.refreshChannel();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	// 加载银行
	private void loadBankOutAdaptor() {
		try {
			// 确定workspace下的工程
			File workspace = new File(CommonUtils.getResourcePath("/workspace"));
			// Each missing prerequisite logs a warning and returns, leaving bankAdaptorsCache
			// unchanged.
			if (!workspace.exists()) {
				logger.warn("workspace不存在");
				return;
			}

			File bank = new File(workspace, "bank");
			if (!bank.exists()) {
				logger.warn("银行级工程bank不存在");
				return;
			}

			String classpath = getClassPath(bank);
			if (CommonUtils.isEmpty(classpath)) {
				logger.warn("银行级工程classpath为空!");
				return;
			}

			// 资源路径
			String workspacePath = workspace.getAbsolutePath();
			if (!CommonUtils.isEmpty(workspacePath) && workspacePath.startsWith("/")) {
				workspacePath = workspacePath.substring(1);
			}

			URL url = new URL("file:///" + workspacePath + "/bank/" + classpath + "/");

			List<URL> urlList = new ArrayList<URL>();
			urlList.add(url);
			// Its parent is this class's loader, so bank classes can resolve runtime types such as
			// OutAdaptor.
			classLoader = new URLClassLoader(urlList.toArray(new URL[urlList.size()]), ChannelManager.class.getClassLoader());

			// Turns the URL path back into a directory for Scanner.doScanDir to collect class
			// names from.
			File banks = new File(url.getPath());

			Set<String> classNameSet = new HashSet<String>();
			Scanner.doScanDir(banks, banks, classNameSet);

			classNameSet.forEach(path -> {
				try {
					// Unlike Class.forName in loadOutAdaptor, loadClass does not initialize the
					// class.
					Class<?> clazz = classLoader.loadClass(path);
					OutAdaptor adaptor = clazz.getAnnotation(OutAdaptor.class);
					if (adaptor != null) {
						bankAdaptorsCache.put(adaptor.name(), clazz);
					}
				} catch (ClassNotFoundException e) {
					logger.error("Adaptor not found, Adaptor=" + path, e);
				}
			});
		} catch (Exception e) {
			// A failure partway leaves whatever bank entries were already added.
			logger.error("加载银行技术组件出错：" + e.getMessage(), e);
		}
	}

	// 解析项目工程.classpath文件
	private String getClassPath(File bank) throws SAXException, IOException, ParserConfigurationException {
		// Returns null when .classpath is missing or has no output entry; the caller treats that
		// as empty.
		String classPath = null;

		File file = new File(bank, ".classpath");
		if (!file.exists()) {
			logger.error("银行级工程bank不存在.classpath文件");
			return classPath;
		}

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 不解析外部实体
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setExpandEntityReferences(false);
		Document document = factory.newDocumentBuilder().parse(file);
		Element root = document.getDocumentElement();

		List<Element> elements = listChildElements(root, "classpathentry");

		// The first classpathentry whose kind is output wins; getAttribute returns an empty string
		// for a missing attribute, so equals never sees null.
		for (Element element : elements) {
			if (element.getAttribute("kind").equals("output")) {
				classPath = element.getAttribute("path");
				return classPath;
			}
		}

		logger.error("银行级工程bank的.classpath文件格式错误");
		return classPath;
	}

	// 解析元素
	private static List<Element> listChildElements(Element element, String nameFilter) {
		// Keeps direct element children whose tag equals nameFilter, or every element child when
		// nameFilter is null; text and comment nodes are skipped.
		List<Element> result = new ArrayList<Element>();
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getParentNode().equals(element) && (child instanceof Element) && (nameFilter == null || nameFilter.equals(((Element) child).getTagName()))) {
				result.add((Element) child);
			}
		}
		return result;
	}

}
