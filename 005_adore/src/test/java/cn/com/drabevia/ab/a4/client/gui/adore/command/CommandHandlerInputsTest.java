package cn.com.drabevia.ab.a4.client.gui.adore.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.GuiView;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Commands given plain inputs that their parameters allow (an optional parameter left out, an
 * empty table, a GBK resource file, a trade without panels, saved panels whose paths repeat),
 * run through the client's command registry as in CommandHandlersTest.
 */
class CommandHandlerInputsTest {

	@BeforeAll
	static void setUp() throws Exception {
		CommandHandlersTest.setUp();
	}

	private static CommandResult run(Context context, Command command) throws Exception {
		return CommandHandlersTest.run(context, command);
	}

	private static Context context() {
		return Context.getBase().createChild("test" + System.nanoTime());
	}

	@Test
	void preferenceIsReadWithoutADefaultValue() throws Exception {
		Context context = context();
		run(context, new Command().name("SetClientPreference")
				.parameter("key", "cn.com.drabevia.ab.a4.client.test/nodefault").parameter("value", "kept"));
		CommandResult get = run(context, new Command().name("GetClientPreference")
				.parameter("key", "cn.com.drabevia.ab.a4.client.test/nodefault"));
		assertEquals("kept", get.getMore().get("value"));
	}

	@Test
	void emptyTableHasNoCheckedRows() throws Exception {
		CommandResult picked = run(context(), new Command().name("GetTableCheckedData")
				.parameter("tableData", Collections.emptyList()).parameter("checBoxIndex", 0));
		assertEquals("success", picked.getOutput());
		assertEquals(Collections.emptyList(), picked.getMore().get("tableData"));
	}

	@Test
	void gbkResourceFileKeepsItsChineseValues() throws Exception {
		File file = Files.createTempFile("res", ".properties").toFile();
		Files.write(file.toPath(), "name=张三\n".getBytes("GBK"));
		CommandResult written = run(context(), new Command().name("WriteClientResourceFile")
				.parameter("fileType", "properties").parameter("filePath", file.getAbsolutePath())
				.parameter("key", "city").parameter("value", "苏州"));
		assertEquals("success", written.getOutput());
		Properties read = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream(file), "GBK")) {
			read.load(in);
		}
		assertEquals("张三", read.getProperty("name"));
		assertEquals("苏州", read.getProperty("city"));
	}

	@Test
	void adeControlNotFoundInATradeWithoutPanelsIsAnswered() throws Exception {
		Context.setCurrent(GuiView.getInst().getContext());
		Domain domain = new Domain(GuiView.getInst(), null, "trade/deposit.tad");
		domain.getContext().set(Domain.class, domain);
		AssertionError failed = assertThrows(AssertionError.class, () -> run(domain.getContext(),
				new Command().name("ControllerCallMethodByAde").parameter("adeName", "AcctNo")
						.parameter("methodName", "getText")));
		assertTrue(String.valueOf(failed.getCause()).contains("AcctNo"), failed.getMessage());
	}

	@Test
	void panelsBetweenTwoOfTheSamePathAreAllSaved() throws Exception {
		Context.setCurrent(GuiView.getInst().getContext());
		Domain domain = new Domain(GuiView.getInst(), null, "trade/deposit.tad");
		domain.getContext().set(Domain.class, domain);
		domain.getDomainPanelPathList().addAll(java.util.Arrays.asList("a.abf", "b.abf", "a.abf"));
		domain.getSavePanelDataList().addAll(java.util.Arrays.asList("A1", "B", "A2"));
		CommandResult saved = run(domain.getContext(), new Command().name("SavePanelData"));
		java.util.Base64.Encoder base64 = java.util.Base64.getEncoder();
		assertEquals(java.util.Arrays.asList(base64.encodeToString("A1".getBytes("UTF-8")),
				base64.encodeToString("B".getBytes("UTF-8")), base64.encodeToString("A2".getBytes("UTF-8"))),
				saved.getMore().get("panelDataList"));
	}
}
