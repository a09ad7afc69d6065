/*
 * Runs a repeated load loop: main creates one instance, calls init once, calls action 10000 times,
 * then calls end, handing each phase to the Main2 script object built in the constructor. Each
 * action posts ten numbered local image files to an upload servlet through upload, then returns
 * the script's run result. upload sends a multipart POST with a target-path field and the file,
 * reports success only on HTTP 200, and always releases the connection.
 */
package cn.com.rentefen.http.client.test;

import cn.com.drabevia.ab.testscripts.Main2;

import java.io.File;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

public class Actions {

	private Main2 testScript = null;

	/**
	 * The script gets fixed connection and file arguments here; main calls init before any action
	 * and calls end after the last one.
	 */
	public Actions() {
		testScript = new Main2("tcp://10.14.19.73:61629",
				"D:\\document\\abstrace\\T510001_7.abtrace"); // 需在这里写脚本锁用到的参数
	}

	public static void main(String[] args) throws Throwable {
		Actions action = new Actions();
		action.init();
		for (int i = 0; i < 10000; i++) {
			action.action();
		}
		action.end();
	}

	/**
	 * 从本地上传文件到server节点
	 * 
	 * @param url
	 *            server端程序的具体地址,如http://xxx.xxx.xxx.xxx:8080/test/
	 *            servlets/fileupload
	 * @param file
	 *            要上传的本地文件名（含路径）
	 * @param serverpath
	 *            要上传到服务器上的哪个路径
	 */
	public static void upload(String url, File file,
			String serverpath) {
		// The finally block releases this method's connection whether execution returns a status
		// or throws.
		PostMethod filePost = new PostMethod(url);
		try {
			// 通过以下方法可以模拟页面参数提交
			// 采用multipart方式上传文件
			Part[] parts = { new StringPart("serverpath", serverpath, "utf-8"),
					new FilePart("datafile", file, null, "utf-8") };
			// 向PostMethod请求中添加数据
			filePost.setRequestEntity(new MultipartRequestEntity(parts,
					filePost.getParams()));
			// 声明一个HttpClient对象
			HttpClient clients = new HttpClient();
			// Any status other than 200 prints a failure, and that includes redirects. Exceptions,
			// such as an unreadable local file, are only printed and never rethrown, so the
			// caller's loop keeps running.
			int status = clients.executeMethod(filePost);
			if (status == HttpStatus.SC_OK) {
				System.out.println("上传成功");
			} else {
				System.out.println("上传失败");
			}
		} catch (Exception ex) {
			ex.printStackTrace();

		} finally {
			filePost.releaseConnection();
		}
	}

	public int init() throws Throwable {
		testScript.init();
		return 0;
	}

	public int action() throws Throwable {
		// The returned time is discarded, so this call has no effect on the result.
		System.currentTimeMillis();
		String serverpath = "/nfsc/embis_vol1/bocp/image/grinder/test/";
		
		// Files are numbered 1 to 10 inclusive, and each file keeps its number on the server; for
		// example, i=3 uploads 3.jpg to serverpath plus 3.jpg.
		for (int i = 1; i <= 10; i++) {
			/*RESTful上传图片*/
			upload("http://10.14.19.73:8885/servlets/fileupload", new File(
					"D:\\ceshiTP\\"+i+".jpg"), serverpath+i+".jpg");
		}
		
		// Upload outcomes do not change the return value; only the script's run result is
		// returned.
		return testScript.run();
	}

	public int end() throws Throwable {
		testScript.end();
		return 0;
	}
}
