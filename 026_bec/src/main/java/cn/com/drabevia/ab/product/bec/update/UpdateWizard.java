/*
 * Applies updates that an UpdateScheduler has already downloaded. performFinish runs this object
 * as a cancellable background job in the wizard container. run copies each downloaded .jar into
 * the plugins folder next to the configuration area, or unpacks each .jardir zip into a folder of
 * the same base name. It then passes the scheduler's redundant plugin ids to BECApplication,
 * reports completion to the parent cell and offers a restart. If that plugins folder cannot be
 * found, run only pauses five seconds.
 */
package cn.com.drabevia.ab.product.bec.update;

import cn.com.drabevia.ab.communication.CellUnit;
import cn.com.drabevia.ab.communication.CommunicationPlugin;
import cn.com.drabevia.ab.product.bec.BECApplication;
import cn.com.drabevia.ab.product.bec.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class UpdateWizard extends Wizard implements IRunnableWithProgress {
	
	private static final Log logger = LogFactory.getLog(UpdateWizard.class);
	private UpdateScheduler scheduler;
	/**
	 * Stays null when the configuration location cannot be resolved, which run treats the same as
	 * a missing folder.
	 */
	private File installPluginsDir;
	
	public UpdateWizard(UpdateScheduler updateScheduler){
		this.scheduler = updateScheduler;
		this.setWindowTitle("自动更新");//$NON-NLS-1$
		this.setNeedsProgressMonitor(true);
		try {
			// FileLocator.toFileURL gives a file: URL, so getFile yields a local path; a
			// configuration at /opt/app/configuration gives /opt/app/plugins.
			File configDir = new File(FileLocator.toFileURL(Platform.getConfigurationLocation().getURL()).getFile());
			installPluginsDir = new File(configDir.getParent(), "plugins");//$NON-NLS-1$ 
		} catch (IOException e) {
		}
	}

	@Override
	public void addPages() {
		UpdateWizardPage page = new UpdateWizardPage(scheduler);
		addPage(page);
	}

	@Override
	public boolean performFinish() {
		try {
			// Arguments fork=true and cancelable=true run the run method below on a worker thread
			// while the dialog shows progress; failures are only logged and true is returned, so
			// the wizard closes even when installation failed.
			this.getContainer().run(true, true, this);
		} catch (InvocationTargetException e) {
			logger.error(e.getMessage(), e);
		} catch (InterruptedException e) {
			logger.error(e.getMessage(), e);
		}
		return true;
	}

	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// Five units in all: four go to the SubProgressMonitor in installDownloadedPlugins and one
		// to registerRedundantPlugins; the debug branch spends all five at one per second.
		monitor.beginTask("升级更新，需要十几秒，请耐心等候...", 5);//$NON-NLS-1$

		if (installPluginsDir == null || !installPluginsDir.exists()) {
			// 处理调试情况
			monitor.setTaskName("调试环境，停留5秒后继续");//$NON-NLS-1$
			for (int i = 0; i < 5; i++) {
				monitor.worked(1);
				Thread.sleep(1000);
			}
		} else {
			// A false result means an IO error already cancelled the monitor; the exception skips
			// registration, notification and the restart prompt.
			if (!installDownloadedPlugins(monitor)) {
				throw new InterruptedException();
			}
			registerRedundantPlugins(monitor);
			try {
				// A failed notification is only printed, so the restart prompt still follows.
				notifyUpdateFinished();
			} catch (IOException e) {
				e.printStackTrace();
			}
			monitor.done();
			final Display display = Display.getDefault();
			// This code runs on the forked worker thread, so the dialog must be queued onto the UI
			// thread.
			display.asyncExec(new Runnable(){
				public void run() {
					// the wizard may be closed by now: then the question has no parent
					if(MessageDialog.openConfirm(getContainer() == null ? null : getContainer().getShell(), "请确认", "升级完毕，是否现在重启客户端?")){
						// the scheduler runs among the prerequisites, before the workbench: restart once it is up
						display.asyncExec(new Runnable() {
							public void run() {
								// If the workbench is not yet up or still starting, the same
								// runnable is rescheduled every 500 ms until a restart is
								// possible.
								if (PlatformUI.isWorkbenchRunning() && !PlatformUI.getWorkbench().isStarting()) {
									PlatformUI.getWorkbench().restart();
								} else {
									display.timerExec(500, this);
								}
							}
						});
					}
				}
			});
		}
	}

	/**
	 * 注册多余的插件列表
	 * @param monitor
	 */
	private void registerRedundantPlugins(IProgressMonitor monitor) {
		monitor.setTaskName("卸载多余插件");//$NON-NLS-1$
		// The scheduler's list holds plugin id strings, each handed to the application singleton
		// in order.
		Iterator it = scheduler.getRedundantPluginList().iterator();
		while (it.hasNext()) {
			BECApplication.getInstance().addRedundantPluginId((String)it.next());
		}
		monitor.worked(1);
	}

	/**
	 * 安装已下载的插件
	 * @param monitor
	 */
	private boolean installDownloadedPlugins(IProgressMonitor monitor) {
		// Maps the parent's four units onto one tick per file; with two files, each tick advances
		// the parent by two.
		SubProgressMonitor spm = new SubProgressMonitor(monitor, 4);
		List infoList = scheduler.getDownloadedInfoList();
		spm.beginTask("", infoList.size());//$NON-NLS-1$
		spm.setTaskName("安装更新插件");//$NON-NLS-1$
		Iterator it = infoList.iterator();
		while (it.hasNext()) {
			UpdateScheduler.PluginInfo info = (UpdateScheduler.PluginInfo) it.next();
			// Only ids with the product prefix are shown as the sub-task; others still advance the
			// progress.
			if (info.id.startsWith("cn.com.drabevia")) {//$NON-NLS-1$
				spm.subTask(info.id);
			}
			InputStream is = null;
			OutputStream os = null;
			ZipFile zipFile = null;
			try {
				// The file-name suffix selects the handling; a name ending in neither suffix is
				// not installed but is still counted and later deleted.
				File downloadFile = new File(scheduler.getDownloadPluginsDir(), info.fileName);
				// 根据文件后缀分别处理
				if (info.fileName.endsWith(".jar")) {
					is = new FileInputStream(downloadFile);
					os = new FileOutputStream(new File(installPluginsDir, info.fileName));
					byte[] buffer = new byte[4096];
					int length = 0;
					while ((length = is.read(buffer)) > 0) {
						os.write(buffer, 0, length);
					}
				} else if (info.fileName.endsWith(".jardir")) {
					// For example "foo_1.0.jardir" becomes the folder "foo_1.0".
					String pluginDirName = info.fileName.substring(0, info.fileName.length() - ".jardir".length());
					File pluginDir = new File(installPluginsDir, pluginDirName);
					if (!pluginDir.exists() || !pluginDir.isDirectory()) {
						pluginDir.mkdir();
					}
					zipFile = new ZipFile(downloadFile);
					Enumeration em = zipFile.entries();
					while (em.hasMoreElements()) {
						ZipEntry entry = (ZipEntry) em.nextElement();
						String name = entry.getName();
						// Directory entries end with '/'; mkdir creates one level only, so it
						// succeeds only when the parent already exists.
						if (name.charAt(name.length() - 1) == '/') {
							name = name.substring(0, name.length() - 1);
							// Rejects names that resolve outside pluginDir, such as "../x", before
							// anything is created.
							File entryDir = resolveEntryFile(pluginDir, name);
							entryDir.mkdir();
							// Every unpacked directory and file, and each file's parent, gets
							// modification time 0 (the epoch).
							entryDir.setLastModified(0L);
							continue;
						}
						File entryFile = resolveEntryFile(pluginDir, name);
						is = zipFile.getInputStream(entry);
						os = new FileOutputStream(entryFile);
						byte[] buffer = new byte[4096];
						int length = 0;
						while ((length = is.read(buffer)) > 0) {
							os.write(buffer, 0, length);
						}
						// Closing per entry keeps only one pair of streams open; finally then
						// closes just the last pair again.
						is.close();
						os.close();
						entryFile.setLastModified(0L);
						entryFile.getParentFile().setLastModified(0L);
					}
				}
			} catch (IOException e) {
				// The first failure cancels the whole parent monitor and stops; files already
				// installed stay, and downloads are kept.
				logger.error(e.getMessage(), e);
				monitor.setCanceled(true);
				return false;
			} finally {
				// 收尾工作
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						// Ignore
					}
				}
				if (os != null) {
					try {
						os.close();
						// For a .jar this is the copy just written, which gets timestamp 0 like
						// the unpacked files.
						File of = new File(installPluginsDir, info.fileName);
						of.setLastModified(0L);
					} catch (IOException e) {
						// Ignore
					}
				}
				if (zipFile != null){
					try {
						zipFile.close();
					} catch (IOException e) {
						// Ignore
					}
				}
			}
			spm.worked(1);
			spm.subTask("");
		}
		spm.done();
		// Reached only when every file installed without error; each downloaded source file is
		// then deleted.
		Iterator it1 = scheduler.getDownloadedInfoList().iterator();
		while (it1.hasNext()) {
			UpdateScheduler.PluginInfo info = (UpdateScheduler.PluginInfo) it1.next();
			File file = new File(scheduler.getDownloadPluginsDir(), info.fileName);
			file.delete();
		}
		return true;
	}
	/**
	 * Canonical paths resolve ".." and symbolic links. The trailing separator in the prefix test
	 * keeps "/p/foo_1.0x" from counting as inside "/p/foo_1.0", while a name resolving to the base
	 * itself is allowed.
	 */
	private static File resolveEntryFile(File baseDir, String name) throws IOException {
		File target = new File(baseDir, name);
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
			throw new IOException("Zip entry is outside of the target directory: " + name);
		}
		return target;
	}

	/**
	 * 对客户端做整体备份。
	 */
	private void backupABC(){
		try {
			logger.info("开始整体备份abc ... ");
			String abc_root = Platform.getInstallLocation().getURL().getFile();
			File abc_parent = new File(abc_root).getParentFile();
			File abc_bak = new File(abc_parent, "abc_bak");
			if (abc_bak.getAbsolutePath().equalsIgnoreCase(new File(abc_root).getAbsolutePath())) {
				logger.info("备份路径 " + abc_root + "与abc的当前路径重复，重新建立备份目录。");
				abc_bak = new File(abc_parent, "abc_bak1");
			}
			FileUtil.copyFilesOnly(new File(abc_root), abc_bak);
			FileUtil.copyFilesOnly(new File(abc_root, "configuration"), new File(abc_bak, "configuration"));
			FileUtil.copyDirectory(new File(new File(abc_root, "configuration"), "themes"), new File(new File(abc_bak, "configuration"), "themes"));
			File plugins = new File(abc_bak, "plugins");
			FileUtil.deleteFile(plugins);
			FileUtil.copyDirectory(new File(abc_root, "plugins"), plugins);
			File workspace_bak = new File(abc_bak, "workspace");
			if (!workspace_bak.exists()) workspace_bak.mkdir();
			FileUtil.copyDirectory(new File(new File(abc_root, "workspace"), ".metadata/.plugins/org.eclipse.core.runtime/.settings"), 
					new File(workspace_bak, ".metadata/.plugins/org.eclipse.core.runtime/.settings"));
			logger.info("备份abc完成，备份到了" + abc_bak);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
	
	/**
	 * 告诉abs更新完毕
	 * @throws IOException
	 */
	private void notifyUpdateFinished() throws IOException{
		logger.info("notify abs with succesful update message");
		// Sends a map of strings: app=updateResult, the client ip, its mask as netip, this cell's
		// oid and finished="true", to the parent cell's updateService address.
		CellUnit unit = CommunicationPlugin.getDefault().getCellUnit("updateModuleClient");
		Map map = new HashMap();
		map.put("app", "updateResult");
		String ip = InetAddressUtil.getClientIp();
		map.put("ip", ip);
		map.put("netip", InetAddressUtil.getMask(ip));
		map.put("oid", CommunicationPlugin.getDefault().getCell().getOid());
		map.put("finished", String.valueOf(true));
		unit.exchangeMap(CommunicationPlugin.getDefault().getCell().getParentOid() + "/updateService", "updateService", map, -1L);
	}
}
