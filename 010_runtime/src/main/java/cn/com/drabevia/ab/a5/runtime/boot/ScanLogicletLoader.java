package cn.com.drabevia.ab.a5.runtime.boot;

import cn.com.drabevia.ab.a5.runtime.engine.logiclet.AbstractLogicletLoader;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.LogicletRegistry;
import cn.com.drabevia.ab.a5.runtime.model.LogicletInfo;
import cn.com.drabevia.ab.a5.runtime.scanner.Scanner;

import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Loads the @Logiclet classes of the given packages (those of @AgreeLogicletScan) into a
 * LogicletRegistry: each is registered under its annotation name, with its info.
 */
public class ScanLogicletLoader extends AbstractLogicletLoader {

	private static final Log logger = LogFactory.getLog(ScanLogicletLoader.class);

	private final String[] basePackages;

	public ScanLogicletLoader(String... basePackages) {
		this.basePackages = basePackages;
	}

	@Override
	public void loadLogiclet(LogicletRegistry logicletRegistry) throws Exception {
		Set<String> classNames = new TreeSet<String>();
		for (String basePackage : basePackages) {
			Scanner.doScan(getClass(), basePackage, classNames);
		}
		for (String className : classNames) {
			Class<?> cls;
			try {
				cls = Class.forName(className, false, getClass().getClassLoader());
			} catch (Throwable t) {
				// a class whose dependencies are not on the class path cannot be a logiclet here
				logger.warn("跳过无法加载的类: " + className + ": " + t);
				continue;
			}
			registerLogiclet(cls, logicletRegistry);
		}
	}

	@Override
	protected void register(String name, ILogiclet logiclet, LogicletInfo info, LogicletRegistry logicletRegistry) {
		// the class path's logiclets are of no workspace project: their level names their group,
		// which /getLogicletInfo lists already (it drops the project groups "platform" and "bank")
		info.setProjectName(info.getLevel());
		logicletRegistry.registerInstance(name, logiclet);
		logicletRegistry.registerInfo(info);
	}
}
