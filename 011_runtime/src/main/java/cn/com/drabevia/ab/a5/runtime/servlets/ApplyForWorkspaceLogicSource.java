package cn.com.drabevia.ab.a5.runtime.servlets;

import cn.com.drabevia.ab.a5.runtime.config.NoInterception;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 申请下载工作空间源代码
 *
 */
@NoInterception
@WebServlet(urlPatterns = { "/servlets/ApplyForWorkspaceLogicletSource/*" })
public class ApplyForWorkspaceLogicSource extends HttpServlet {

	private static final long serialVersionUID = -7412441803502515171L;
	private static final Log logger = LogFactory.getLog(ApplyForWorkspaceLogicSource.class);

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

		doprocess(req, resp);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

		doprocess(req, resp);
	}

	private void doprocess(HttpServletRequest req, HttpServletResponse response) throws ServletException, IOException {

		File downFile = CommonUtils.getWorkspaceDir();
		if ((downFile != null) && downFile.exists()) {

			// 设置文件ContentType类型
			try {
				String name = "workspaceLogiclet.zip";
				response.setContentType("application/octet-stream");
				response.setHeader("Content-Disposition", "attachment;fileName=" + URLEncoder.encode(name, "UTF-8"));// 设置在下载框默认显示的文件名
			} catch (UnsupportedEncodingException e) {
				throw e;
			}
			List<String> errPaths = new ArrayList<>();
			try (OutputStream outputStream = response.getOutputStream()) {

				try (ZipOutputStream zos = new ZipOutputStream(outputStream)) {
					writeFileByZipOS(zos, downFile, downFile.getAbsolutePath());
				}

			} catch (IOException e) {
				throw e;
			} finally {
				if (!errPaths.isEmpty()) {
					logger.info(String.format("批量下载的%s文件不存在", errPaths));
				}
			}
		}
	}

	/**
	 * 将要压缩的文件根据物理路径生成对应的ZIP文件结构
	 *
	 * @param zos
	 *            ZipOutputStream对象
	 * @param file
	 *            要压缩的文件对象
	 * @param relativePath
	 *            相对路径,可以使用getRelativeJarPath方法
	 */
	private static void writeFileByZipOS(ZipOutputStream zos, File file, String relativePath) {
		if (file.isDirectory()) {
			for (File subFile : file.listFiles()) {
				writeFileByZipOS(zos, subFile, relativePath);
			}
		} else {

			if (!file.getName().endsWith(".java")) {
				return;
			}
			byte[] buffer = new byte[1024 * 4];

			String actPath;

			if (!CommonUtils.isEmpty(relativePath)) {
				actPath = getRelativeJarPath(file, relativePath);
			} else {
				actPath = file.getAbsolutePath();
			}
			if (actPath.startsWith("/")) {
				actPath = actPath.substring(1);
			}
			ZipEntry entry = new ZipEntry(actPath);
			try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(file))) {
				zos.putNextEntry(entry);
				int len = 0;
				while ((len = in.read(buffer)) != -1) {
					zos.write(buffer, 0, len);
				}
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			} finally {
				if (entry != null) {
					try {
						zos.closeEntry();
					} catch (Exception e) {
					}
				}
			}
		}
	}

	public static String getRelativeJarPath(File actualFile, String relativePath) {
		String actualPath = actualFile.getAbsolutePath().replaceAll("\\\\", "/");
		relativePath = relativePath.replaceAll("\\\\", "/");
		actualPath = actualPath.replace(relativePath, "");
		return actualPath;
	}
}
