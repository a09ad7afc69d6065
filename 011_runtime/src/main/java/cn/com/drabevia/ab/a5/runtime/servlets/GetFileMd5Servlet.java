package cn.com.drabevia.ab.a5.runtime.servlets;

import cn.com.drabevia.ab.a5.runtime.config.NoInterception;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;
import cn.com.drabevia.ab.a5.runtime.utils.MD5Util;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingClass;

/**
 * 获取服务器文件MD5值的HTTP服务
 *
 */
@NoInterception
@WebServlet(urlPatterns = { "/servlets/getFileMd5/*" })
@ConditionalOnMissingClass("cn.com.drabevia.micro.product.resource.ab.servlet.ResourceServlet")
public class GetFileMd5Servlet extends HttpServlet {

	private static final long serialVersionUID = 1546430045853048200L;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		String filePath = request.getParameter("filePath");
		String md5 = null;
		if (filePath != null) {

			File file = new File(filePath);
			// 只能读取应用目录之内的文件
			if (!CommonUtils.isInApplicationDirectory(file)) {
				response.sendError(HttpServletResponse.SC_FORBIDDEN);
				return;
			}
			if (file.exists() && file.isFile()) {

				md5 = MD5Util.md5(file);
			}
		}

		response.getWriter().print((md5 == null? "null":md5));
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		this.doGet(request, response);
	}
}
