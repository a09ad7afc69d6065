package cn.com.drabevia.ab.resource.server.dictionary;

import cn.com.drabevia.ab.resource.dictionary.DictionaryManager;

/**
 * Brings the local data dictionary up to date with the projects' dictionary jars.
 */
public class DictionaryUpdateServer {

	private static final DictionaryUpdateServer instance = new DictionaryUpdateServer();

	public static DictionaryUpdateServer getInstance() {
		return instance;
	}

	private DictionaryUpdateServer() {
	}

	/**
	 * Reloads the dictionary when a project's dictionary jar was added, changed or removed.
	 *
	 * @return true when the dictionary was reloaded
	 */
	public boolean checkDictionaryUpateState() {
		return DictionaryManager.getInstance().update();
	}
}
