package cn.com.drabevia.ab.a4.client.gui.adore.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.com.drabevia.ab.a4.client.gui.adore.AdoreClientTest;
import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.GuiView;
import cn.com.drabevia.ab.a4.client.gui.adore.PanelMessageBox;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.adore.AdoreDisplay;

import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

/**
 * ShowMessage, run through the client's command registry as in CommandHandlersTest: the box it
 * opens on the trade has a button, and the command answers with the button the user pressed.
 */
class ShowMessageTest {

	@Test
	void messageBoxAnswersWithTheButtonPressed() throws Exception {
		CommandHandlersTest.setUp();
		Context.setCurrent(GuiView.getInst().getContext());
		final Domain domain = new Domain(GuiView.getInst(), null, "trade/notice.tad");
		domain.getContext().set(Domain.class, domain);
		// the user: presses the button of the box the command opens on the trade (its only one, 确定)
		AdoreClientTest.user(new BooleanSupplier() {
			public boolean getAsBoolean() {
				final boolean[] pressed = new boolean[1];
				AdoreDisplay.getDefault().syncExec(new Runnable() {
					public void run() {
						if (!domain.getBoxIdList().isEmpty()) {
							PanelMessageBox box = PanelMessageBox.getMessageBox(domain.getBoxIdList().get(0));
							box.doClickButton("确定");
							pressed[0] = box.isDisposed();
						}
					}
				});
				return pressed[0];
			}
		});
		CommandResult result = CommandHandlersTest.run(domain.getContext(), new Command().name("ShowMessage")
				.parameter("type", "info").parameter("content", "Saved"));
		assertEquals("success", result.getOutput());
		assertEquals(0, result.getMore().get("buttonIndex"));
	}
}
