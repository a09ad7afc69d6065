/*
 * Verifies the digital signatures in a PDF file through the NetSign agent and returns the outcome
 * as a JSON string. handleCommand reads "pdfPath" and "FilePath" from the command and passes them
 * to verifySign. verifySign loads the whole file, initialises the agent from a config file under
 * the Eclipse configuration location and turns each signature result into a map. The command
 * output is always "success", so callers must read "errorCode" inside the "result" JSON to learn
 * whether verification worked.
 */
package cn.com.drabevia.ab.a4.client.lfc.guilin.bank.YQ;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.infosec.netsign.agent.NetSignAgent;
import cn.com.infosec.netsign.agent.exception.NetSignAgentException;
import cn.com.infosec.netsign.agent.exception.ServerProcessException;
import cn.com.infosec.netsign.base.PDFParameters;
import cn.com.infosec.netsign.base.PDFVerifyResult;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.Platform;

public class PdfSignVerifyToHandler implements ICommandHandler {
	static Log logger = LogFactory.getLog(PdfSignVerifyToHandler.class);
	
	/**
	 * pdf文件签名验证
	 */
	public String verifySign(String pdfPath,String FilePath) {
		logger.debug("待验签的pdf文档路径:" + pdfPath);

		// 最终以json形式返回
		Map<String, String> retMap = new HashMap<String, String>();
		// The overall code stays "-1" until every signature has been processed; each catch branch
		// overwrites it with the agent's code or "-1".
		retMap.put("errorCode", "-1");

		List<Map<String, String>> retList = new ArrayList<Map<String, String>>();
		Map<String, String> signMap = null;
		FileInputStream in = null;

		// 以下两个变量是存储证书有效期的
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// One Date object is reused for both validity bounds, which works because each value is
		// formatted right after setTime.
		Date date = new Date();

		try {
			in = new FileInputStream(pdfPath);
			// The buffer is sized from available() and filled by a single read call.
			byte[] bs = new byte[in.available()];
			in.read(bs);

			PDFParameters para = new PDFParameters();
			para.setPdf(bs);

			String abcPath = new File(Platform.getConfigurationLocation()
					.getURL().getFile()).getAbsolutePath();
			logger.debug("===========开始加载签名服务配置文件");
			// The agent is re-initialised on every verification. The path is checked first, so a
			// config path outside the configuration directory ends in the generic catch with
			// errorCode "-1".
			NetSignAgent.initialize(resolveConfigFile(abcPath, FilePath));
			logger.debug("===========结束加载签名服务配置文件");
			logger.debug("===========开始调用verifySign");
			ArrayList results = NetSignAgent.pdfVerify(para, true);
			for (int i = 0; i < results.size(); i++) {
				signMap = new HashMap<String, String>();
				PDFVerifyResult pvr = (PDFVerifyResult) results.get(i);
				logger.debug("签名区域名称:" + pvr.getFieldName());
				signMap.put("fieldName", pvr.getFieldName());
				// A return code of 1 means the signature verified. Any other code records only the
				// field name and that code.
				if (pvr.getReturnCode() != 1) {
					logger.error("pdf验签失败:" + pdfPath + " 返回码:"
							+ pvr.getReturnCode());
					signMap.put("errorCode", "" + pvr.getReturnCode());
				} else {
					// The agent reports validity bounds in seconds, so they are scaled to
					// milliseconds (e.g. 60 becomes 60000).
					date.setTime(pvr.getNotBefore() * 1000L);
					String notBefore = format.format(date);
					date.setTime(pvr.getNotAfter() * 1000L);
					String notAfter = format.format(date);
					signMap.put("errorCode", "1");
					signMap.put("fieldName", pvr.getFieldName());
					signMap.put("subject", pvr.getSubject());
					signMap.put("issuerSubject", pvr.getIssuerSubject());
					// The certificate serial number is rendered in base 16, so 255 becomes "ff".
					signMap.put("sn", pvr.getSn().toString(16));
					// Both bounds use the yyyy-MM-dd HH:mm:ss pattern and are joined with a single
					// "-".
					signMap.put("validDate", notBefore + "-" + notAfter);
					// 返回base64编码的证书
					signMap.put("B64cert", pvr.getB64cert());
				}
				retList.add(signMap);
			}

			// 返回值
			retMap.put("errorCode", "1");
			// The per-signature list is serialised to its own string, so "signResults" is JSON
			// text nested inside the returned JSON. A PDF with no signatures yields "[]" with
			// errorCode "1".
			retMap.put("signResults", JSON.toJSONString(retList));
		} catch (NetSignAgentException e) {
			logger.error("pdf验签异常:" + pdfPath, e);
			retMap.put("errorCode", "" + e.getErrorCode());
		} catch (ServerProcessException e) {
			logger.error("pdf验签异常:" + pdfPath, e);
			retMap.put("errorCode", "" + e.getErrorCode());
		} catch (Exception e) {
			logger.error("pdf验签发生异常:" + pdfPath, e);
			retMap.put("errorCode", "-1");
		} finally {
			// Close failures are swallowed so they cannot replace the result already built.
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				// ignore
			}
		}
		return JSON.toJSONString(retMap);
	}

	/**
	 * Concatenates baseDir and relative directly, so relative must start with a separator. It
	 * returns the uncanonicalised path only if its canonical form lies inside baseDir. Example:
	 * base "/opt/cfg" with "/../x.ini" canonicalises to "/opt/x.ini", which fails the "/opt/cfg/"
	 * prefix test and throws.
	 */
	private static String resolveConfigFile(String baseDir, String relative) throws IOException {
		String fullPath = baseDir + relative;
		String base = new File(baseDir).getCanonicalPath();
		String target = new File(fullPath).getCanonicalPath();
		// The trailing separator keeps a sibling such as "/opt/cfgold" from passing as inside
		// "/opt/cfg".
		if (!target.startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
			throw new IllegalArgumentException("配置文件路径不在配置目录内:" + relative);
		}
		return fullPath;
	}

	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		String pdfPath = (String) command.getParameter("pdfPath");
		String abcFilePath = (String) command.getParameter("FilePath");
		logger.debug("pdf验签："+pdfPath+abcFilePath);
		String resoult = verifySign(pdfPath, abcFilePath);
		CommandResult commandResult = new CommandResult();
		commandResult.addMore("result", resoult);
		commandResult.setOutput("success");
		callback.call(commandResult);
	
	}

}
