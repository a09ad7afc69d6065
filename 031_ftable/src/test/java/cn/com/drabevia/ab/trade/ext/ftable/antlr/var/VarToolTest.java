package cn.com.drabevia.ab.trade.ext.ftable.antlr.var;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

class VarToolTest {

	@Test
	void initVarListReadsIntegersAndQuotedStrings() throws Exception {
		HashMap vars = new HashMap();
		VarTool.initVarList(vars, "i=10; G_FORNUM=2;; ii='$hello world'");
		assertEquals(3, vars.size());
		assertEquals(Integer.valueOf(10), vars.get("i"));
		assertEquals(Integer.valueOf(2), vars.get("G_FORNUM"));
		assertEquals("$hello world", vars.get("ii"));
	}
}
