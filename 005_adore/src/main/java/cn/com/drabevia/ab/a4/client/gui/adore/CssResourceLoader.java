/*
 * Keeps the page's stylesheets in step with the .css files found under each project's
 * resources/css folder in the global resource map. refresh compares the map's version with the
 * last one seen, rescans, diffs path-to-stamp pairs against cssEntryMap, and passes added or
 * changed and removed paths to reload. reload sorts the changes, turns them into id and file URL
 * entries, and sends one asynchronous Config.Config.loadCss script call to the display. A single
 * shared instance is created lazily by getInstance.
 */
package cn.com.drabevia.ab.a4.client.gui.adore;

import cn.com.drabevia.ab.a4.pub.resource.GlobalResourceMap;
import cn.com.drabevia.ab.a4.pub.resource.ResourceManager;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.ScriptCreator;

import com.alibaba.fastjson.JSONObject;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CssResourceLoader {
	private static final Log logger = LogFactory.getLog(GuiView.class);
	private static CssResourceLoader instance;

	public static CssResourceLoader getInstance() {
		if (instance == null) {
			instance = new CssResourceLoader();
		}
		return instance;
	}

	// 存储cssRes key:css资源路径 value资源文件唯一标识
	private Map<String, String> cssEntryMap = new HashMap<String, String>();

	// 暂时只支持对.._resources/css下的css资源文件的修改
	private String grmVersion = "";

	private CssResourceLoader() {

	}

	/**
	 * The scan only runs when the resource map's version differs from the one stored at the
	 * previous scan.
	 */
	public void refresh() {
		GlobalResourceMap grm = Context.getCurrent().get(
				GlobalResourceMap.class);
		String version = grm.getVersion();
		if (grmVersion.equals(version)) {
			return;
		}
		grmVersion = version;
		// Top-level entries are taken as project folders; scanCSS looks at just one folder level
		// beneath each.
		List<String> projects = grm.listPathChildren("");
		// 搜索各工程resources/css下的.css资源文件并记录 cssRes
		Map<String, String> cssMap = new HashMap<String, String>();
		for (String project : projects) {
			scanCSS(grm, cssMap, new StringBuilder(String.valueOf(project)).append(
					"/resources/css").toString());
		}

		// 更新css文件:cssMap中的文件与cssEntryMap文件不同
		List<String> updateCssFiles = new ArrayList<String>();
		// 删除css文件:cssEntryMap中有但cssMap中没有
		List<String> deleteCssFiles = new ArrayList<String>();

		if (!cssMap.isEmpty()) {
			Iterator<Map.Entry<String, String>> it = cssMap.entrySet()
					.iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				String key = entry.getKey();
				String value = entry.getValue();
				// A path counts as unchanged only when its stamp equals the stored one: stored s1
				// and current s1 is skipped, current s2 is queued for update and s2 stored; a null
				// stamp always counts as changed.
				if (cssEntryMap.containsKey(key)) {
					if (value != null && value.equals(cssEntryMap.get(key))) {
						// 内容未变化
						continue;
					}
				}
				// 新增或更新
				updateCssFiles.add(key);
				cssEntryMap.put(key, value);
			}
		}
		// cssEntryMap is updated before reload runs, so a file that later fails to load is not
		// retried until its stamp changes again.
		Iterator<Map.Entry<String, String>> it = cssEntryMap.entrySet()
				.iterator();
		while (it.hasNext()) {
			String key = it.next().getKey();
			if (!cssMap.containsKey(key)) {
				deleteCssFiles.add(key);
				it.remove();
			}
		}

		if (updateCssFiles.isEmpty() && deleteCssFiles.isEmpty()) {
			return;
		}
		this.reload(grm, updateCssFiles, deleteCssFiles);
	}

	/**
	 * 对需更新的CSS文件按文件名进行排序
	 */
	private void sortUpdateCssFiles(List<String> updateCssFiles) {
		// Compares the part from the last slash onward, so files across projects are ordered by
		// file name, e.g. p2/resources/css/a.css before p1/resources/css/b.css; a path with no
		// slash or ending in one is compared whole.
		Collections.sort(updateCssFiles, new Comparator<String>() {
			public int compare(String o1, String o2) {
				int index1 = o1.lastIndexOf("/");
				String name1;
				if (index1 >= 0 && index1 != o1.length() - 1) {
					name1 = o1.substring(index1);
				} else {
					name1 = o1;
				}
				int index2 = o2.lastIndexOf("/");
				String name2;
				if (index2 >= 0 && index2 != o2.length() - 1) {
					name2 = o2.substring(index2);
				} else {
					name2 = o2;
				}
				return name1.compareTo(name2);
			}
		});
	}

	/**
	 * 处理资源变更
	 */
	@SuppressWarnings("unchecked")
	private void reload(GlobalResourceMap grm, List<String> updateCssFiles,
			List<String> deleteCssFiles) {

		sortUpdateCssFiles(updateCssFiles);

		// 新增或更新css文件
		List<Map<String, String>> addCssArr = new ArrayList<Map<String, String>>();

		for (String name : updateCssFiles) {
			try {
				String path = ResourceManager.getDefault()
						.getResourceFile(name).getAbsolutePath();
				Map<String, String> map = new HashMap<String, String>();
				// Every slash and dot becomes an underscore, e.g. p1/resources/css/a.css gives
				// p1_resources_css_a_css; removals at 461 use the same rule so the script can
				// match the ids.
				map.put("id", name.replaceAll("[/\\.]", "_"));
				map.put("path",
						new StringBuilder("file://").append(
								path.replace("\\", "/")).toString());
				addCssArr.add(map);
			} catch (FileNotFoundException e) {
				logger.error(new StringBuilder("加载交易css资源[").append(name)
						.append("]错误").toString(), e);
				continue;
			}
		}
		// 删除css文件
		List<String> removeCssArr = new ArrayList<String>();
		for (String name : deleteCssFiles) {
			removeCssArr.add(name.replaceAll("[/\\.]", "_"));
		}

		JSONObject args = new JSONObject();
		args.put("addCssArr", addCssArr);
		args.put("removeCssArr", removeCssArr);

		String script = ScriptCreator
				.createAMDScript(
						"\"Config\"",
						"Config",
						new StringBuilder("Config.Config.loadCss(")
								.append(args.toJSONString()).append(");")
								.toString());

		AdoreDisplay.getDefault().asyncExecJs(script);

	}

	/**
	 * 搜索css文件
	 */
	private void scanCSS(GlobalResourceMap grm, Map<String, String> cssMap,
			String path) {
		// Only direct children ending in .css are recorded, each with its stamp as the value used
		// for change detection.
		List<String> childrenPath = grm.listPathChildren(path);

		if (childrenPath == null || childrenPath.isEmpty()) {
			return;
		}

		for (String childPath : childrenPath) {
			if (childPath.endsWith(".css")) {
				cssMap.put(childPath, grm.getStamp(childPath));
			}
		}
	}

}
