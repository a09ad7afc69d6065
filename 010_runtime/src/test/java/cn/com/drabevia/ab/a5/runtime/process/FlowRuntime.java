package cn.com.drabevia.ab.a5.runtime.process;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.AgreeLogicletScan;
import cn.com.drabevia.ab.a5.runtime.annotation.parser.AgreeDocumentParserScan;
import cn.com.drabevia.ab.a5.runtime.annotation.process.AgreeProcessDefinitionAdapterScan;
import cn.com.drabevia.ab.a5.runtime.boot.RuntimeInitializer;

import java.io.File;

/**
 * The flow engine of the tests' workspace, with the test logiclets: the start runs the
 * initializer from its main method, where the parsers find their scans.
 */
@AgreeLogicletScan(basePackages = "cn.com.drabevia.ab.a5.runtime.process.testlogiclets")
@AgreeDocumentParserScan(basePackages = "cn.com.drabevia.ab.a5.runtime.parser")
@AgreeProcessDefinitionAdapterScan(basePackages = "cn.com.drabevia.ab.a5.runtime.process")
public class FlowRuntime {

	public static void main(String[] args) throws Exception {
		RuntimeInitializer.init(FlowRuntime.class, new File(FlowRuntime.class.getResource("/workspace").toURI()));
	}
}
