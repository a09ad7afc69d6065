package cn.com.drabevia.ab.product.bec.update;

import cn.com.drabevia.ab.communication.CellUnit;
import cn.com.drabevia.ab.communication.CommunicationPlugin;
import cn.com.drabevia.ab.prerequisite.IPrerequisite;
import cn.com.drabevia.ab.product.bec.BEClientPlugin;
import cn.com.drabevia.commons.csv.CsvReader;
import cn.com.drabevia.commons.csv.CsvWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

/**
 * 系统启动时自动升级插件。
 * <ol>
 * <li>worked(1)根据version和id判断缺少的插件，结果存入toDownloadInfoList，已下载完成的存入downloadedInfoList，已安装的存入installedPluginList</li>
 * <li>worked(6)下载toDownloadInfoList，完成后转移至downloadedInfoList</li>
 * <li>worked(1)计算依赖关系和多余的插件</li>
 * <li>若有已下载或多余的插件则弹出更新向导</li>
 * </ol>
 */
@SuppressWarnings("unchecked")
public class UpdateScheduler implements IPrerequisite, IStartup {

	/** 无限制下载 */
	private static final int UNLIMITED = -1;

	/** 最小缓冲~1KB */
	private static final int MIN_BUFFER_SIZE = 1024;

	/** 最大缓冲 ~16KB */
	private static final int MAX_BUFFER_SIZE = 16384;

	/** 缺省缓冲 ~ 4KB */
	private static final int DEFAULT_BUFFER_SIZE = 4096;

	/**
	 * One row of the server's list. size is kept as a decimal string and is compared as text with
	 * File.length(), so "2048" matches a 2048-byte file but "02048" never does.
	 */
	public static class PluginInfo {

		// components of a pair of <id,version>
		public String id;

		public String version;

		// file name and size
		public String fileName;

		public String size;
	}

	/**
	 * Logger for the whole update flow. Failures are mostly logged here and the step is skipped,
	 * not thrown.
	 */
	private static final Log logger = LogFactory.getLog(UpdateScheduler.class);

	/**
	 * Ids already visited by checkPlugin. An id is added before its manifest is read, so
	 * dependency cycles end, and step 3 treats every id in this list as kept.
	 */
	private List checkedPluginList;

	/**
	 * key=exportPackageName, value=pluginId
	 */
	private Map exportPackageToNotCheckedPluginMap;

	/**
	 * key=exportPackageName, value=pluginId
	 */
	private Map exportPackageToPluginMap;

	/**
	 * Entries whose jar is fully present in downloadPluginsDir. Their byte size matches the listed
	 * size.
	 */
	private List downloadedInfoList;

	/**
	 * Stays null if the configuration location cannot be resolved in the constructor.
	 */
	private File downloadPluginsDir;

	/**
	 * key=importPackageName, value=pluginId
	 */
	private Map importPackageToPluginMap;

	/**
	 * Ids from the server list whose installed version already equals the listed version.
	 */
	private List installedPluginList;

	/**
	 * Built once with the object and only appended to, by step 3 of computeDependency.
	 */
	private List redundantPluginList = new ArrayList();

	/**
	 * Base URL that always ends in "/", set by getServletsUrl, and null when that method cancels.
	 */
	private URL servletsUrl;

	/**
	 * Entries still to fetch. After download, any entry left here failed, and computeDependency
	 * then cancels.
	 */
	private List toDownloadInfoList;

	/**
	 * Places the download directory next to the configuration directory, at <parent of
	 * configuration>/download/plugins, creating it if needed.
	 */
	public UpdateScheduler() {
		try {
			File configDir = new File(FileLocator.toFileURL(
					Platform.getConfigurationLocation().getURL()).getFile());
			downloadPluginsDir = new File(configDir.getParentFile(),
					"download/plugins");
			if (!downloadPluginsDir.exists()
					|| !downloadPluginsDir.isDirectory()) {
				downloadPluginsDir.mkdirs();
			}
		} catch (IOException e) {
			logger.error("准备download/plugins目录失败", e);
		}
	}

	/**
	 * Fetches the server list and sorts each row into installed, already downloaded or still to
	 * download, then deletes stray files from the download directory. If nothing is left to
	 * download or install, it registers with the server and cancels the monitor, so the later
	 * steps do nothing.
	 */
	private void checkDownloadList(IProgressMonitor monitor) {
		monitor.setTaskName("检查更新列表");

		toDownloadInfoList = new ArrayList();
		downloadedInfoList = new ArrayList();
		installedPluginList = new ArrayList();

		// Cancels the monitor when no server address can be found, which is checked just below.
		getServletsUrl(monitor);
		if (monitor.isCanceled()) {
			return;
		}
		URL listUrl = null;
		try {
			// Resolves relative to servletsUrl. This only keeps the servlets path because
			// getServletsUrl adds a trailing slash.
			listUrl = new URL(servletsUrl, "update?command=list");
		} catch (MalformedURLException e) {
			logger.error(e.getMessage(), e);
			monitor.setCanceled(true);
			return;
		}

		InputStream is = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The whole response is buffered before parsing. A ConnectException is retried inside
		// openStream, and any other IOException is treated as "no list".
		try {
			is = openStream(listUrl);
			byte[] buffer = new byte[1024];
			int l = -1;
			while ((l = is.read(buffer)) >= 0) {
				baos.write(buffer, 0, l);
			}
		} catch (IOException e) {
			logger.info("服务器没有提供插件列表");
			monitor.setCanceled(true);
			return;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		// Decodes with the platform default charset.
		String content = new String(baos.toByteArray());
		CsvReader csvReader = new CsvReader(new StringReader(content));
		String[] line = null;
		// Each valid row is id,version,fileName,size. Reading stops at end of input or at the
		// first row with a different field count.
		for (;;) {
			try {
				line = csvReader.readLine();
				// the list ends at the first line that is not <id,version,fileName,size>
				if (line == null || line.length != 4) {
					break;
				}
				PluginInfo pi = new PluginInfo();
				pi.id = line[0];
				pi.version = line[1];
				pi.fileName = line[2];
				pi.size = line[3];
				// Rejects names that would resolve outside the download directory, because the
				// name is later used to create and delete files there.
				if (!isInDownloadPluginsDir(pi.fileName)) {
					logger.error("插件" + pi.id + "的文件名无效: " + pi.fileName);
					continue;
				}
				toDownloadInfoList.add(pi);
			} catch (IOException e) {
			}
		}

		// obsolete downloaded files
		List obsoleteDownloadedFilenames = new ArrayList(Arrays
				.asList(downloadPluginsDir.list()));

		// 根据版本号和大小决定是否需要下载
		//
		// obsolete downloaded files maybe exists while download process
		// terribly ends,
		// in that case, those files can not finally be install regardless
		// whether they are right.
		Iterator it = toDownloadInfoList.iterator();
		// The directory listing starts as the set of files to delete. Names are taken off it as
		// they are matched to a listed plugin with the right size.
		while (it.hasNext()) {
			PluginInfo pi = (PluginInfo) it.next();

			// Only the first returned bundle's version is compared. A different version means the
			// plugin is still fetched.
			Bundle[] installed = Platform.getBundles(pi.id, null);
			if (installed != null && installed.length > 0) {
				String version = installed[0].getHeaders().get(
						Constants.BUNDLE_VERSION);
				// A plugin already installed at the listed version needs neither download nor
				// install, but is kept for the dependency check.
				if (version.equals(pi.version)) {
					installedPluginList.add(pi.id);
					// don't need to do anything on this plugin
					it.remove();
					continue;
				}
			}

			// For example, a listed file of 2048 bytes found on disk at 1000 bytes from a broken
			// earlier run goes back on the delete list and stays queued for download.
			if (obsoleteDownloadedFilenames.remove(pi.fileName)) {
				// don't need to download it again
				File downloadedFile = new File(downloadPluginsDir, pi.fileName);
				if (Long.toString(downloadedFile.length()).equals(pi.size)) {
					downloadedInfoList.add(pi);
					it.remove();
				} else {
					// the file is truncated
					obsoleteDownloadedFilenames.add(pi.fileName);
				}
			}
		}

		// clear obsolete downloaded files
		for (int i = 0; i < obsoleteDownloadedFilenames.size(); i++) {
			// Deletes what is still on the list: files the server no longer lists and truncated
			// downloads. Directories are left alone.
			File toDelete = new File(downloadPluginsDir,
					(String) obsoleteDownloadedFilenames.get(i));
			if (toDelete.exists() && toDelete.isFile()) {
				toDelete.delete();
			}
		}

		// if no plugin need to be download,
		// direct upgrade smoothly.
		if (toDownloadInfoList.isEmpty() && downloadedInfoList.isEmpty()) {
			// register source Oid to abs.
			try {
				// An IOException here is only printed, and the cancel below still happens.
				registerSourceOid();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// cancel computeDependency when no plugins to be downloaded.
			monitor.setCanceled(true);
			return;
		}

		// Counts as 1 of the 10 units started in start.
		monitor.worked(1);
	}

	/**
	 * Returns true only when the canonical path of the named file sits directly inside the
	 * download directory. "a.jar" passes, while "../a.jar", "sub/a.jar", empty and null fail.
	 */
	private boolean isInDownloadPluginsDir(String fileName) {
		if (fileName == null || fileName.length() == 0) {
			return false;
		}
		try {
			File base = downloadPluginsDir.getCanonicalFile();
			File target = new File(downloadPluginsDir, fileName)
					.getCanonicalFile();
			// Comparing parents rejects nested subdirectories as well as escapes upward.
			return base.equals(target.getParentFile());
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns whether pluginId and, recursively, every required bundle can be enabled after the
	 * update. Along the way it records the plugin's exported and imported packages in the two
	 * package maps. A repeat call returns true at once, even if the first call for that id failed.
	 */
	private boolean checkPlugin(String pluginId) {
		if (checkedPluginList.contains(pluginId)) {
			return true;
		}
		// Marking before reading stops endless recursion when two bundles require each other.
		checkedPluginList.add(pluginId);
		InputStream manifestInputStream = null;
		JarFile jarFile = null;
		// A downloaded jar takes priority over the installed bundle, so dependencies are judged by
		// the new manifest.
		Iterator it = downloadedInfoList.iterator();
		while (it.hasNext()) {
			PluginInfo info = (PluginInfo) it.next();
			if (info.id.equals(pluginId)) {
				File file = new File(downloadPluginsDir, info.fileName);
				try {
					jarFile = new JarFile(file);
					ZipEntry mfEntry = jarFile
							.getEntry("META-INF/MANIFEST.MF");
					if (mfEntry != null) {
						manifestInputStream = jarFile.getInputStream(mfEntry);
					} else {
						logger.error("无法从下载文件" + info.fileName
								+ "中获得MANIFEST.MF条目");
						jarFile.close();
						return false;
					}
					break;
				} catch (IOException e) {
					logger.error("无法从下载文件" + info.fileName + "中读取MANIFEST.MF条目内容");
					return false;
				}
			}
		}

		// No downloaded jar, so the installed bundle's manifest is used. An id that is neither
		// downloaded nor installed fails.
		if (manifestInputStream == null) {
			// the plugin no need to be upgraded
			Bundle bundle = Platform.getBundle(pluginId);
			if (bundle != null) {
				try {
					manifestInputStream = bundle
							.getEntry("/META-INF/MANIFEST.MF").openStream();
				} catch (IOException e) {
					logger.error("系统无法读取插件" + pluginId + "的MANIFEST.MF");
					return false;
				}
			}
		}

		if (manifestInputStream == null) {
			logger.error("系统不存在依赖的插件" + pluginId);
			return false;
		}

		// The finally block closes both the manifest stream and the jar on every path past this
		// point.
		try {
			Manifest mf = new Manifest(manifestInputStream);
			Attributes attrs = mf.getMainAttributes();

			String exportPackageStr = attrs
					.getValue(Constants.EXPORT_PACKAGE);
			if (exportPackageStr != null && exportPackageStr.length() > 0) {
				// Keeps only the package name before the first ';'. For example,
				// "org.x;version=1.0" gives "org.x".
				String[] packages = exportPackageStr.split(",");
				for (int i = 0; i < packages.length; i++) {
					String pkg = packages[i];
					int semiIndex = pkg.indexOf(';');
					if (semiIndex > 0) {
						pkg = pkg.substring(0, semiIndex);
					}
					exportPackageToPluginMap.put(pkg, pluginId);
				}
			}

			String importPackageStr = attrs
					.getValue(Constants.IMPORT_PACKAGE);
			// Ranges are removed before splitting on commas, because the comma inside them would
			// otherwise split one entry. For example, org.a;version="[1.0,2.0)" becomes
			// org.a;version="" and then org.a.
			if (importPackageStr != null) {
				// 剔除版本范围
				if ((importPackageStr.indexOf("[") >= 0)
						|| (importPackageStr.indexOf("]") >= 0)) {
					importPackageStr = importPackageStr.replaceAll(
							"[\\[\\(][\\d\\.,]+[\\]\\)]", "");
				}
			}
			if (importPackageStr != null && importPackageStr.length() > 0) {
				String[] packages = importPackageStr.split(",");
				for (int i = 0; i < packages.length; i++) {
					String pkg = packages[i];
					int semiIndex = pkg.indexOf(';');
					if (semiIndex > 0) {
						pkg = pkg.substring(0, semiIndex);
					}
					importPackageToPluginMap.put(pkg, pluginId);
				}
			}

			String requireBundleStr = attrs
					.getValue(Constants.REQUIRE_BUNDLE);
			// Removes every complete quoted value first. For example,
			// a;bundle-version="[1.0,2.0)",b;resolution:=optional becomes
			// a;bundle-version=,b;resolution:=optional, and any text from an unpaired quote onward
			// is cut off.
			if (requireBundleStr != null && requireBundleStr.length() > 0) {
				// 剔除版本等属性
				requireBundleStr = requireBundleStr.replaceAll("\".*?\"", "");
				// 截去未成对引号之后的内容
				int quoteIndex = requireBundleStr.indexOf('\"');
				if (quoteIndex > 0) {
					requireBundleStr = requireBundleStr
							.substring(0, quoteIndex);
				}

				// With the example above, "a" is checked and "b" is skipped as optional.
				String[] plugins = requireBundleStr.split(",");
				for (int i = 0; i < plugins.length; i++) {
					String plugin = plugins[i];
					if (plugin.indexOf("resolution:=optional") > 0) {
						/**
						 * 剔除 resolution:=optional 可选依赖的插件
						 */
						continue;
					}

					// Entries that still contain a quote after trimming are skipped, not checked.
					int semiIndex = plugin.indexOf(';');
					if (semiIndex > 0) {
						plugin = plugin.substring(0, semiIndex);
					}
					// 跳过仍含引号的条目
					if (plugin.indexOf('\"') > 0) {
						continue;
					}
					// A single required bundle that fails makes this plugin fail too, and the
					// failure rises through every caller.
					if (!checkPlugin(plugin)) {
						logger.error(pluginId + "无法启用，因为无法启用依赖的插件："
								+ plugin);
						return false;
					}
				}
			}
		} catch (IOException e) {
			logger.error("分析manifest失败,插件" + pluginId);
			return false;
		} finally {
			try {
				manifestInputStream.close();
			} catch (IOException e) {
			}
			if (jarFile != null) {
				try {
					jarFile.close();
				} catch (IOException e) {
				}
			}
		}

		return true;
	}

	/**
	 * Cancels if any download failed, then checks every downloaded plugin, every listed installed
	 * plugin and the client plugin itself. Next it pulls in installed bundles that export a
	 * package some checked plugin imports. Every other bundle, except the system bundle, the
	 * launcher and fragments of kept hosts, goes into redundantPluginList.
	 */
	public void computeDependency(IProgressMonitor monitor) {
		logger.info("0. 检查是否都下载完毕了");
		if (!toDownloadInfoList.isEmpty()) {
			monitor.setCanceled(true);
			return;
		}

		monitor.setTaskName("计算更新后的依赖关系");
		logger.info("1. 检查根据ID产生的依赖关系");
		// Reset here so each run starts from an empty dependency graph.
		checkedPluginList = new ArrayList();
		exportPackageToPluginMap = new HashMap();
		importPackageToPluginMap = new HashMap();

		Iterator it = downloadedInfoList.iterator();
		while (it.hasNext()) {
			PluginInfo info = (PluginInfo) it.next();
			if (!checkPlugin(info.id)) {
				monitor.setCanceled(true);
				return;
			}
		}
		it = installedPluginList.iterator();
		while (it.hasNext()) {
			String pluginId = (String) it.next();
			if (!checkPlugin(pluginId)) {
				monitor.setCanceled(true);
				return;
			}
		}
		// The client plugin is always kept, whatever the server list says.
		if (!checkPlugin(BEClientPlugin.getDefault().getBundle()
				.getSymbolicName())) {
			monitor.setCanceled(true);
			return;
		}

		logger.info("2. 检查根据package产生的依赖, 确定是否还有系统已经安装的Bundle需要保留");
		exportPackageToNotCheckedPluginMap = null;
		// The key set is copied to an array once, so checkPlugin can add more imports to the map
		// during this loop without breaking the iteration.
		String[] pkgs = (String[]) importPackageToPluginMap.keySet().toArray(
				new String[] {});
		for (int i = 0; i < pkgs.length; i++) {
			String pkg = pkgs[i];
			String exporter = (String) exportPackageToPluginMap.get(pkg);
			if (exporter == null) {
				// The index of unchecked bundles is built lazily, only at the first import no
				// checked plugin exports. It reflects checkedPluginList as it was at that moment.
				if (exportPackageToNotCheckedPluginMap == null) {
					exportPackageToNotCheckedPluginMap = new HashMap();
					indexExportPackageOfNotCheckedPlugins();
				}
				exporter = (String) exportPackageToNotCheckedPluginMap.get(pkg);
			}
			// An import that nobody exports is passed over, not treated as a failure.
			if (exporter != null && !checkPlugin(exporter)) {
				monitor.setCanceled(true);
				return;
			}
		}

		logger.info("3. 计算多余的Bundle");
		BundleContext context = BEClientPlugin.getDefault().getContext();
		// Any bundle not reached by the checks above is marked for removal.
		Bundle[] bundles = context.getBundles();
		for (int i = 0; i < bundles.length; i++) {
			Bundle bundle = bundles[i];
			// 跳过system bundle和launcher
			if (bundle.getBundleId() == 0
					|| bundle.getSymbolicName().equals(
							"org.eclipse.equinox.launcher")) {
				continue;
			}
			String bundleName = bundle.getSymbolicName();
			// For a bundle whose Fragment-Host is "org.h;bundle-version=1.0", the host "org.h" is
			// looked up. The fragment stays if its host was kept.
			if (!checkedPluginList.contains(bundleName)) {
				// 跳过片段
				String fragmentHostStr = bundle.getHeaders().get(
						Constants.FRAGMENT_HOST);
				if (fragmentHostStr != null && fragmentHostStr.length() > 0) {
					int semiIndex = fragmentHostStr.indexOf(';');
					if (semiIndex > 0) {
						fragmentHostStr = fragmentHostStr.substring(0,
								semiIndex);
					}
					if (checkedPluginList.contains(fragmentHostStr)) {
						continue;
					}
				}
				redundantPluginList.add(bundleName);
			}
		}

		monitor.worked(1);
	}

	/**
	 * Fetches each pending jar into the download directory, throttled by the configured limit. A
	 * jar only moves to downloadedInfoList when its byte length equals the listed size. A short
	 * file is deleted and an IOException leaves the entry pending, which later makes
	 * computeDependency cancel.
	 */
	public void download(IProgressMonitor monitor) {
		if (toDownloadInfoList.isEmpty()) {
			// Still spends the 6 units so the 10-unit total stays consistent.
			monitor.worked(6);
			return;
		}

		monitor.setTaskName("正在下载更新插件");
		// The 6 parent units are shared out over the plugin count, one unit per plugin.
		IProgressMonitor downloadMonitor = new SubProgressMonitor(monitor, 6);
		downloadMonitor.beginTask("下载插件", toDownloadInfoList.size());

		int bufferSize = getBufferSize();
		// UNLIMITED means no pause between chunks.
		long sleepTime = getSleepTime();
		Iterator it = toDownloadInfoList.iterator();

		while (true) {
			if (!it.hasNext()) {
				break;
			}
			PluginInfo pi = (PluginInfo) it.next();
			InputStream is = null;
			OutputStream os = null;
			try {
				// The server is asked by id and version, and the reply is saved under the listed
				// fileName, which checkDownloadList already confined to the download directory.
				URL downLoadUrl = new URL(servletsUrl, "update?command=download&id=" + pi.id + "&version="
						+ pi.version);

				is = openStream(downLoadUrl);

				File localFile = new File(downloadPluginsDir, pi.fileName);
				os = new FileOutputStream(localFile);
				byte[] buffer = new byte[bufferSize];

				int length = 0;
				while ((length = is.read(buffer)) > 0) {
					os.write(buffer, 0, length);
					// Pausing after each buffer caps throughput. See getSleepTime for the numbers.
					if (sleepTime != UNLIMITED) {
						try {
							Thread.sleep(sleepTime);
						} catch (InterruptedException e) {
							logger.error(e.getMessage(), e);
						}
					}
				}
				// Closed before the length check, so all written bytes are counted.
				os.close();

				// add to downloaded list
				if (pi.size.equals(Long.toString(localFile.length()))) {
					downloadedInfoList.add(pi);
					it.remove();
				} else {
					localFile.delete();
				}

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null)
						is.close();
					if (os != null)
						os.close();
				} catch (IOException e) {
				}
			}
			downloadMonitor.worked(1);
		}
		downloadMonitor.done();
	}

	public List getDownloadedInfoList() {
		return downloadedInfoList;
	}

	public File getDownloadPluginsDir() {
		return downloadPluginsDir;
	}

	public List getRedundantPluginList() {
		return redundantPluginList;
	}

	public List getToDownloadInfoList() {
		return toDownloadInfoList;
	}

	/**
	 * Sets servletsUrl from the client "servletsUrl" preference or, failing that, derives it from
	 * the parent connection address. It cancels the monitor when neither gives a usable URL.
	 */
	private void getServletsUrl(IProgressMonitor monitor) {
		servletsUrl = null;

		// i.e. http://127.0.0.1:8888/
		String servletsUrlStr = Platform.getPreferencesService().getString(
				"cn.com.drabevia.ab.client", "servletsUrl", null, null);

		// get servlets from parent connection URL
		if (servletsUrlStr == null || servletsUrlStr.length() == 0) {
			logger
					.debug("没有配置cn.com.agree.ab.client/servletsUrl, 尝试通过ABS地址计算.");

			// i.e. tcp://host:port
			String usedParentConnectionUrl = Platform.getPreferencesService()
					.getString("cn.com.drabevia.ab.communication",
							"usedParentConnectionUrl", null, null);
			// usedParentConnectionUrl comes first. Otherwise the first of the comma-separated
			// parentConnectionUrl entries is used.
			if (usedParentConnectionUrl == null) {
				// i.e. tcp://host:port,tcp://host:port
				String commUrlStr = Platform.getPreferencesService().getString(
						"cn.com.drabevia.ab.communication", "parentConnectionUrl",
						null, null);
				if (commUrlStr != null && commUrlStr.length() > 0) {
					String[] segs = commUrlStr.split(",");
					usedParentConnectionUrl = segs[0];
				}
			}

			boolean got = false;
			if (usedParentConnectionUrl != null
					&& usedParentConnectionUrl.length() > 0) {
				try {
					String httpPort = Platform.getPreferencesService()
							.getString("cn.com.drabevia.ab.resource", "httpPort",
									"8888", null);
					URI tmpUrl = new URI(usedParentConnectionUrl);
					servletsUrlStr = "http://" + tmpUrl.getHost() + ":"
							+ httpPort + "/servlets/";
					got = true;
				} catch (URISyntaxException e) {
					logger.error(e.getMessage(), e);
				}
			}
			if (!got) {
				// cancel eagerly
				logger.info("没有配置ABS地址,跳过自动更新.");
				monitor.setCanceled(true);
				return;
			}
		}

		// Without the slash, resolving "update?..." against ".../servlets" would replace the last
		// path segment.
		if (!servletsUrlStr.endsWith("/")) {
			servletsUrlStr += "/";
		}
		try {
			servletsUrl = new URL(servletsUrlStr);
		} catch (MalformedURLException e) {
			logger.error(e.getMessage(), e);
			monitor.setCanceled(true);
			return;
		}
	}

	/**
	 * Maps each package exported by a bundle not yet in checkedPluginList to that bundle's id. If
	 * two bundles export the same package, the one enumerated later wins.
	 */
	private void indexExportPackageOfNotCheckedPlugins() {
		BundleContext context = BEClientPlugin.getDefault().getContext();

		Bundle[] bundles = context.getBundles();
		for (int i = 0; i < bundles.length; i++) {
			Bundle bundle = bundles[i];
			String pluginId = bundle.getSymbolicName();
			if (!checkedPluginList.contains(pluginId)) {
				Dictionary headers = bundle.getHeaders();
				String exportPackageStr = (String) headers
						.get(Constants.EXPORT_PACKAGE);
				if (exportPackageStr != null && exportPackageStr.length() > 0) {
					String[] exportPkgs = exportPackageStr.split(",");
					for (int j = 0; j < exportPkgs.length; j++) {
						String exportPkg = exportPkgs[j];
						int semiIndex = exportPkg.indexOf(';');
						if (semiIndex > 0) {
							exportPkg = exportPkg.substring(0, semiIndex);
						}
						exportPackageToNotCheckedPluginMap.put(exportPkg,
								pluginId);
					}
				}
			}
		}
	}

	/**
	 * Opens the URL and retries only a ConnectException, at most 6 times, so 7 attempts in all.
	 * Other IOExceptions are thrown at once.
	 */
	private InputStream openStream(URL url) throws IOException {
		int count = 0;
		while (true) {
			try {
				return url.openStream();
			} catch (ConnectException e) {
				if (count < 6) {
					long t = 0;
					try {
						// The random wait shrinks with each retry. The first is up to 40 s, the
						// second up to 20 s and the sixth up to about 6.7 s.
						t = (long) (Math.random() * 40000) / (count + 1);
						Thread.sleep(t);
					} catch (InterruptedException e1) {
					}
					count++;
					continue;
				} else {
					throw e;
				}
			}
		}
	}

	/**
	 * Does nothing when there is nothing to install or remove. Otherwise it opens the update
	 * wizard on this scheduler.
	 */
	public void promptDialog() {
		if (downloadedInfoList.isEmpty() && redundantPluginList.isEmpty()) {
			return;
		}
		// show wizard for update
		Display.getDefault().asyncExec(new Runnable() {
			// Runs later on the UI thread, because start is called from a worker thread in
			// earlyStartup.
			public void run() {
				// A system-modal, always-on-top shell keeps the wizard above the startup windows.
				WizardDialog dialog = new WizardDialog(new Shell(
						Display.getDefault(), SWT.SYSTEM_MODAL | SWT.ON_TOP),
						new UpdateWizard(UpdateScheduler.this)) {
					public void create() {
						super.create();
						getButton(IDialogConstants.FINISH_ID).setText(
								"开始更新(&U)");
					}
				};
				// Not blocking, so the runnable returns at once and the UI thread stays free.
				dialog.setBlockOnOpen(false);
				dialog.open();
			}
		});
	}

	/**
	 * Registers this scheduler, probes the parent connection, and then either runs the full
	 * client-driven update or only reports what is missing. Every path returns OK: failures and
	 * cancels only skip the update.
	 */
	public IStatus start(IProgressMonitor monitor) {

		// 向 UpdateModuleClient 注册当前调度器
		UpdateModuleClient.registerScheduler(this);

		String url = Platform
				.getPreferencesService()
				.getString(
						"cn.com.drabevia.ab.communication",
						"parentConnectionUrl",
						"tcp://127.0.0.1:61616", null);
		// Parse errors thrown by isSocketConnected before its own try, such as an address with no
		// port, are caught here.
		try {
			// 如果ABC与ABS的连接中断，则不进行插件升级信息的获取。
			if (!isSocketConnected(url)) {
				return Status.OK_STATUS;
			}
		} catch (Exception e) {
			// skip update when the connection can not be checked.
			return Status.OK_STATUS;
		}

		/**
		 * 通过相关配置项，获取是否由Server端控制插件升级，还是使用当前客户端控制插件升级。
		 */
		boolean smart_update = Platform.getPreferencesService().getBoolean("cn.com.drabevia.ab.client", "smart_update", false, null);

		/**
		 * 如果smart_update为false，则当前ABC启动时主动进行插件的升级，否则由Server端控制升级流程。
		 */
		if (!smart_update) {
			// The 10 units are spent as 1 for the list, 6 for download and 1 for dependencies.
			logger.info("ABC启动时主动更新插件...");

			monitor.beginTask("ABC自动升级插件", 10);

			logger.info("1. check plugin list");
			checkDownloadList(monitor);
			if (monitor.isCanceled()) {
				return Status.OK_STATUS;
			}

			logger.info("2. download (notice downloaded)");
			download(monitor);
			if (monitor.isCanceled()) {
				return Status.OK_STATUS;
			}

			logger.info("3. compute dependency");
			computeDependency(monitor);
			if (monitor.isCanceled()) {
				return Status.OK_STATUS;
			}

			logger.info("4. prompt upgrade");
			promptDialog();
			monitor.done();
		}else {
			// Server-controlled mode: the client never downloads here. It only acts on its own
			// when nothing is missing.
			monitor.beginTask("ABS控制ABC的插件升级", 10);
			logger.info("ABS控制ABC的插件更新...");
			logger.info("1. check plugin list");
			checkDownloadList(monitor);
			if (monitor.isCanceled()) {
				return Status.OK_STATUS;
			}
			// When nothing is missing, already-downloaded jars and redundant bundles are still
			// handled locally.
			if(toDownloadInfoList.isEmpty()){
				logger.info("没有插件需要下载");
				if (monitor.isCanceled()) {
					return Status.OK_STATUS;
				}

				logger.info("3. compute dependency");
				computeDependency(monitor);
				if (monitor.isCanceled()) {
					return Status.OK_STATUS;
				}

				logger.info("4. prompt upgrade");
				promptDialog();
				monitor.done();
			} else {
				logger.info("notify abs with toDownloadList");
				// Sends the pending list to the server and goes no further.
				notifyDownloadList(monitor);
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * Reads updateBufferSize, default 4096, and clamps it to 1024..16384. For example, 32768
	 * becomes 16384 and 512 becomes 1024.
	 */
	private int getBufferSize() {
		int bufferSize = Platform.getPreferencesService().getInt(
				BEClientPlugin.getDefault().getBundle().getSymbolicName(),
				"updateBufferSize", DEFAULT_BUFFER_SIZE, null);
		if (bufferSize > MAX_BUFFER_SIZE) {
			bufferSize = MAX_BUFFER_SIZE;
		}
		if (bufferSize < MIN_BUFFER_SIZE) {
			bufferSize = MIN_BUFFER_SIZE;
		}
		return bufferSize;
	}

	private long getSleepTime() {
		long sleepTime = UNLIMITED;
		double limit = Platform.getPreferencesService().getDouble(
				BEClientPlugin.getDefault().getBundle().getSymbolicName(),
				"updateLimit", -1, null);
		if (limit > 0) {
			int bufferSize = getBufferSize();
			// limit is in KB per second. For example, limit 8 with a 4096-byte buffer is 8192/4096
			// = 2 buffers per second, so 1000/2 = 500 ms after each read. A limit of 0 or less
			// means no throttling.
			sleepTime = (long) (1000 / ((limit * 1024) / bufferSize));
		}
		return sleepTime;
	}

	/**
	 * Nothing to release, so stopping always succeeds.
	 */
	public IStatus stop(IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

	/**
	 * 将待下载插件列表以CSV形式通过 Map 发送至ABS的updateService。
	 * 
	 * @param monitor
	 */
	public void notifyDownloadList(IProgressMonitor monitor) {
		// Each pending plugin is written as one CSV row of id, version, fileName and size, the
		// same layout checkDownloadList reads.
		StringWriter sw = new StringWriter();
		CsvWriter writer = new CsvWriter(sw);
		try {
			Iterator iter = toDownloadInfoList.iterator();
			while (iter.hasNext()) {
				PluginInfo info = (PluginInfo) iter.next();
				writer.writeField(info.id);
				writer.writeField(info.version);
				writer.writeField(info.fileName);
				writer.writeField(info.size);
				writer.endBlock();
			}
			// Any failure while building or sending the message is logged and cancels the monitor.
			CellUnit unit = CommunicationPlugin.getDefault()
					.getCellUnit("updateModuleClient");
			Map map = new HashMap();
			map.put("app", "needUpdate");
			String ip = InetAddressUtil.getClientIp();
			map.put("ip", ip);
			map.put("netip", InetAddressUtil.getMask(ip));
			map.put("oid", CommunicationPlugin.getDefault().getCell().getOid());
			map.put("plugins", sw.toString());
			// Addressed to the parent cell's updateService, in the same shape as registerSourceOid
			// plus the "plugins" field.
			unit.exchangeMap(CommunicationPlugin.getDefault().getCell()
					.getParentOid()
					+ "/updateService", "updateService", map, -1L);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			monitor.setCanceled(true);
			return;
		} finally {
			try {
				writer.close();
				sw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 向ABS注册源oid。
	 * 
	 * @throws IOException
	 *             IO异常
	 */
	private void registerSourceOid() throws IOException {
		// Tells the server this client is up to date, using the same fields as notifyDownloadList
		// but with no plugin list.
		logger.info("register source oid to abs");
		CellUnit unit = CommunicationPlugin.getDefault().getCellUnit("updateModuleClient");
		Map map = new HashMap();
		map.put("app", "registerSourceOid");
		String ip = InetAddressUtil.getClientIp();
		map.put("ip", ip);
		map.put("netip", InetAddressUtil.getMask(ip));
		map.put("oid", CommunicationPlugin.getDefault().getCell().getOid());
		unit.exchangeMap(CommunicationPlugin.getDefault().getCell().getParentOid()
				+ "/updateService", "updateService", map, -1L);
	}

	public void earlyStartup() {
		// Blocks the UI thread only until the progress dialog is open and the work has finished.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				ProgressMonitorDialog dialog = new ProgressMonitorDialog(null);
				dialog.open();
				dialog.getShell().setText("AB客户端正在启动...");
				try {
					// fork=true runs start on a worker thread, and cancelable=true lets the user
					// cancel, which start sees as a cancelled monitor.
					dialog.run(true, true, new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor)
								throws InvocationTargetException,
								InterruptedException {
							start(monitor);
						}
					});
				} catch (InvocationTargetException e) {
					logger.error(e.getMessage(), e);
				} catch (InterruptedException e) {
					logger.error(e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * 检测Socket连接是否成功。
	 * @param url Socket连接地址
	 * @return 连接成功true，失败false。
	 */
	private boolean isSocketConnected(String url) {
		String first = url.split(",")[0].trim();
		String ip = first.replace("tcp://", "").split(":")[0];
		String port = first.replace("tcp://", "").split(":")[1];
		Socket socket = null;
		try {
			// Connecting is the real test, and any exception here or below gives false.
			socket = new Socket(ip, Integer.parseInt(port));
			socket.setSoTimeout(10000);
			// Sends one urgent byte as a probe that the connection accepts writes.
			socket.sendUrgentData(0xFF);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally {
			if (socket != null && !socket.isClosed()) {
				try {
					socket.close();
				} catch (IOException e) {
					socket = null;
				}
			}
		}
		return true;
	}
}
