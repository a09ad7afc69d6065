/*
 * Runs the client as an Equinox application and tidies its install on shutdown. start may take an
 * exclusive file lock so that only one instance runs. It then records the site, configuration,
 * instance and install directories, registers this object as a shutdown hook, loads prerequisites
 * and runs the workbench unless a load status stops it. When the JVM exits, run uses the recorded
 * directories to remove duplicate or redundant archives and cached metadata, merge stray .log
 * files into the install's log folder, and release the lock.
 */
package cn.com.drabevia.ab.product.bec;

import cn.com.drabevia.ab.prerequisite.PrerequisitePlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.update.configuration.IConfiguredSite;
import org.eclipse.update.configuration.IInstallConfiguration;
import org.eclipse.update.configuration.ILocalSite;
import org.eclipse.update.core.SiteManager;

public class BECApplication implements IApplication, Runnable {
	private static final Log logger = LogFactory.getLog(BECApplication.class);

	/**
	 * Splits a dotted version into up to three integers and a free-text rest, and any missing part
	 * stays 0 or empty. For example, "1.2.3.abc" gives 1, 2, 3 and "abc", while "2.5" gives 2, 5,
	 * 0 and "". A non-numeric number part makes Integer.parseInt throw.
	 */
	private static class Version {
		public int major;
		public int minor;
		public int service;
		public String stamp = ""; //$NON-NLS-1$

		public Version(String versionString) {
			int majorDot = versionString.indexOf('.');
			if (majorDot < 0) {
				major = Integer.parseInt(versionString);
				return;
			}
			major = Integer.parseInt(versionString.substring(0, majorDot));
			int minorDot = versionString.indexOf('.', majorDot + 1);
			if (minorDot < 0) {
				minor = Integer.parseInt(versionString.substring(majorDot + 1));
				return;
			}
			minor = Integer.parseInt(versionString.substring(majorDot + 1, minorDot));
			int serviceDot = versionString.indexOf('.', minorDot + 1);
			if (serviceDot < 0) {
				service = Integer.parseInt(versionString.substring(minorDot + 1));
				return;
			}
			service = Integer.parseInt(versionString.substring(minorDot + 1, serviceDot));
			stamp = versionString.substring(serviceDot + 1);
		}
	}

	private static final String APPLICATION_LOCK_FILE = "bec.applicationlock";
	/**
	 * Group 1 takes everything up to the last underscore that is followed by a digit, and group 2
	 * takes the rest. Because group 2 is greedy it keeps any .jar suffix, so "org.foo_1.0.0.jar"
	 * yields id "org.foo" and version "1.0.0.jar".
	 */
	private static final Pattern archivePattern = Pattern.compile("(.*)_(\\d.*)(\\.jar)?");
	private static final int BUFFER_SIZE = 2048;

	/**
	 * Set in start only after the lock check passes, so it stays null in a process that exits
	 * early.
	 */
	private static BECApplication instance; // singleton
	private File becRootDir; // Install location

	private File configurationDir;
	private IStatus[] loadStatus;
	private FileLock lock;
	private File instanceDir;
	private List/* <File> */siteDirList;
	/**
	 * Holds the ids whose archives cleanArchiveDir deletes at shutdown; addRedundantPluginId
	 * creates it on first use.
	 */
	private Set/* <String> */redundantPluginIdSet;

	public static BECApplication getInstance() {
		return instance;
	}

	public void addRedundantPluginId(String pluginId) {
		if (redundantPluginIdSet == null) {
			redundantPluginIdSet = new HashSet();
		}

		redundantPluginIdSet.add(pluginId);
	}

	/**
	 * Walks the load results in order. INFO is ignored, WARNING asks the user and stops if the
	 * answer is No, ERROR shows a dialog and then falls through into the CANCEL case, and CANCEL
	 * stops. A null or empty array counts as success.
	 */
	private boolean checkStatus() {
		if (loadStatus == null || loadStatus.length == 0) {
			return true;
		}

		for (int i = 0; i < loadStatus.length; i++) {
			IStatus status = loadStatus[i];
			switch (status.getSeverity()) {
				case IStatus.INFO: {
					break;
				}
				case IStatus.WARNING: {
					if (!MessageDialog.openQuestion(null, "是否继续", status.getMessage())) {
						return false;
					}
					break;
				}
				case IStatus.ERROR: {
					MessageDialog.openError(null, "错误", status.getMessage());
				}
				case IStatus.CANCEL:
					return false;
			}
		}
		return true;
	}

	private void cleanBECRoot() {
		collectLog(becRootDir, "jvm.log");
	}

	/**
	 * Keeps one archive per id in a features or plugins directory and deletes the others as it
	 * goes.
	 */
	private void cleanArchiveDir(File archiveDir) {
		Map/* <String, Object[]> */registry = new HashMap();
		File[] archives = archiveDir.listFiles();
		for (int i = 0; i < archives.length; i++) {
			String name = archives[i].getName();
			Matcher m = archivePattern.matcher(name);
			if (m.matches()) {
				String id = m.group(1);
				String version = m.group(2);

				if (redundantPluginIdSet != null && redundantPluginIdSet.contains(id)) {
					deleteArchive(archives[i]);
				}

				if (!registry.containsKey(id)) {
					registry.put(id, new Object[] { version, archives[i] });
				} else {
					// The current archive wins if its timestamp is 0, or if it is newer and the
					// kept one's timestamp is not 0. For example, kept at 100 and current at 200
					// deletes the kept archive, but a kept archive at 0 beats any current one with
					// a nonzero time. The winner is stamped with the current time.
					Object[] that = (Object[]) registry.get(id);
					File thatArchive = (File) that[1];

					// 保留最后修改时间最新的版本，修改时间为0的视为最新
					if (archives[i].lastModified() == 0 || (archives[i].lastModified() - thatArchive.lastModified()) > 0
							&& thatArchive.lastModified() != 0) {
						deleteArchive(thatArchive);
						archives[i].setLastModified(System.currentTimeMillis());
						registry.put(id, new Object[] { version, archives[i] });
					} else {
						deleteArchive(archives[i]);
						thatArchive.setLastModified(System.currentTimeMillis());
					}
				}
			}
		}

		// This second pass stamps any remaining zero-time file with the current time, so no
		// survivor carries a zero stamp into the next cleanup.
		File[] confirmArchives = archiveDir.listFiles();
		for (int i = 0; i < confirmArchives.length; i++) {
			File file = confirmArchives[i];
			if (file.lastModified() == 0) {
				file.setLastModified(System.currentTimeMillis());
			}
		}
	}

	private void cleanConfiguration() {
		File updateDir = new File(configurationDir, "org.eclipse.update"); //$NON-NLS-1$
		if (updateDir.exists() && updateDir.isDirectory()) {
			deleteArchive(updateDir);
		}
		File osgiDir = new File(configurationDir, "org.eclipse.osgi"); //$NON-NLS-1$
		if (osgiDir.exists() && osgiDir.isDirectory()) {
			deleteArchive(osgiDir);
		}

		collectLog(configurationDir, "configuration.log"); //$NON-NLS-1$
	}

	private void cleanInstance() {
		collectLog(new File(instanceDir, ".metadata"), "metadata.log"); //$NON-NLS-1$//$NON-NLS-2$
		File resourceCache = new File(instanceDir, ".metadata/.plugins/org.eclipse.core.resources"); //$NON-NLS-1$
		if (resourceCache.exists()) {
			deleteArchive(resourceCache);
		}
	}

	private void cleanSite(File siteDir) {
		File featuresDir = new File(siteDir, "features"); //$NON-NLS-1$
		if (featuresDir.exists() && featuresDir.isDirectory()) {
			cleanArchiveDir(featuresDir);
		}
		File pluginsDir = new File(siteDir, "plugins"); //$NON-NLS-1$
		if (pluginsDir.exists() && pluginsDir.isDirectory()) {
			cleanArchiveDir(pluginsDir);
		}
	}

	/**
	 * Appends each .log file found directly in dir to becRootDir/log/targetFileName, after a
	 * GBK-encoded header naming the file, then deletes the source. If the folder or target file
	 * cannot be created, the source is deleted without being copied, and a target larger than
	 * 1,000,000 bytes after appending is deleted.
	 */
	private void collectLog(File dir, String targetFileName) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}

		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile() && files[i].getName().endsWith(".log")) //$NON-NLS-1$
			{
				File configLog = new File(becRootDir.getPath() + "/log/" + targetFileName); //$NON-NLS-1$
				if (!configLog.exists()) {
					try {
						// mkdir creates only the last directory level, so this step relies on
						// becRootDir already existing.
						if (!configLog.getParentFile().exists()) {
							if (!configLog.getParentFile().mkdir()) {
								files[i].delete();
								continue;
							}
						}
						if (!configLog.createNewFile()) {
							files[i].delete();
							continue;
						}
					} catch (IOException e) {
						files[i].delete();
						continue;
					}
				}

				try {
					FileInputStream in = new FileInputStream(files[i]);
					FileOutputStream out = new FileOutputStream(configLog, true);
					byte[] buffer = new byte[BUFFER_SIZE];
					String fileDescription = "\n----- " + files[i].getName() + " -----\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					out.write(fileDescription.getBytes("GBK")); //$NON-NLS-1$
					for (int length = in.read(buffer); length > 0; length = in.read(buffer)) {
						out.write(buffer, 0, length);
					}
					out.flush();
					out.close();
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// The source is removed even when the copy failed with an IOException.
				files[i].delete();

				if (configLog.length() > 1000 * 1000) {
					configLog.delete();
				}
			}
		}
	}

	/**
	 * Deletes children first because File.delete cannot remove a non-empty directory; failed
	 * deletes are ignored.
	 */
	private void deleteArchive(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			for (int i = 0; i < children.length; i++) {
				deleteArchive(children[i]);
			}
		}
		file.delete();
	}

	/**
	 * Compares major, minor and service as numbers, then the stamp as a plain string. It returns
	 * true only when versionStr is strictly greater, so "1.2.10" beats "1.2.9" and equal versions
	 * give false.
	 */
	protected boolean isNewerVersion(String versionStr, String thatVersionStr) {
		Version version = new Version(versionStr);
		Version thatVersion = new Version(thatVersionStr);

		if (version.major != thatVersion.major) {
			if (version.major > thatVersion.major) {
				return true;
			} else {
				return false;
			}
		}
		if (version.minor != thatVersion.minor) {
			if (version.minor > thatVersion.minor) {
				return true;
			} else {
				return false;
			}
		}
		if (version.service != thatVersion.service) {
			if (version.service > thatVersion.service) {
				return true;
			} else {
				return false;
			}
		}
		if (version.stamp.compareTo(thatVersion.stamp) > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Locks a file in the workspace .metadata folder with tryLock, which returns null instead of
	 * waiting when another process holds the lock. The file stays open because closing its channel
	 * releases the lock, and releaseLock does that close.
	 */
	private boolean obtainLock() {
		File metadata = new File(Platform.getLocation().toFile(), ".metadata/"); //$NON-NLS-1$
		if (!metadata.exists()) {
			metadata.mkdirs();
		}
		File lockFile = new File(metadata, APPLICATION_LOCK_FILE);
		try {
			RandomAccessFile raf = new RandomAccessFile(lockFile, "rw");
			lock = raf.getChannel().tryLock();
		} catch (IOException e) {
			lock = null;
		}
		if (lock != null) {
			return true;
		}

		return false;
	}

	private void releaseLock() {
		if (lock != null) {
			try {
				lock.channel().close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Runs on the shutdown hook thread registered in start, after the workbench has exited, and
	 * reads the directories recorded there. The lock is released last, after every cleanup step.
	 */
	public void run() {
		for (int i = 0; i < siteDirList.size(); i++) {
			cleanSite((File) siteDirList.get(i));
		}
		cleanConfiguration();
		cleanInstance();
		cleanBECRoot();
		releaseLock();
	}

	@Override
	public Object start(IApplicationContext context) throws Exception {
		// Unless the multiInstance preference is true, a process that cannot get the lock returns
		// EXIT_OK at once.
		boolean allow = Platform.getPreferencesService().getBoolean("Platform", "multiInstance", false, null);
		if (!allow && !obtainLock()) {
			return EXIT_OK;
		}

		instance = this;

		// Wait for the system preference service to be loaded
		while (Platform.getPreferencesService() == null) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Only configured sites that resolve to an existing local directory are kept for cleanup.
		siteDirList = new ArrayList();
		ILocalSite localSite = SiteManager.getLocalSite();
		IInstallConfiguration config = localSite.getCurrentConfiguration();
		IConfiguredSite[] isites = config.getConfiguredSites();
		for (int i = 0; i < isites.length; i++) {
			File dir = new File(isites[i].getSite().getURL().getFile());
			if (!dir.exists() || !dir.isDirectory()) {
				continue;
			}
			siteDirList.add(dir);
		}

		configurationDir = new File(Platform.getConfigurationLocation().getURL().getFile());
		instanceDir = new File(Platform.getInstanceLocation().getURL().getFile());
		// The resource cache is also cleared here, before the workbench starts, and not only at
		// shutdown.
		File resourceCache = new File(instanceDir, ".metadata/.plugins/org.eclipse.core.resources");
		if (resourceCache.exists()) {
			deleteArchive(resourceCache);
		}
		becRootDir = new File(Platform.getInstallLocation().getURL().getFile());

		// Enable JNA protected mode
		System.setProperty("jna.protected", "true"); //$NON-NLS-1$ //$NON-NLS-2$

		// The hook is registered only after every directory field is set, because run reads them
		// all.
		Runtime.getRuntime().addShutdownHook(new Thread(this));

		Display display = Display.getCurrent();
		if (display == null) {
			display = PlatformUI.createDisplay();
		}

		// Prerequisites load on a forked, cancellable worker under a progress dialog. If the
		// runnable fails, the error is only logged and loadStatus keeps its old value, possibly
		// null, which checkStatus treats as success.
		if (Platform.getPreferencesService().getBoolean("Platform", "showProgressDialog", true, null)) {
			// LoadingDialog needs Win32 SWT internals (out of the build): the plain progress dialog
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(null);
			dialog.open();
			dialog.getShell().setText("批量客户端正在启动...");
			try {
				dialog.run(true, true, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						loadStatus = PrerequisitePlugin.getDefault().load(monitor);
					}
				});
			} catch (InvocationTargetException e) {
				logger.error(e.getMessage(), e);
			} catch (InterruptedException e) {
				logger.error(e.getMessage(), e);
			}
		} else {
			loadStatus = PrerequisitePlugin.getDefault().load(null);
		}
		// A declined warning, an error or a cancel status ends the application before any
		// workbench window opens.
		if (!checkStatus()) {
			return EXIT_OK;
		}

		ApplicationWorkbenchAdvisor advisor = new ApplicationWorkbenchAdvisor();
		int returnCode;
		try {
			returnCode = PlatformUI.createAndRunWorkbench(display, advisor);

			// After the workbench returns, prerequisites are unloaded under a second progress
			// dialog that cannot be cancelled, while the display still exists.
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(null);
			dialog.open();
			dialog.getShell().setText("AB客户端正在关闭...");
			try {
				dialog.run(true, false, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						PrerequisitePlugin.getDefault().unload(monitor);
					}
				});
			} catch (InvocationTargetException e) {
				logger.error(e.getMessage(), e);
			} catch (InterruptedException e) {
				logger.error(e.getMessage(), e);
			}
		} finally {
			if (display != null) {
				display.dispose();
			}
		}

		// EXIT_RESTART makes the launcher start the application again.
		return returnCode == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART
				: IApplication.EXIT_OK;
	}

	public void stop() {
	}
}
