package cn.com.drabevia.ab.a5.runtime.resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The parsed documents of a workspace. A document is named by its path in the workspace
 * ("/module/trade/x.csd"); it is read from the workspace directory by the parser registered for
 * the wanted document class, and kept.
 */
public class ResourceDocumentTable {

	private final File workspaceDir;
	private final Map<Class<?>, IDocumentParser<?>> parsers = new ConcurrentHashMap<Class<?>, IDocumentParser<?>>();
	private final Map<String, Object> documents = new ConcurrentHashMap<String, Object>();

	public ResourceDocumentTable(File workspaceDir) {
		this.workspaceDir = workspaceDir;
	}

	public File getWorkspaceDir() {
		return workspaceDir;
	}

	public <T> void registerParser(Class<T> documentClass, IDocumentParser<? extends T> parser) {
		parsers.put(documentClass, parser);
	}

	/**
	 * The document at path as documentClass, parsed on first use. Throws IOException when no
	 * parser is registered for the class, the file is missing or parsing fails.
	 */
	public <T> T getDocument(String path, Class<T> documentClass) throws IOException {
		String key = documentClass.getName() + ":" + path;
		Object document = documents.get(key);
		if (document == null) {
			IDocumentParser<?> parser = parsers.get(documentClass);
			if (parser == null)
				throw new IOException("No parser for " + documentClass.getName());
			File file = new File(workspaceDir, path);
			if (!file.isFile())
				throw new FileNotFoundException(file.getPath());
			try (InputStream in = new FileInputStream(file)) {
				document = parser.parse(path, in);
			}
			if (document == null)
				throw new IOException("Parser gave no document for " + path);
			documents.put(key, document);
		}
		return documentClass.cast(document);
	}
}
