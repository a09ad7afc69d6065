/*
 * Parses process definition files by handing them to adapters chosen by file extension. On
 * construction it scans the packages named on the main application's scan annotation and collects
 * their class names into a set. It then instantiates each class carrying the adapter annotation
 * and registers it under its file extension. parse looks up the adapter for the path's extension
 * and wraps that adapter's result, together with the adapter, in a ProcessDefinition.
 */
package cn.com.drabevia.ab.a5.runtime.parser;

import cn.com.drabevia.ab.a5.runtime.annotation.parser.Parser;
import cn.com.drabevia.ab.a5.runtime.annotation.parser.ParserType;
import cn.com.drabevia.ab.a5.runtime.annotation.process.AgreeProcessDefinitionAdapterScan;
import cn.com.drabevia.ab.a5.runtime.annotation.process.ProcessDefinitionAdapter;
import cn.com.drabevia.ab.a5.runtime.engine.process.IProcessDefinitionAdapter;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessDefinition;
import cn.com.drabevia.ab.a5.runtime.resource.IDocumentParser;
import cn.com.drabevia.ab.a5.runtime.scanner.Scanner;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Parser(documentClass = ProcessDefinition.class, type = ParserType.PROCESS)
public class ProcessDefinitionParser implements IDocumentParser<ProcessDefinition> {

	private static Log logger = LogFactory.getLog(ProcessDefinitionParser.class);

	private Set<String> classNameSet = new HashSet<String>();

	private Map<String, IProcessDefinitionAdapter> adapterMap = new ConcurrentHashMap<String, IProcessDefinitionAdapter>();

	public ProcessDefinitionParser() {
	    // The scan must run first because loadProcessAdapter only iterates the class names it
	    // gathered. Any load failure is logged with its cause and rethrown as an
	    // IllegalStateException that does not carry the cause, so construction fails.
	    this.doPackageScan();
		try {
			loadProcessAdapter();
		} catch (Exception e) {
			logger.error("加载扫描流程适配器出错！", e);
			throw new IllegalStateException("加载扫描流程适配器出错！");
		}
	}

	private void loadProcessAdapter() throws Exception{
		for(String className : classNameSet) {
			Class<?> clazz = Class.forName(className);
			ProcessDefinitionAdapter processAdapter = clazz.getAnnotation(ProcessDefinitionAdapter.class) ;
			if(!CommonUtils.isEmpty(processAdapter)) {
				// newInstance needs an accessible no-argument constructor; an annotated class that
				// does not implement IProcessDefinitionAdapter is created and then dropped.
				Object instance = clazz.newInstance();
				if(instance instanceof IProcessDefinitionAdapter) {
					IProcessDefinitionAdapter adapter = (IProcessDefinitionAdapter) instance;
					// Two adapters reporting the same extension overwrite each other, and HashSet
					// iteration order decides which one stays.
					adapterMap.put(adapter.getFileExtension(), adapter);
				}
			}
		}
	}

	private void doPackageScan() {
		Class<?> mainApplication = Scanner.deduceMainApplicationClass();
		AgreeProcessDefinitionAdapterScan adapterScanAnnotation = mainApplication
				.getAnnotation(AgreeProcessDefinitionAdapterScan.class);
		// Without the annotation nothing is scanned, the map stays empty, and every parse call
		// fails with an IOException.
		if (!CommonUtils.isEmpty(adapterScanAnnotation)) {
			String[] basePackages = adapterScanAnnotation.basePackages();
			Arrays.stream(basePackages).forEach(
					(packageName) -> Scanner.doScan(this.getClass(), packageName, classNameSet));
		}
	}

	@Override
	public ProcessDefinition parse(String path, InputStream in) throws IOException {

		// "order/flow.bpmn" gives the key "bpmn"; a path with no dot is used whole as the key.
		String fileExtension = path.substring(path.lastIndexOf('.') + 1);
		IProcessDefinitionAdapter adapter = adapterMap.get(fileExtension);
		if (adapter == null) {
			throw new IOException(new StringBuilder("No Adapter For *.").append(fileExtension).toString());
		}
		try {
			Object definitionBean = adapter.parse(path, in);
			return new ProcessDefinition(adapter, definitionBean);
		} finally {
			// The stream is closed here whether the adapter returns or throws.
			in.close();
		}
	}
}
