package cn.com.drabevia.ab.a4.client.gui.adore.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import cn.com.drabevia.ab.a4.client.gui.adore.AdoreClientTest;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.adore.AdoreDisplay;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The select views of the sample panel of many widget kinds (demo/features.abf, opened by the
 * trade /demo/features.tad), called as a flow calls their methods.
 */
class SelectViewsTest {

	private static DomainPanel panel;

	@BeforeAll
	static void start() throws Exception {
		AdoreClientTest.start("/demo/features.tad");
		panel = AdoreClientTest.panel("branch");
	}

	private static Object onDisplay(final Callable<Object> call) {
		final Object[] value = new Object[1];
		AdoreDisplay.getDefault().syncExec(new Runnable() {
			public void run() {
				try {
					value[0] = call.call();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
		return value[0];
	}

	@Test
	void selectByPrefixSelectsTheItemOfThatCode() {
		final SelectView branch = (SelectView) panel.findControllerById("branch").getView();
		assertEquals("02", onDisplay(new Callable<Object>() {
			public Object call() {
				branch.selectByPrefix("02");
				return branch.getPrefix();
			}
		}));
	}

	@Test
	void emptiedItemsMatchNoText() {
		final MultipleSelectView products = (MultipleSelectView) panel.findControllerById("products").getView();
		assertNull(onDisplay(new Callable<Object>() {
			public Object call() {
				products.setItems(Collections.<String>emptyList());
				return products.searchItem("D");
			}
		}));
	}
}
