package cn.com.drabevia.ab.trade.ext.ftable.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * voucher.fmt and voucher.para lie next to this class, which serves as the trade: FTableLoader and
 * ParaLoader look there first.
 */
class FTableAssemberTest {

	@BeforeAll
	static void startEclipseRuntime() throws Exception {
		EclipseRuntime.start();
	}

	private String render(int show) throws Exception {
		Map<String, Object> script = new HashMap<String, Object>();
		script.put("TELLER", "T001");
		script.put("SHOW", Integer.valueOf(show));
		String[] data = {"ZHANG San", "100.00", "01", "a1", "b1", "a2", "b2"};
		return new FTableAssember(this).winSayData("voucher", data, script);
	}

	@Test
	void winSayDataFillsTheTemplateWithDataParametersAndScriptVariables() throws Exception {
		assertEquals(" Name:ZHANG San\n"
				+ " Amount:100.00                Cur:       RMB\n"
				+ " Teller:T001\n"
				+ " a1       b1\n"
				+ " a2       b2\n", render(1));
		// {0004: SHOW == 1} is false: the teller line is not printed.
		assertEquals(" Name:ZHANG San\n"
				+ " Amount:100.00                Cur:       RMB\n"
				+ " a1       b1\n"
				+ " a2       b2\n", render(0));
	}

	@Test
	void aLoopFieldWithoutDataFailsTheCallInsteadOfBeingLeftOut() {
		Map<String, Object> script = new HashMap<String, Object>();
		script.put("TELLER", "T001");
		script.put("SHOW", Integer.valueOf(1));
		// The loop's second pass reads data fields 5 and 6; field 6 is missing.
		String[] data = {"ZHANG San", "100.00", "01", "a1", "b1", "a2"};
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> new FTableAssember(this).winSayData("voucher", data, script));
	}

	@Test
	void aLaterSingleValueSessionStartsWithoutTheEarlierValues() throws Exception {
		Map<String, Object> script = new HashMap<String, Object>();
		script.put("TELLER", "T001");
		script.put("SHOW", Integer.valueOf(1));
		FTableAssember assembler = new FTableAssember(this);
		String[] data = {"ZHANG San", "100.00", "01", "a1", "b1", "a2", "b2"};
		assembler.winSayDataSingleBegin("voucher", new HashMap<String, Object>(script));
		for (int i = 0; i < data.length; i++) {
			assembler.winSayDataSingle(i, data[i]);
		}
		assembler.winSayDataSingleEnd();
		assembler.winSayDataSingleBegin("voucher", new HashMap<String, Object>(script));
		assembler.winSayDataSingle(6, "b9");
		assertEquals(assembler.winSayData("voucher", new String[] {"", "", "", "", "", "", "b9"}, script),
				assembler.winSayDataSingleEnd());
	}

	/**
	 * doubled.fmt opens and ends with a double-height record, has a double-width one, and cuts a
	 * two-byte value by its type B field; each walker, with a page width, prints it the same way.
	 */
	@Test
	void doubledRecordsAndACutTwoByteValueKeepTheirLayoutInEveryWalker() throws Exception {
		String dh1 = "\u001b\u00051", dh0 = "\u001b\u00050", dw1 = "\u001b\u00061", dw0 = "\u001b\u00060";
		String expected = dh1 + " Big:big\n"
				+ dh0 + " Cut: \u4e2d\u6587\n"
				+ " " + dw1 + "Wide:w" + dw0 + "\n"
				+ dh1 + " End:w" + dh0 + "\n";
		for (int i = 0; i < 2; i++) {
			FTableAssember assembler = new FTableAssember(this);
			assembler.setPageWidth(80);
			assertEquals(expected, assembler.winSayData("doubled", new String[] {"big", "\u4e2d\u6587\u5b57", "w"}, null));
		}
	}
}
