package cn.com.drabevia.ab.a5.runtime.servlets;

import cn.com.drabevia.ab.a5.runtime.config.NoInterception;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;
import cn.com.drabevia.ab.a5.runtime.utils.IOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 以gzip方式从服务器下载文件：/servlets/gzipDownloadFile/&lt;文件路径&gt;，路径与getFileMd5的filePath同样解析
 *
 */
@NoInterception
@WebServlet(urlPatterns = { "/servlets/gzipDownloadFile/*" })
public class GzipDownloadFileServlet extends HttpServlet {

	private static final long serialVersionUID = 3811470356209314571L;
	private static final Log logger = LogFactory.getLog(GzipDownloadFileServlet.class);

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		doGet(req, resp);
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

		// 去掉servlet名后的分隔符"/"
		String filePath = req.getPathInfo() == null ? "" : req.getPathInfo().substring(1);
		File file = new File(filePath);
		// 只能读取应用目录之内的文件
		if (!CommonUtils.isInApplicationDirectory(file)) {
			resp.sendError(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		if (!file.isFile()) {
			logger.error("下载的文件[" + filePath + "]不存在");
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		}

		try (FileInputStream input = new FileInputStream(file);
				GZIPOutputStream output = new GZIPOutputStream(resp.getOutputStream())) {
			IOUtil.copy(input, output);
		}
	}
}
