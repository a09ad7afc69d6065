package cn.com.drabevia.ab.a4.client.gui.adore;

import cn.com.drabevia.ab.a4.client.gui.adore.language.InternationalManager;
import cn.com.drabevia.ab.a4.pub.preferences.PreferencesServiceFactory;
import cn.com.drabevia.ab.a4.pub.resource.ResourceManager;
import cn.com.drabevia.ab.a4.pub.runtime.ABPlatform;
import cn.com.drabevia.adore.AdoreDisplay;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Translation of the texts and resource paths shown by the client. A text's key is its text in
 * the default language; the translation of each key into a language is the file
 * "i18n/&lt;language&gt;.properties" (UTF-8) in the configuration location. A text that is already
 * translated into some language is traced back to its key first, so translating twice is harmless.
 * A resource path has a translated variant "name_&lt;language&gt;.ext" beside it.
 */
public class InternationizeUtils {

	private static final Log logger = LogFactory.getLog(InternationizeUtils.class);

	private static final String PREF_QUALIFIER = "cn.com.drabevia.ab.a4.client.gui.adore.i18n";

	public static final String DEFAULT_LANG = "zh_CN";

	private static volatile String lang = PreferencesServiceFactory.getService().getString(PREF_QUALIFIER, "language", DEFAULT_LANG);

	private static final ConcurrentHashMap<String, Properties> tables = new ConcurrentHashMap<String, Properties>();

	public static String getLocaleStr() {
		return lang;
	}

	public static void setLang(String type) {
		lang = (type == null || type.trim().length() == 0) ? DEFAULT_LANG : type.trim();
	}

	private static boolean isDefault() {
		return DEFAULT_LANG.equals(lang);
	}

	private static Properties table(String language) {
		Properties p = tables.get(language);
		if (p == null) {
			p = new Properties();
			File f = new File(new File(ABPlatform.getConfigurationLocation(), "i18n"), language + ".properties");
			if (f.isFile()) {
				InputStream in = null;
				try {
					in = new FileInputStream(f);
					p.load(new InputStreamReader(in, "UTF-8"));
				} catch (IOException e) {
					logger.error("国际化文件读取失败：" + f, e);
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							// ignore
						}
					}
				}
			}
			Properties old = tables.putIfAbsent(language, p);
			if (old != null) {
				p = old;
			}
		}
		return p;
	}

	private static List<String> languages() {
		List<String> list = new ArrayList<String>();
		File[] files = new File(ABPlatform.getConfigurationLocation(), "i18n").listFiles();
		if (files != null) {
			for (File f : files) {
				String name = f.getName();
				if (name.endsWith(".properties")) {
					list.add(name.substring(0, name.length() - ".properties".length()));
				}
			}
		}
		return list;
	}

	/**
	 * The key (default-language text) of a text in any language.
	 */
	private static String keyOf(String text) {
		for (String language : languages()) {
			Properties p = table(language);
			if (p.containsKey(text)) {
				return text;
			}
			for (String key : p.stringPropertyNames()) {
				if (text.equals(p.getProperty(key))) {
					return key;
				}
			}
		}
		return text;
	}

	public static String getTranslateValue(String text) {
		if (text == null || text.length() == 0) {
			return text;
		}
		String key = keyOf(text);
		if (isDefault()) {
			return key;
		}
		return table(lang).getProperty(key, key);
	}

	/**
	 * Translates each part of a text whose parts are joined by splitor, e.g. "01-存款" with "-".
	 */
	public static String getTranslateValue(String text, String splitor) {
		if (text == null || splitor == null || splitor.length() == 0) {
			return getTranslateValue(text);
		}
		String[] parts = text.split(Pattern.quote(splitor), -1);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append(splitor);
			}
			sb.append(getTranslateValue(parts[i]));
		}
		return sb.toString();
	}

	/**
	 * The default-language form of a translated text whose parts are joined by splitor.
	 */
	public static String getKey(String text, String splitor) {
		if (text == null) {
			return null;
		}
		if (splitor == null || splitor.length() == 0) {
			return keyOf(text);
		}
		String[] parts = text.split(Pattern.quote(splitor), -1);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append(splitor);
			}
			sb.append(parts[i].length() == 0 ? parts[i] : keyOf(parts[i]));
		}
		return sb.toString();
	}

	/**
	 * The variant of a resource for the current language ("a/b_en_US.png" for "a/b.png") when the
	 * workspace holds it, else the resource itself. A path that already names a variant is taken
	 * back to its base first.
	 */
	public static String getTranslateResourcePath(String path) {
		if (path == null || path.length() == 0) {
			return path;
		}
		int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		int dot = path.lastIndexOf('.');
		if (dot <= slash) {
			dot = path.length();
		}
		String name = path.substring(0, dot);
		String ext = path.substring(dot);
		for (String language : languages()) {
			if (name.endsWith("_" + language)) {
				name = name.substring(0, name.length() - language.length() - 1);
				break;
			}
		}
		String base = name + ext;
		if (isDefault()) {
			return base;
		}
		String variant = name + "_" + lang + ext;
		try {
			File f = ResourceManager.getDefault().getResourceFile(variant);
			if (f != null && f.exists()) {
				return variant;
			}
		} catch (Exception e) {
			// no variant: the base resource is used
		}
		return base;
	}

	/**
	 * Shows the client in the current language: the toolkit's texts, then every open panel's
	 * views, which re-translate on the "Internationalization" refresh.
	 */
	public static void exchangeUILanguage() {
		InternationalManager.getInternationalManager().updateLanguage(lang);
		final GuiView view = GuiView.getInst();
		AdoreDisplay.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				for (DomainPanel domainPanel : new ArrayList<DomainPanel>(view.getDomainPanelList())) {
					if (domainPanel.getRootController() != null && domainPanel.getRootController().getView() != null) {
						domainPanel.getRootController().getView().refreshViewWithChildren("Internationalization");
					}
				}
			}
		});
	}
}
