/*
 * Keeps one process-wide instance that, when built, finds a "themes" folder under the platform
 * configuration location, records each subfolder as a theme with its sorted CSS file URLs, reads a
 * comma-separated id/name list from preferences, and makes sure the stored default theme names an
 * existing folder. loadTheme turns a theme's CSS list into a JavaScript call that adds the new
 * stylesheets and removes the ones from the theme loaded before it. That script goes either to the
 * default display or to one iframe. The last loaded theme is tracked for each target: in a field
 * for the display, and in iframe data for each iframe. Preferences are read from a Windows or
 * mobile node, so on other platforms the reads return null and saves do nothing.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.theme;

import cn.com.drabevia.ab.a4.pub.preferences.IABPreferences;
import cn.com.drabevia.ab.a4.pub.preferences.PreferencesServiceFactory;
import cn.com.drabevia.ab.a4.pub.runtime.ABPlatform;
import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.ScriptCreator;
import cn.com.drabevia.adore.widget.AdoreIFrame;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AdoreThemeManager {
	private static final Log logger = LogFactory.getLog(AdoreThemeManager.class);

	/**
	 * Key under which each iframe stores the name of the theme last loaded into it.
	 */
	private static final String IFrameLoadThemeName = "loadThemeName";

	/**
	 * Theme last loaded into the default display; null until the first loadTheme call with a null
	 * iframe.
	 */
	private String loadThemeName = null;
	/**
	 * Keys are theme folder names and values are CSS file URLs; the insertion order is what
	 * checkDefaultExists uses to pick its fallback theme.
	 */
	private Map<String, List<String>> themesCss = new LinkedHashMap<>();
	private File themesDir;
	/**
	 * Built eagerly, so the folder scan and preference reads run when the class initialises.
	 */
	private static AdoreThemeManager themeManager = new AdoreThemeManager();
	private Map<String, String> themeNameMap = new HashMap<>();

	private AdoreThemeManager() {
		init();
	}

	public static AdoreThemeManager getInstance() {
		return themeManager;
	}

	/**
	 * Order matters: the folder must be set before scanning, and checkDefaultExists needs the
	 * scanned themes to choose a fallback.
	 */
	private void init() {
		initDir();
		scanThemes();
		initThemeNameMap();
		checkDefaultExists();
	}

	private void initDir() {
		try {
			// If this throws, themesDir stays null and scanThemes returns early, leaving the theme
			// map empty.
			themesDir = new File(ABPlatform.getConfigurationLocation(), "themes");
		} catch (Exception e) {
			logger.error("初始化themes目录失败，请检查themes目录是否存在 : " + e.getMessage());
		}
	}

	private void scanThemes() {
		//扫描各个主题
		if (themesDir == null || !themesDir.exists() || !themesDir.isDirectory()) {
			return;
		}

		File[] files = themesDir.listFiles();
		// Only subfolders become themes; plain files directly under the themes folder are ignored.
		for (File theme : files) {
			if (theme.isDirectory()) {
				List<String> csses = scanTheme(theme);
				themesCss.put(theme.getName(), csses);
			}
		}
	}

	/**
	 * 扫描某个主题的css文件
	 */
	private List<String> scanTheme(File theme) {
		List<String> csses = new LinkedList<String>();
		File[] themeElements = theme.listFiles();
		for (File themeElement : themeElements) {
			String fileName = null;
				fileName = themeElement.getName();
			if (fileName.endsWith(".css")) {
					csses.add("file:///"+themeElement.getAbsolutePath().replace("\\","/"));
			}
		}
		//对css路径进行排序
		Collections.sort(csses, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				return o1.compareTo(o2);
			}
		});
		return csses;
	}
	
	/**
	 * 初始化主题id与名称对应关系
	 */
	private void initThemeNameMap() {
		String themeNameConfig = null;
		if (ABPlatform.isWindows()) {
			themeNameConfig = PreferencesServiceFactory.getService().getString("cn.com.drabevia.ab.a4.client.gui", "themeNames", null);
		} else if (ABPlatform.isMobile()) {
			themeNameConfig = PreferencesServiceFactory.getService().getString("cn.com.drabevia.ab.a4.client.gui.mobile", "themeNames", null);
		}
		if (themeNameConfig == null || "".equals(themeNameConfig)) {
			return;
		}
		
		// Entries alternate id and display name, so "Default,Standard,Blue,Ocean" maps Default to
		// Standard and Blue to Ocean.
		String[] themeNames = themeNameConfig.split(",");
		for (int i = 0; i < themeNames.length; i = i + 2) {
			themeNameMap.put(themeNames[i], themeNames[i + 1]);
		}
	}
	
	/**
	 * 检查配置文件中的默认主题是否存在
	 * 不存在则选择第一个存在的主题作为默认主题
	 */
	private void checkDefaultExists() {
		String defaultThemeName = getDefaultThemeName();
		// When no theme folders were found, the configured default is left unchanged. Example: the
		// configured default is "Default" but only Blue and Red exist, so the first key is saved
		// instead.
		if (!themesCss.isEmpty() && !themesCss.containsKey(defaultThemeName)) {
			defaultThemeName = themesCss.keySet().toArray(new String[0])[0];
			saveDefaultThemeName(defaultThemeName);
		}
	}

	/**
	 * 获取指定的用于自适应的主题名
	 */
	public String getEffectiveThemes() {
		if (ABPlatform.isWindows()) {
			return PreferencesServiceFactory.getService().getString("cn.com.drabevia.ab.a4.client.gui.adore.win32", "effectiveThemes", null);
		} else if (ABPlatform.isMobile()) {
			return PreferencesServiceFactory.getService().getString("cn.com.drabevia.ab.a4.client.gui.mobile", "effectiveThemes", null);
		}
		return null;
	}
	
	/**
	 * 获取配置文件中默认主题
	 */
	public String getDefaultThemeName() {
		// Falls back to "Default" when unset.
		if (ABPlatform.isWindows()) {
			return  PreferencesServiceFactory.getService().getString("cn.com.drabevia.ab.a4.client.gui.adore.win32", "theme", "Default");
		} else if (ABPlatform.isMobile()) {
			return PreferencesServiceFactory.getService().getString("cn.com.drabevia.ab.a4.client.gui.mobile", "theme", "Default");
		}
		return null;
	}
	
	/**
	 * 保存默认主题到配置文件
	 */
	public void saveDefaultThemeName(String theme) {
		if (theme == null) {
			return;
		}
		//相同的主题名称，不保存
		if(theme.equals(getDefaultThemeName())) {
			return;
		}
		IABPreferences node = null;
		
		if (ABPlatform.isWindows()) {
			node = PreferencesServiceFactory.getService().getInstancePreferences().node("cn.com.drabevia.ab.a4.client.gui.adore.win32"); 
		} else if (ABPlatform.isMobile()) {
			node = PreferencesServiceFactory.getService().getInstancePreferences().node("cn.com.drabevia.ab.a4.client.gui.mobile"); 
		}
		// Node is null on platforms that are neither Windows nor mobile, so nothing is saved.
		if (node != null) {
			node.put("theme", theme);
			node.flush();
		}  
	}

	/**
	 * 加载某个主题css文件到页面
	 * @param iframe
	 *            传入当前Iframe，主要是在共享域时分清同主题在非共享域时是否生效
	 */
	public void loadTheme(AdoreIFrame iframe, String theme) {

		// 切换的主题不在列表中直接跳过。
		if (theme == null || !themesCss.containsKey(theme)) {
			return;
		}
		List<String> deleteCssFiles = null;
		String removeTheme = null;
		// A null iframe means the default display, whose previous theme is held in loadThemeName.
		if (iframe == null) {
			if (theme.equals(loadThemeName)) {
				return;
			} else if (loadThemeName != null) {
				deleteCssFiles = themesCss.get(loadThemeName);
				removeTheme = loadThemeName;
			}
		} else {
			// Each iframe keeps its own previous theme in its data, so themes loaded into
			// different iframes are tracked separately.
			if (theme.equals(iframe.getData(IFrameLoadThemeName))) {
				return;
			} else {
				String themeName = (String) iframe.getData(IFrameLoadThemeName);
				if (themeName != null) {
					deleteCssFiles = themesCss.get(themeName);
					removeTheme = themeName;
				}
			}
		}
		List<String> updateCssFiles = themesCss.get(theme);
		List<Map<String, String>> addCssArr = new ArrayList<Map<String, String>>();
		Map<String, String> map;
		for (String path : updateCssFiles) {
			try {
				map = new HashMap<String, String>();
				map.put("id", pathToID(theme, path));
				map.put("path", path);
				addCssArr.add(map);
			} catch (Exception e) {
				logger.error("加载交易css资源[" + path + "]错误" , e);
			}
		}
		List<String> removeCssArr = new ArrayList<String>();
		if (deleteCssFiles != null) {
			for (String path : deleteCssFiles) {
				// Ids are built with the old theme's name so they equal the ids used when that
				// theme was added.
				removeCssArr.add(pathToID(removeTheme, path));
			}
		}
		JSONObject args = new JSONObject();
		args.put("addCssArr", addCssArr);
		args.put("removeCssArr", removeCssArr);
		
		// The argument has the shape {"addCssArr":[{"id":...,"path":...}],"removeCssArr":[ids]}
		// and is passed to Config.Config.loadCss inside an AMD load of "Config".
		String script = ScriptCreator.createAMDScript("\"Config\"", "Config",
				"Config.Config.loadCss(" + args.toJSONString() + ");");
		if (iframe == null) {
			AdoreDisplay.getDefault().asyncExecJs(script);
			// Recorded only after the script is queued; an early return leaves the previous record
			// in place.
			loadThemeName = theme;
		} else {
			iframe.asyncExecJs(script);
			iframe.setData(IFrameLoadThemeName, theme);
		}
	}

	/**
	 * 生成css的唯一标记id
	 * @param theme 主题名称
	 * @param path css完整路径
	 */
	private String pathToID(String theme, String path) {
		// Id is the theme name plus the file's base name, e.g. theme "Blue" with path
		// ".../Blue/main.css" gives "Bluemain".
		return theme + path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.'));
	}
	
	/**
	 * 获取主题名称
	 * 如果不在配置文件，返回主题id
	 */
	public String getThemeName(String theme) {
		// Ids with no configured display name are returned unchanged.
		if (!themeNameMap.containsKey(theme)) {
			return theme;
		}
		return themeNameMap.get(theme);
	}
}
