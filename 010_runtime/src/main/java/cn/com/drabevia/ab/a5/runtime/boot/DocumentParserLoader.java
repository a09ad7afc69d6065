package cn.com.drabevia.ab.a5.runtime.boot;

import cn.com.drabevia.ab.a5.runtime.annotation.parser.Parser;
import cn.com.drabevia.ab.a5.runtime.resource.IDocumentParser;
import cn.com.drabevia.ab.a5.runtime.resource.ResourceDocumentTable;
import cn.com.drabevia.ab.a5.runtime.scanner.Scanner;

import java.util.Set;
import java.util.TreeSet;

/**
 * Registers the @Parser document parsers of the given packages (those of
 * @AgreeDocumentParserScan) in a ResourceDocumentTable, each for its document class.
 */
public class DocumentParserLoader {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void registerParsers(ResourceDocumentTable rdt, String... basePackages) throws Exception {
		Set<String> classNames = new TreeSet<String>();
		for (String basePackage : basePackages) {
			Scanner.doScan(DocumentParserLoader.class, basePackage, classNames);
		}
		for (String className : classNames) {
			Class<?> cls = Class.forName(className, false, DocumentParserLoader.class.getClassLoader());
			Parser parser = cls.getAnnotation(Parser.class);
			if (parser != null && IDocumentParser.class.isAssignableFrom(cls)) {
				rdt.registerParser((Class) parser.documentClass(), (IDocumentParser) cls.newInstance());
			}
		}
	}
}
