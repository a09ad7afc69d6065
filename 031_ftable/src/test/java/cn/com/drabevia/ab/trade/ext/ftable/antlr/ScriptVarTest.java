package cn.com.drabevia.ab.trade.ext.ftable.antlr;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ScriptVarTest {

	@Test
	void notEqualIsTheNegationOfEqualForStringsDifferingInCase() {
		ScriptVar upper = new ScriptVar("ABC");
		ScriptVar lower = new ScriptVar("abc");
		assertEquals("false", ScriptVar.EQUAL(upper, lower).getVarValue());
		assertEquals("true", ScriptVar.NOT_EQUAL(upper, lower).getVarValue());
	}
}
