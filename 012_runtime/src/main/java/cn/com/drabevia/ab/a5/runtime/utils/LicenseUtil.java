package cn.com.drabevia.ab.a5.runtime.utils;

import cn.com.drabevia.license.LicenseReader;
import cn.com.drabevia.license.exception.LicenseException;
import cn.com.drabevia.license.model.LicenseModel;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LicenseUtil {
    public static final Log logger = LogFactory.getLog(LicenseUtil.class);
	private static final String copyright = "版权声明：\n	本版权声明提到的软件著作权、版权和知识产权属于示例软件集团所有，" +
			"并受《中华人民共和国著作权法》、《计算机软件保护条例》、《知识产权保护条例》和相关国际版权条约、法律、法规，以及" +
			"其他知识产权法律和条约的保护，并且进行了软件登记。任何单位和个人未经示例软件集团授权不能使用、修改、再发" +
			"布本软件的任何部分，否则将视为非法侵害，我公司保留依法追究其责任的权利。示例软件集团保留在不通知用户的情况" +
			"下对本版权声明提到的软件进行修改、升级的权力，并保留对升级版本修改许可协议的权力。\n\n	" +
			"本版权声明提到的软件是包括但不限于以下部分：\n" +
			"1、 ABS（前端系统服务器）、ABC（前端系统客户端）、ABIDE（前端系统集成开发工具）；\n" +
			"2、 前端系统AB的相关源码、文字、图片等资源。\n" +
			"3、 前端系统其它配套工具和软件。";

	/**
	 * Holds the model from the most recent successful read; a LicenseException leaves the previous
	 * value in place.
	 */
	private static LicenseModel model;

	public static String checkLicense(){
		File configDir = new File(getResourcePath("config"));
		String[] file = configDir.list();
		String licenseName = "";
		if (file != null) {
			// If several .lic files are present, the last name returned by File.list is used, and
			// that order is not specified.
			for (int i = 0; i < file.length; i++) {
				if(file[i].endsWith(".lic")){
					licenseName = file[i];
				}
			}
		}

		// With no .lic found, licenseName is empty and licenseFile points at the config directory
		// itself; the length check below sends that case to the "not found" message.
		File licenseFile = new File(configDir,licenseName);
		if(licenseName.length() != 0 && licenseFile.exists()) {
			try {
				model = LicenseReader.getLicenseModel(licenseFile.getAbsolutePath(), "ABS");
			} catch (LicenseException e) {
				return "授权文件校验出错 " + e.getMessage();
			}
			// A null model means the file parsed but had no entry for "ABS", which is reported as
			// a failure rather than printed.
			if (model == null) {
				return "授权文件不含所需的授权信息 " + licenseFile.toString();
			}

			/**
			 * 校验通过以后输出授权内容
			 */
			System.out.println("\n******************************************");
			System.out.println(getCopyRight());
			System.out.println("******************************************\n");
			System.out.println("******************************************");
			StringBuffer sb = new StringBuffer();
			sb.append("客户名称：" + model.getCustomer() + "\n");
			sb.append("许可证类型：" + model.getLicenseType() + "\n");
			sb.append("到期日期：" + model.getExpirationDate() + "\n");
			sb.append("产品线名称：" + model.getProductLineName() + "\n");
			sb.append("产品线ID：" + model.getProductLineID() + "\n");
			sb.append("产品名称：" + model.getProductName() + "\n");
			sb.append("产品ID：" + model.getProductID() + "\n");
			sb.append("发证日期：" + model.getIssuingDate() + "\n");
			sb.append("产品版本号：" + model.getVersion() + "\n");
			sb.append("许可证序列号：" + model.getSerialID() + "\n");
			sb.append("版权声明：" + model.getCopyrightNotice());
			System.out.println(sb.toString());
			System.out.println("******************************************\n");
			return null;
		}else{
			// The message includes the path tried, which is the config directory when no .lic file
			// was listed.
			return "授权文件不存在 " + licenseFile.toString();
		}
	}
	
	public static String getCopyRight(){
		return LicenseUtil.copyright;
	}

	/**
	 * 获取应用所在目录的绝对路径
	 * @return
	 */
	public static String getBaseJarPath(){
		return CommonUtils.getBaseJarPath();
	}
	
	/**
	 * 应用jar包所在目录
	 * @return
	 */
	public static File getApplicationDirectory() {
		// Resolves the directory that holds the running jar, or a working directory when the
		// application is not run from a jar (one place: CommonUtils).
		return CommonUtils.getApplicationDirectory();
	}

	/**
	 * sub is resolved by CommonUtils; checkLicense passes "config".
	 */
	public static String getResourcePath(String sub) {
		return CommonUtils.getResourcePath(sub);
	}
}
