package cn.com.drabevia.ab.a5.runtime.servlets;

import cn.com.drabevia.ab.a5.runtime.config.NoInterception;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.boot.system.ApplicationHome;

/**
 * 申请下载逻辑组件
 *
 */
@NoInterception
@WebServlet(urlPatterns = { "/servlets/ApplyForLogicletSource/*" })
public class ApplyForLogicSource extends HttpServlet {

	private static final long serialVersionUID = -7412441803502515171L;

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

		doprocess(req, resp);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

		doprocess(req, resp);
	}

	private void doprocess(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

		// 获取源代码地址
		ApplicationHome home = new ApplicationHome();
		String source = home.getDir().getAbsolutePath();
		File downFile = new File(source + "/src.zip");
		if ((downFile != null) && downFile.exists() && downFile.isFile()) {

			OutputStream os = resp.getOutputStream();
			InputStream is = null;

			try {

				is = new FileInputStream(downFile);

				byte buff[] = new byte[4096];
				int length = 0;
				while ((length = is.read(buff)) > 0) {

					os.write(buff, 0, length);
				}
			} finally {

				if (is != null) {

					is.close();
				}
			}
		}

	}
}
