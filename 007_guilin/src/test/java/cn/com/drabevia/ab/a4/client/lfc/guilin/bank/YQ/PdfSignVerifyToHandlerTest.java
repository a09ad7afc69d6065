package cn.com.drabevia.ab.a4.client.lfc.guilin.bank.YQ;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.IExceptionHandler;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The signature check command: when the signature cannot be verified (no signing server) the
 * command still answers "success" and its result carries the failure code, not a verified list.
 */
class PdfSignVerifyToHandlerTest {

	private CommandResult result;
	private Throwable error;

	@Test
	void unverifiableSignatureIsReportedInTheResult() throws Exception {
		File pdf = Files.createTempFile("signed", ".pdf").toFile();
		Files.write(pdf.toPath(), "%PDF-1.4\n%%EOF\n".getBytes("ISO-8859-1"));

		Command command = new Command();
		command.setName("PdfSignVerifyToHandler");
		command.parameter("pdfPath", pdf.getAbsolutePath()).parameter("FilePath", "/netsign.properties");
		new PdfSignVerifyToHandler().handleCommand(command, new Callback<CommandResult>(new IExceptionHandler() {
			@Override
			public void handleException(Throwable throwable) {
				error = throwable;
			}
		}) {
			@Override
			public void call(CommandResult r) {
				result = r;
			}
		});

		assertNull(error);
		assertNotNull(result);
		assertEquals("success", result.getOutput());
		JSONObject json = JSON.parseObject((String) result.getMore().get("result"));
		assertEquals("-1", json.getString("errorCode"));
		assertNull(json.get("signResults"));
	}
}
