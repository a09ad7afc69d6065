/*
 * Mirrors the server resource folder of an HTML page into a local interface/www directory.
 * loadResources takes the folder of the page path and collects every leaf path under it from the
 * GlobalResourceMap through listAllFileChildren. getDownloadFileList drops unwanted paths and
 * picks those whose local stamp differs, downloadFiles fetches them as one zip, and the last loop
 * copies every kept file whose www copy is missing or differs. listPath is shared across these
 * steps: getDownloadFileList removes entries from it, so the copy loop sees only the kept files.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.util;

import cn.com.drabevia.ab.a4.client.resource.ResourceClientUtil;
import cn.com.drabevia.ab.a4.pub.resource.GlobalResourceMap;
import cn.com.drabevia.ab.a4.pub.resource.ResourceManager;
import cn.com.drabevia.ab.a4.pub.runtime.ABPlatform;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.commons.csv.CsvUtil;
import cn.com.drabevia.ab.a5.runtime.utils.IOUtil;
import cn.com.drabevia.ab.a5.runtime.utils.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 下载一体化服务端的html页面资源
 *
 */
public class IntegrationResourceUtil {
	private static Log logger = LogFactory.getLog(IntegrationResourceUtil.class);
	
	/**
	 * Relative paths left out of both download and copy, matched exactly after the page folder
	 * prefix is cut off.
	 */
	private static List<String> adoreResources = new ArrayList<String>();
	static {
		adoreResources.add("lib/jquery.js");
		adoreResources.add("lib/require.js");
		adoreResources.add("tradelib/AdoreTradeLib.js");
		adoreResources.add("tradelib/adore-custom.js");
	}
	
	/**
	 * @param htmlPath 需要加载的业务页面
	 */
	public static void loadResources(String htmlPath) {
		if (htmlPath == null || htmlPath.trim().length() == 0) {
			return;
		}
		//获取业务页面路径下所有的文件列表
		int index = htmlPath.lastIndexOf("/");
		if (index == -1) {
			return;
		}
		if(logger.isInfoEnabled()) {
			logger.info("准备加载一体化页面资源");
		}
		
		try {
			//下载文件夹下所有文件，除应用层插件文件外
			String resourcePath = htmlPath.substring(0, index);
			GlobalResourceMap grm = Context.getCurrent().get(GlobalResourceMap.class);
			List<String> listPath = new ArrayList<String>();
			listAllFileChildren(grm, resourcePath, listPath);
			List<String> downloadFileList = getDownloadFileList(grm, listPath, resourcePath);
			downloadFiles(downloadFileList.toArray(new String[0]));
			
			// The target folder sits under the parent of the configuration location.
			File wwwDir = new File(ABPlatform.getConfigurationLocation().getParentFile(), "interface/www");
			List<String> copyList = new ArrayList<String>();
			for (String path : listPath) {
				String targetPath = path.substring(resourcePath.length() + "/".length());
				File targetFile = new File(wwwDir, targetPath);
				File sourceFile = new File(ResourceManager.getRoot(), path); //该文件已经从服务端同步过来
				// A missing target is always copied; an existing one only when its stamp differs
				// from the synced source.
				if (targetFile.isFile()) {
					String targetMd5 = ResourceManager.getStamp(targetFile);
					String sourceMd5 = ResourceManager.getStamp(sourceFile);
					if (targetMd5.equals(sourceMd5)) { //更新文件已经存在
						continue;
					} 
				} 
				copyList.add(targetPath);
			}
			
			File htmlDir = new File(ResourceManager.getRoot(), resourcePath);
			for (String pathStr : copyList) {
				File f = new File(wwwDir, pathStr);
				File parentF = f.getParentFile();
				if (!parentF.exists()) {
					parentF.mkdirs();
				}
				IOUtil.copy(new FileInputStream(new File(htmlDir, pathStr)), new FileOutputStream(f));
			}
			if(logger.isInfoEnabled()) {
				logger.info("加载一体化页面资源完毕");
			}
		} catch (Exception e) {
			// Failures are logged, not thrown, so the caller gets no sign that loading stopped
			// part way.
			logger.error(e.getMessage(), e);
		}
	}

	private static void downloadFiles(String[] downloadFileList) throws IOException {
		// An empty list sends no request.
		if (downloadFileList.length == 0) {
			return;
		}
		if (logger.isInfoEnabled()) {
			logger.info("准备下载一体化资源列表，文件个数:" + downloadFileList.length);
		}
		
		// All files go in one request, joined as CSV into the fileList query parameter.
		URL url = ResourceClientUtil.getURL("?fileList=" + CsvUtil.stringArrayToCsv(downloadFileList), "zipFilesAndDownload");
		File workspace = ResourceManager.getRoot();
		// The zip is unpacked into the resource root, where the copy step in loadResources reads
		// the files, and it is deleted in finally whether or not unpacking succeeded.
		File zipFile = new File(workspace, UUID.randomUUID() + ".zip");
		try {
			IOUtil.copy(url.openStream(), new FileOutputStream(zipFile));
			ZipUtil.unZip(zipFile.getAbsolutePath(), workspace.getAbsolutePath());
			if (logger.isInfoEnabled()) {
				logger.info("下载一体化资源列表完毕，资源包大小:" + zipFile.length() + "字节");
			}
		} finally {
			if (zipFile.exists() && !zipFile.delete()) {
				logger.error("删除文件失败：" + zipFile);
			} 
		}
	}

	private static List<String> getDownloadFileList(GlobalResourceMap grm, List<String> listPath, String resourcePath) {
		File workspace = ResourceManager.getRoot();
		List<String> downloadFileList = new ArrayList<String>();
		for (Iterator<String> it = listPath.iterator(); it.hasNext();) {
			String path = it.next();
			String targetPath = path.substring(resourcePath.length() + "/".length());
			// Order matters: the fixed resources do not start with an underscore, so they are
			// removed here silently before the underscore rule could log an error for them.
			if (adoreResources.contains(targetPath)) { //跳过一体化资源文件
				it.remove();
			} else if (!targetPath.startsWith("_")) { //文件需要以"_"开头
				logger.error("一体化页面资源目录下的文件命名必须以下划线开头，文件" + path + "不会被加载，请重新命名");
				it.remove();
			} else { //判断本地同步文件是否存在，如果存在且md5值相同，则直接跳过此文件
				File f = new File(workspace, path);
				if (f.exists()) { //如果本地文件存在，则根据md5判断本地文件是否需要更新
					String serverStamp = grm.getStamp(path);
					String localStamp = ResourceManager.getStamp(f);
					if (serverStamp.equals(localStamp)) { //不需要更新
						continue; //跳过某个文件
					} 
				} 
				// Missing local files and files whose local stamp differs from the server stamp
				// are both downloaded.
				downloadFileList.add(path);
			}
		}
		return downloadFileList;
	}

	private static void listAllFileChildren(GlobalResourceMap grm, String resourcePath, List<String> listPath) {
		// A null child list marks a file, which is added; a folder recurses into each child, so an
		// empty folder adds nothing.
		List<String> listPahtChildren = grm.listPathChildren(resourcePath);
		if (listPahtChildren != null) {
			for (String path : listPahtChildren) {
				listAllFileChildren(grm, path, listPath);
			}
		} else {
			listPath.add(resourcePath);
		}
	}
}
