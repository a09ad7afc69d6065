/*
 * Translates between the displayed values and the internal values of combo-box blocks, using
 * ParameterMapping objects parsed from mapping files read through the trade's resource manager.
 * Each public lookup first resolves a mapping and then delegates to it. That mapping is either the
 * default one named by a preference, or one for an absolute path or for a path relative to the
 * trade's project. Parsed mappings live in a static map shared by all trades, and files loaded by
 * path are reparsed when their modification stamp changes. The find-style methods log read
 * failures and return the input unchanged, while the item-listing methods throw IOException to the
 * caller.
 */
package cn.com.drabevia.ab.trade.core.tools;

import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.core.common.ParameterMapping;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.Platform;

public class ComboParaUtil {

	private static final Log logger = LogFactory.getLog(ComboParaUtil.class);
	
	/**
	 * Folder that the RelPath methods insert between the project name and the given file name;
	 * project p1 with file type.txt yields p1/resources/para/type.txt.
	 */
	private static final String PARA_PRO_PATH = "resources/para/";

	/**
	 * Raw map from a file path, or the special key "default", to its ParameterMapping; it is
	 * shared by every caller and nothing here removes entries, so they persist for the life of the
	 * class.
	 */
	private static Map paraContainer = new ConcurrentHashMap();

	/**
	 * Modification stamp recorded per path by getMapping after each load and compared by
	 * isFileChanged; a path with no entry counts as changed.
	 */
	private static Map<String, Long> fileTimeStampContainer = new ConcurrentHashMap();

	/**
	 * Preference key and qualifier pairs: default.paraFile under Trade.setting names the default
	 * mapping file, and debugMode under Platform switches off caching of that default.
	 */
	private static final String PARAFILE = "default.paraFile";
	private static final String TRADEQUALIFIER = "Trade.setting";
	private static final String DEBUGMODE = "debugMode";
	private static final String DEBUGQUALIFIER = "Platform";
	/**
	 * Filled by isDebug on first use and never reset, so this class does not see later changes to
	 * the debugMode preference.
	 */
	private static Boolean debugMode;

	/**
	 * 参数中如果没有输入文件名，读取默认的设置文件，默认文件名取自首选项 Trade.setting 中的 default.paraFile。
	 * 
	 * 
	 * 获取下拉框中的对应值
	 * 
	 * @param block_name
	 *            下拉框中的块名称，例如：&Btype
	 * @param key
	 *            申请块中的下拉框中的“申请值” ，如：申请值为“业务类型”，则key为“业务类型”
	 * @param trade
	 *            当前交易（前段一般写“this”）
	 * @return 下拉框中对应最终的值（申请值所对应的内部值）
	 */
	public static String find(String block_name, String key, Trade trade) {
		try {
			// A missing preference or resource surfaces as FileNotFoundException, which is an
			// IOException, so it is logged and the key itself is returned; runtime exceptions are
			// not caught and reach the caller.
			ParameterMapping mapping = getDefaultMapping(trade);
			return mapping.find(block_name, key);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			return key;
		}

	}

	/**
	 * 获取下拉框中真正的值所对应的申请值
	 * 
	 * @param block_name
	 *            下拉框中的块名称，例如：&Btype
	 * @param value
	 *            下拉框中配置的值
	 * @param trade
	 *            当前交易（前段一般写“this”）
	 * @return 申请的值
	 */
	public static String findKey(String block_name, String value, Trade trade) {
		try {
			// Reverse lookup from an internal value to its displayed key; on a read failure the
			// value comes back unchanged.
			ParameterMapping mapping = getDefaultMapping(trade);
			return mapping.findKey(block_name, value);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			return value;
		}

	}

	/**
	 * 获取下拉框中一个申请值对应的多个真正值，读取失败时返回申请值本身
	 * 
	 * @param block_name
	 * @param key
	 * @param trade
	 * @return
	 */
	public static String[] find2(String block_name, String key, Trade trade) {
		try {
			ParameterMapping mapping = getDefaultMapping(trade);
			return mapping.find2(block_name, key);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			// Both slots of the fallback array hold the key, so key A gives {A, A}.
			return new String[] { key, key };
		}

	}

	/**
	 * 获取下拉框中一个申请值对应的多个真正值，读取失败时返回申请值本身
	 * 
	 * @param block_name
	 *            下拉框中的块名称，例如：&Btype
	 * @param key
	 *            申请块中的下拉框中的“申请值” ，如：申请值为“业务类型”，则key为“业务类型”
	 * @param filename
	 *            文件的绝对路径
	 * @param trade
	 *            当前交易（前段一般写“this”）
	 * @return 下拉框中对应最终的值（申请值所对应的内部值）
	 */
	public static String[] find2AbsPath(String block_name, String key,
			String filename, Trade trade) {
		// A null filename means the default mapping; any other path goes unchanged to the resource
		// manager and is cached under that exact string.
		if (filename == null)
			return find2(block_name, key, trade);
		try {
			ParameterMapping mapping = getMapping(filename, trade);
			return mapping.find2(block_name, key);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			return new String[] { key, key };
		}

	}

	/**
	 * 获取下拉框中一个申请值对应的多个真正值，读取失败时返回申请值本身
	 * 
	 * @param block_name
	 *            下拉框中的块名称，例如：&Btype
	 * @param key
	 *            申请块中的下拉框中的“申请值” ，如：申请值为“业务类型”，则key为“业务类型”
	 * @param filename
	 *            文件在工程中相对路径（不用输入工程名称）
	 * @param trade
	 *            当前交易（前段一般写“this”）
	 * @return 下拉框中对应最终的值（申请值所对应的内部值）
	 */
	public static String[] find2RelPath(String block_name, String key,
			String filename, Trade trade) {
		// Without a file name or a trade no project path can be built, so the default mapping is
		// used. A null trade works there only once the default mapping is cached, because loading
		// it reads through the trade.
		if (filename == null || trade == null)
			return find2(block_name, key, trade);
		// The project is found from the trade's class name, so the same relative name resolves to
		// different files for trades in different projects.
		String projectContext = trade.getResourceManager().getProjectName(
				trade.getClass().getName());
		filename = projectContext + "/" + PARA_PRO_PATH + filename;
		try {
			ParameterMapping mapping = getMapping(filename, trade);
			return mapping.find2(block_name, key);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			return new String[] { key, key };
		}

	}

	/**
	 * 获取下拉框中的对应值
	 * 
	 * @param blockName
	 *            下拉框中的块名称，例如：&Btype
	 * @param key
	 *            申请块中的下拉框中的“申请值” ，如：申请值为“业务类型”，则key为“业务类型”
	 * @param filename
	 *            文件的绝对路径
	 * @param trade
	 *            当前交易（前段一般写“this”）
	 * @return 下拉框中对应最终的值（申请值所对应的内部值）
	 */
	public static String findAbsPath(String blockName, String key,
			String filename, Trade trade) {
		if (filename == null)
			return find(blockName, key, trade);
		try {
			ParameterMapping mapping = getMapping(filename, trade);
			return mapping.find(blockName, key);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			return key;
		}
	}

	/**
	 * 获取下拉框中真正的值所对应的申请值
	 * 
	 * @param blockName
	 *            下拉框中的块名称，例如：&Btype
	 * @param value
	 *            下拉框中配置的值
	 * @param filename
	 *            文件的绝对路径
	 * @param trade
	 *            当前交易（前段一般写“this”）
	 * @return 申请的值
	 */
	public static String findKeyAbsPath(String blockName, String value,
			String filename, Trade trade) {
		if (filename == null)
			return findKey(blockName, value, trade);
		try {
			ParameterMapping mapping = getMapping(filename, trade);
			return mapping.findKey(blockName, value);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			return value;
		}
	}

	/**
	 * 获取下拉框中的对应值
	 * 
	 * @param block_name
	 *            下拉框中的块名称，例如：&Btype
	 * @param key
	 *            申请块中的下拉框中的“申请值” ，如：申请值为“业务类型”，则key为“业务类型”
	 * @param filename
	 *            文件在工程中相对路径（不用输入工程名称）
	 * @param trade
	 *            当前交易（前段一般写“this”）
	 * @return 下拉框中对应最终的值（申请值所对应的内部值）
	 */
	public static String findRelPath(String block_name, String key,
			String filename, Trade trade) {
		if (filename == null || trade == null)
			return find(block_name, key, trade);
		String projectContext = trade.getResourceManager().getProjectName(
				trade.getClass().getName());
		// The prefixed path is also the cache key, so a relative and an absolute lookup of one
		// file share an entry only when the two strings match exactly.
		filename = projectContext + "/" + PARA_PRO_PATH + filename;

		try {
			ParameterMapping mapping = getMapping(filename, trade);
			return mapping.find(block_name, key);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			return key;
		}

	}

	/**
	 * 获取下拉框中真正的值所对应的申请值
	 * 
	 * @param block_name
	 *            下拉框中的块名称，例如：&Btype
	 * @param value
	 *            下拉框中配置的值
	 * @param filename
	 *            文件在工程中相对路径（不用输入工程名称）
	 * @param trade
	 *            当前交易（前段一般写“this”）
	 * @return 申请的值
	 */
	public static String findKeyRelPath(String block_name, String value,
			String filename, Trade trade) {
		if (filename == null || trade == null)
			return findKey(block_name, value, trade);
		String projectContext = trade.getResourceManager().getProjectName(
				trade.getClass().getName());
		filename = projectContext + "/" + PARA_PRO_PATH + filename;
		try {
			ParameterMapping mapping = getMapping(filename, trade);
			return mapping.findKey(block_name, value);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			return value;
		}

	}

	/**
	 * 获取下拉框中的值
	 * 
	 * @param block_name
	 *            下拉框中的块名称，例如：&Btype
	 * @param splitor
	 *            提供的分隔符
	 * @param trade
	 *            当前交易（前段一般写“this”）
	 * @return 下拉框中的值
	 */
	public static String[] getComboItems(String block_name, String splitor,
			Trade trade) throws IOException {
		// Unlike the find methods, this and the other item-listing methods let IOException reach
		// the caller instead of falling back.
		ParameterMapping mapping = getDefaultMapping(trade);
		return mapping.getComboItems(block_name, splitor);
	}

	public static String[] getComboItems(String block_name, Trade trade)
			throws IOException {
		ParameterMapping mapping = getDefaultMapping(trade);
		return mapping.getComboItems(block_name);
	}

	/**
	 * 获取下拉框中的值
	 * 
	 * @param block_name
	 *            下拉框中的块名称，例如：&Btype
	 * @param filename
	 *            配置文件绝对路径
	 * @param splitor
	 *            提供的分隔符
	 * @param trade
	 *            当前交易（前段一般写“this”）
	 * @return 下拉框中的值
	 */
	public static String[] getComboItemsAbsPath(String block_name,
			String filename, String splitor, Trade trade) throws IOException {
		if (filename == null)
			return getDefaultMapping(trade).getComboItems(block_name, splitor);
		ParameterMapping mapping = getMapping(filename, trade);
		return mapping.getComboItems(block_name, splitor);

	}

	/**
	 * Counterpart of getComboItemsAbsPath that delegates to the mapping's getComboItems2 form.
	 */
	public static String[] getComboItemsAbsPath2(String block_name,
			String filename, Trade trade) throws IOException {
		if (filename == null)
			return getDefaultMapping(trade).getComboItems2(block_name);
		ParameterMapping mapping = getMapping(filename, trade);
		return mapping.getComboItems2(block_name);

	}

	/**
	 * 获取下拉框中的值
	 * 
	 * @param block_name
	 *            下拉框中的块名称，例如：&Btype
	 * @param filename
	 *            配置文件绝对路径
	 * @param trade
	 *            当前交易（前段一般写“this”）
	 * @return 下拉框中的值
	 */
	public static String[] getComboItemsAbsPath(String block_name,
			String filename, Trade trade) throws IOException {
		if (filename == null)
			return getDefaultMapping(trade).getComboItems(block_name);
		ParameterMapping mapping = getMapping(filename, trade);
		return mapping.getComboItems(block_name);

	}

	/**
	 * 获取下拉框中的值
	 * 
	 * @param block_name
	 *            下拉框中的块名称，例如：&Btype
	 * @param filename
	 *            文件在工程中相对路径（不用输入工程名称）
	 * @param splitor
	 *            提供的分隔符
	 * @param trade
	 *            当前交易（前段一般写“this”）
	 * @return 下拉框中的值
	 */
	public static String[] getComboItemsRelPath(String block_name,
			String filename, String splitor, Trade trade) throws IOException {
		// As in find2RelPath, a null trade is acceptable here only if the default mapping is
		// already cached.
		if (filename == null || trade == null)
			return getDefaultMapping(trade).getComboItems(block_name, splitor);
		String projectContext = trade.getResourceManager().getProjectName(
				trade.getClass().getName());
		filename = projectContext + "/" + PARA_PRO_PATH + filename;
		ParameterMapping mapping = getMapping(filename, trade);
		return mapping.getComboItems(block_name, splitor);

	}

	/**
	 * 获取下拉框中的值
	 * 
	 * @param block_name
	 *            下拉框中的块名称，例如：&Btype
	 * @param filename
	 *            文件在工程中相对路径（不用输入工程名称）
	 * @param trade
	 *            当前交易（前段一般写“this”）
	 * @return 下拉框中的值
	 */
	public static String[] getComboItemsRelPath(String block_name,
			String filename, Trade trade) throws IOException {
		if (filename == null || trade == null)
			return getDefaultMapping(trade).getComboItems(block_name);
		String projectContext = trade.getResourceManager().getProjectName(
				trade.getClass().getName());
		filename = projectContext + "/" + PARA_PRO_PATH + filename;
		ParameterMapping mapping = getMapping(filename, trade);
		return mapping.getComboItems(block_name);

	}

	/**
	 * Returns the mapping named by the default.paraFile preference. It is loaded through the
	 * trade's resource manager on the first call and served from the "default" entry afterwards.
	 */
	private static ParameterMapping getDefaultMapping(Trade trade)
			throws IOException {

		// The test is on the "default" key alone and no stamp is checked, so once cached the
		// default mapping is not reparsed even if its file changes.
		if (!paraContainer.containsKey("default")) {
			// Because the default passed here is null, an unset preference gives null and leads to
			// the FileNotFoundException below.
			String defaultFile = Platform.getPreferencesService().getString(
					TRADEQUALIFIER, PARAFILE, null, null);
			if (defaultFile == null)
				throw new FileNotFoundException("0025 没有设置默认的映射文件，请与管理员联系");
			InputStream defaultFileStream = trade.getResourceManager()
					.getResourceStream(defaultFile);
			if (defaultFileStream == null)
				throw new FileNotFoundException("0025 没有找到默认的映射文件，请与管理员联系");
			ParameterMapping defaultMapping = new ParameterMapping(
					defaultFileStream);
			// 调试模式下不缓存默认映射，每次重新读取
			if (!isDebug()) {
				paraContainer.put("default", defaultMapping);
				// This also puts the path in the container, but no stamp is recorded here, so a
				// later getMapping on that path still reloads it once.
				paraContainer.put(defaultFile, defaultMapping);
			}
			return defaultMapping;
		} else
			return (ParameterMapping) paraContainer.get("default");
	}

	/**
	 * 获取某个下拉框下的值（键值对，例如：&ABM）
	 * 
	 * @param block_name
	 *            下拉框中的块名称，例如：&Btype
	 * @param trade
	 *            当前交易（前段一般写“this”）
	 * @return 所有的值（注意是所有的键值对，并且是在当前工程中指定下拉框下的所有的键值对）
	 */
	public static String[] getItems(String block_name, Trade trade)
			throws IOException {
		ParameterMapping mapping = getDefaultMapping(trade);
		return mapping.getItems(block_name);
	}

	/**
	 * 获取某个下拉框下的值（键值对，例如：&ABM）
	 * 
	 * @param block_name
	 *            下拉框中的块名称，例如：&Btype
	 * @param filename
	 *            文件绝对路径
	 * @param trade
	 *            当前交易（前段一般写“this”）
	 * @return 所有的值（注意是所有的键值对，并且是在指定的文件中的指定的下拉框下的所有的键值对）
	 */
	public static String[] getItemsAbsPath(String block_name, String filename,
			Trade trade) throws IOException {
		if (filename == null) {
			return getDefaultMapping(trade).getItems(block_name);
		} else {
			return getMapping(filename, trade).getItems(block_name);
		}
	}

	/**
	 * 获取某个下拉框下的值（键值对，例如：&ABM）
	 * 
	 * @param block_name
	 *            下拉框中的块名称，例如：&Btype
	 * @param filename
	 *            文件在工程中相对路径（不用输入工程名称）
	 * @param trade
	 *            当前交易（前段一般写“this”）
	 * @return 所有的值（注意是所有的键值对，并且是在指定的文件中的指定的下拉框下的所有的键值对）
	 */
	public static String[] getItemsRelPath(String block_name, String filename,
			Trade trade) throws IOException {
		if (filename == null || trade == null)
			return getDefaultMapping(trade).getItems(block_name);
		String projectContext = trade.getResourceManager().getProjectName(
				trade.getClass().getName());
		filename = projectContext + "/" + PARA_PRO_PATH + filename;
		ParameterMapping mapping = getMapping(filename, trade);
		return mapping.getItems(block_name);

	}

	/**
	 * 读取指定文件的映射，文件未缓存或已修改时重新读取
	 * 
	 * @param file
	 * @return
	 * @throws IOException
	 */
	private static ParameterMapping getMapping(String file, Trade trade)
			throws IOException {

		// The containsKey test short-circuits, so the stamp is looked up only for paths already
		// cached. Any difference from the recorded stamp, newer or older, forces a reload, which
		// replaces both the mapping and the stored stamp.
		if (!paraContainer.containsKey(file) || isFileChanged(trade, file)) {
			// 获取进入文件输入流
			InputStream fileStream = trade.getResourceManager()
					.getResourceStream(file);
			// Throwing here leaves any earlier mapping and stamp for the path in place, so the
			// next call tries the load again.
			if (fileStream == null)
				throw new FileNotFoundException("0025 没有找到默认的映射文件，请与管理员联系");
			ParameterMapping mapping = new ParameterMapping(fileStream);
			paraContainer.put(file, mapping);
			// 记录文件的修改戳
			fileTimeStampContainer.put(file, trade.getResourceManager()
					.getResourceModificationStamp(file));
			return mapping;
		} else
			return (ParameterMapping) paraContainer.get(file);

	}

	/**
	 * 判断是否处于DEBUG模式
	 * 
	 * @return
	 */
	private static boolean isDebug() {
		// Only the text "true", after trimming surrounding whitespace, turns debug mode on;
		// "TRUE", "yes" or an unset preference, which defaults to "false", all leave it off.
		if (debugMode == null) {
			String debugmodeStr = Platform.getPreferencesService().getString(
					DEBUGQUALIFIER, DEBUGMODE, "false", null);
			if ("true".equals(debugmodeStr.trim()))
				debugMode = new Boolean(true);
			else
				debugMode = new Boolean(false);
			;
		}
		return debugMode;
	}

	/**
	 * 判断两次读取间文件是否已经改变
	 * 
	 * @param trade
	 * @param filename
	 * @return
	 * @throws IOException
	 */
	public static boolean isFileChanged(Trade trade, String filename)
			throws IOException {
		// The current stamp is fetched before the stored one is checked, so an IOException from
		// the resource manager propagates even for a path never loaded.
		long time = trade.getResourceManager().getResourceModificationStamp(
				filename);
		// Stored 100 and current 120 gives true, and stored 120 and current 120 gives false; a
		// missing stored stamp always gives true.
		if (fileTimeStampContainer.get(filename) == null)
			return true;
		else if (time != fileTimeStampContainer.get(filename))
			return true;
		else
			return false;

	}

}
