package cn.com.drabevia.ab.a5.runtime.boot;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.AgreeLogicletScan;
import cn.com.drabevia.ab.a5.runtime.annotation.parser.AgreeDocumentParserScan;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.csp.CloudServicePublishDomain;
import cn.com.drabevia.ab.a5.runtime.engine.expression.DefaultExpressionEngine;
import cn.com.drabevia.ab.a5.runtime.engine.expression.IExpressionEngine;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.LogicletRegistry;
import cn.com.drabevia.ab.a5.runtime.resource.ResourceDocumentTable;
import cn.com.drabevia.ab.a5.runtime.scanner.Scanner;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;

import java.io.File;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * At start, puts into the base Context what the runtime's callers look up there: the
 * LogicletRegistry loaded from the start class's @AgreeLogicletScan packages, the
 * ResourceDocumentTable of the workspace (the application's ResourceDocumentTable bean when it has
 * one, else one with the parsers of its @AgreeDocumentParserScan packages), a default
 * IExpressionEngine and the CloudServicePublishDomain of the published APIs.
 */
@Component
@Order(Ordered.HIGHEST_PRECEDENCE)
public class RuntimeInitializer implements ApplicationRunner {

	private final ObjectProvider<ResourceDocumentTable> documentTableBean;

	public RuntimeInitializer(ObjectProvider<ResourceDocumentTable> documentTableBean) {
		this.documentTableBean = documentTableBean;
	}

	@Override
	public void run(ApplicationArguments args) throws Exception {
		ResourceDocumentTable rdt = documentTableBean.getIfAvailable();
		if (rdt == null) {
			init(Scanner.deduceMainApplicationClass(), CommonUtils.getWorkspaceDir());
		} else {
			// the application's own table (its parsers already registered) is the one shared
			init(Scanner.deduceMainApplicationClass(), rdt);
		}
	}

	public static void init(Class<?> mainClass, File workspaceDir) throws Exception {
		ResourceDocumentTable rdt = new ResourceDocumentTable(workspaceDir);
		AgreeDocumentParserScan parserScan = mainClass == null ? null : mainClass.getAnnotation(AgreeDocumentParserScan.class);
		if (parserScan != null) {
			DocumentParserLoader.registerParsers(rdt, parserScan.basePackages());
		}
		init(mainClass, rdt);
	}

	private static void init(Class<?> mainClass, ResourceDocumentTable rdt) throws Exception {
		Context base = Context.getBase();

		LogicletRegistry registry = new LogicletRegistry();
		AgreeLogicletScan logicletScan = mainClass == null ? null : mainClass.getAnnotation(AgreeLogicletScan.class);
		if (logicletScan != null) {
			new ScanLogicletLoader(logicletScan.basePackages()).loadLogiclet(registry);
		}
		base.set(LogicletRegistry.class, registry);

		base.set(IExpressionEngine.class, new DefaultExpressionEngine());

		base.set(ResourceDocumentTable.class, rdt);

		base.set(CloudServicePublishDomain.class, CloudServicePublishDomain.getInstance());
	}
}
