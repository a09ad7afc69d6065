package cn.com.drabevia.ab.a5.runtime.servlets;

import cn.com.drabevia.ab.a5.runtime.config.NoInterception;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;
import cn.com.drabevia.ab.a5.runtime.utils.FileUtil;
import cn.com.drabevia.ab.a5.runtime.utils.IOUtil;
import cn.com.drabevia.ab.a5.runtime.utils.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 以gzip方式上传文件到服务器
 *
 */

@NoInterception
@WebServlet(urlPatterns = { "/servlets/gzipUploadFile/*" })
public class GzipUploadFileServlet extends HttpServlet {

	private static final long serialVersionUID = 63247623846237647L;
	private static final Log logger = LogFactory.getLog(GzipUploadFileServlet.class);

	private static final Map<String, String> encodeMap = new HashMap<>();

	static {
		encodeMap.put("%2B", "+");
		encodeMap.put("%2F", "/");
		encodeMap.put("%3F", "?");
		encodeMap.put("%25", "%");
		encodeMap.put("%23", "#");
		encodeMap.put("%26", "&");
		encodeMap.put("%3D", "=");
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		doGet(req, resp);
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

		String fileName = req.getParameter("filePath");
		String fileMd5 = req.getParameter("fileMd5");

		if (fileName != null && fileName.trim().length() != 0) {

			// 网络传输过程中保留特殊符号
			for (String encoded : encodeMap.keySet()) {
				fileName = fileName.replace(encoded, encodeMap.get(encoded));
			}

			// 是否是断点接收数据
			String append = req.getParameter("append");

			// 指定位置开始写入
			File serverFile = new File(fileName);
			// 只能写入应用目录之内的文件
			if (!CommonUtils.isInApplicationDirectory(serverFile)) {
				resp.sendError(HttpServletResponse.SC_FORBIDDEN);
				return;
			}

			// 接受请求，保存文件
			FileUtil.mkdirs(serverFile.getParentFile());
			try (GZIPInputStream input = new GZIPInputStream(req.getInputStream());
					FileOutputStream output = new FileOutputStream(serverFile, "true".equals(append))) {
				IOUtil.copy(input, output);
			} catch (Exception e) {
				logger.error("接收上传的文件[" + fileName + "]失败", e);
				resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				return;
			}

			// 校验结果，比对文件md5
			if (fileMd5 == null) {
				resp.sendError(HttpServletResponse.SC_OK);
				resp.flushBuffer();
				return;
			}

			String serverFileMd5 = MD5Util.md5(serverFile);
			if (!fileMd5.equals(serverFileMd5)) {
				resp.setCharacterEncoding("UTF-8");
				resp.sendError(HttpServletResponse.SC_CONFLICT,
						"clientFile:" + fileMd5 + ",serverFile:" + serverFileMd5);
				if (!serverFile.delete()) {
					logger.error("删除文件失败：" + serverFile);
				}
			}
			resp.flushBuffer();

		} else {
			logger.error("上传的文件路径[" + fileName + "],路径不可为空");
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
}
