package cn.com.drabevia.ab.a4.client.gui.adore.command;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.GuiView;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Commands given plain inputs that their parameters allow (an optional parameter left out, an
 * empty table, a GBK resource file, a trade without panels), run through the client's command
 * registry as in CommandHandlersTest. Each answers once.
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
	void adeControlNotFoundInATradeWithoutPanelsIsAnswered() throws Exception {
		Context.setCurrent(GuiView.getInst().getContext());
		Domain domain = new Domain(GuiView.getInst(), null, "trade/deposit.tad");
		domain.getContext().set(Domain.class, domain);
		AssertionError failed = assertThrows(AssertionError.class, () -> run(domain.getContext(),
				new Command().name("ControllerCallMethodByAde").parameter("adeName", "AcctNo")
						.parameter("methodName", "getText")));
		assertTrue(String.valueOf(failed.getCause()).contains("AcctNo"), failed.getMessage());
	}
}
