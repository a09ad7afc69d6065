package cn.com.drabevia.ab.a4.client.gui.adore.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The prefix, label and full text that a select's text stands for, from its settings.
 */
class SelectUtilTest {

	@Test
	void itemWithoutSplitorIsFoundWhenPrefixesAreHidden() {
		Map<String, Object> settings = new HashMap<String, Object>();
		settings.put("showPrefix", Boolean.FALSE);
		settings.put("comboItems", new String[] { "01-Cash", "Other" });
		assertArrayEquals(new String[] { "Other", "Other", "Other" }, SelectUtil.getSelectData(settings, "Other"));
	}
}
