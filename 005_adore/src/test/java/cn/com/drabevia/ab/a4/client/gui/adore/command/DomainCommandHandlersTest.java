package cn.com.drabevia.ab.a4.client.gui.adore.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.GuiView;
import cn.com.drabevia.ab.a4.client.gui.adore.action.TradeAction;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The command families that work on the current trade (Domain): trade data, trade hot keys and
 * the trade list, run through the client's command registry as in CommandHandlersTest.
 */
class DomainCommandHandlersTest {

	@BeforeAll
	static void setUp() throws Exception {
		CommandHandlersTest.setUp();
	}

	private static CommandResult run(Context context, Command command) throws Exception {
		return CommandHandlersTest.run(context, command);
	}

	/** A trade (Domain) of the client's own view, found in its context as handlers look it up. */
	private static Domain domain() {
		// trades are opened from within the view's context (its data model realm)
		Context.setCurrent(GuiView.getInst().getContext());
		Domain domain = new Domain(GuiView.getInst(), null, "trade/deposit.tad");
		domain.getContext().set(Domain.class, domain);
		return domain;
	}

	@Test
	void tradeDataIsSavedAndRestoredIntoAnotherTrade() throws Exception {
		Domain source = domain();
		source.getDataModel().set("Amount", "100");
		CommandResult saved = run(source.getContext(), new Command().name("SaveTradeData").parameter("saveDm", "true"));
		Domain target = domain();
		CommandResult restored = run(target.getContext(), new Command().name("RestoreTradeData")
				.parameter("restoreDm", "true").parameter("JsonString", saved.getMore().get("JsonString")));
		assertEquals("success", restored.getOutput());
		assertEquals("100", target.getDataModel().get("Amount"));
	}

	@Test
	void tradeHotKeyIsRegisteredAndCleared() throws Exception {
		Domain domain = domain();
		List<String> keys = Arrays.asList("CTRL+F1");
		run(domain.getContext(), new Command().name("TradeLogicRegisterHotKey").parameter("type", "流程")
				.parameter("keyStrokes", "ctrl+f1").parameter("path", "flow/check.lfc").parameter("end", "ok")
				.parameter("flowEnd", "success"));
		assertTrue(domain.getActions(keys).get(0) instanceof TradeAction);
		run(domain.getContext(), new Command().name("TradeLogicUnRegisterHotKey").parameter("keyStrokes", "ctrl+f1"));
		assertTrue(domain.getActions(keys).isEmpty());
	}

	@Test
	void siblingTradesOfTheCurrentTradeAreListed() throws Exception {
		Domain domain = domain();
		domain.addSiblingsTadPath("trade/withdraw.tad");
		CommandResult result = run(domain.getContext(), new Command().name("GetSiblingsTadPathList"));
		assertEquals(Arrays.asList("trade/withdraw.tad"), result.getMore().get("tadPathList"));
	}

	@Test
	void focusGreedyComponentsAndSavedPanelFilterAreKeptOnTheTrade() throws Exception {
		Domain domain = domain();
		run(domain.getContext(), new Command().name("AddTradeFocusGreedyComponents").parameter("idList", Arrays.asList("acct")));
		assertTrue(domain.isFocusGreedyComponent("acct"));
		run(domain.getContext(), new Command().name("SetSavePanelDataFilterList").parameter("pathList", Arrays.asList("p.abf")));
		assertEquals(Arrays.asList("p.abf"), domain.getSavePanelDataFilterList());
	}
}
