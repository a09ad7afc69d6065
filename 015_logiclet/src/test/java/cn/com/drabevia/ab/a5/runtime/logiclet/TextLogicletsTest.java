package cn.com.drabevia.ab.a5.runtime.logiclet;

import static cn.com.drabevia.ab.a5.runtime.logiclet.LogicletServer.call;
import static cn.com.drabevia.ab.a5.runtime.logiclet.LogicletServer.end;
import static cn.com.drabevia.ab.a5.runtime.logiclet.LogicletServer.invoke;
import static cn.com.drabevia.ab.a5.runtime.logiclet.LogicletServer.reported;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** String, amount and time logiclets called by name on the started runtime. */
class TextLogicletsTest {

	@BeforeAll
	static void start() throws Exception {
		LogicletServer.start();
	}

	@Test
	void stringLogiclets() throws Throwable {
		assertEquals("00042", invoke("StringFillLeft", "42", 5, "0").get("result"));
		assertArrayEquals(new String[] { "a", "b", "", "c" }, (String[]) invoke("StringSplit", "a,b,,c", ",", 0).get("result"));
		assertEquals("a-b-cX", invoke("P_ReplaceStr", "aXbXcX", "X", "-", 2).get("outStr"));
		assertEquals("bc", invoke("SubString", "abcdef", "1", "3").get("newString"));
		assertEquals("abXYef", invoke("StringReplace", "abcdef", 2, "cd", "XY").get("result"));
		assertEquals("0.3", invoke("AddBigDecimal", "0.1", "0.2").get("result"));
		assertEquals("3.33", invoke("DivideBigDecimal", "10", "3", 2).get("result"));
		String zipped = (String) invoke("StringCompress", "hello hello").get("result");
		assertEquals("hello hello", invoke("StringUncompress", zipped).get("result"));
		assertThrows(NullPointerException.class, () -> invoke("StringSplit", "", ",", 0));
	}

	@Test
	void missingOptionalNumbersTakeTheDefaultOrReachTheCallback() throws Throwable {
		assertEquals("3.33", invoke("DivideBigDecimal", "10", "3", null).get("result"));
		assertInstanceOf(NullPointerException.class, reported("AddBigDecimal", "decimalLiteral1", "1"));
	}

	@Test
	void shortSignedAndOtherInputs() throws Throwable {
		assertEquals("12", invoke("AmountSubString", "12", 5).get("result"));
		assertThrows(IllegalArgumentException.class, () -> invoke("HexStringXor", "-1", "0F"));
		assertThrows(NumberFormatException.class, () -> invoke("HexToByte", "-1"));
		assertEquals("false", end("P_IsEmpty", "obj", 5));
	}

	@Test
	void fixDataFieldsKeepTheirWidthAndType() throws Throwable {
		Map<String, Object> data = new HashMap<String, Object>(Collections.singletonMap("amt", "1.234"));
		assertEquals("00000123", invoke("P_CreateFixData", data, 1, Arrays.asList(8), Arrays.asList("amt"), Arrays.asList("Number")).get("fixData"));
		Map<String, Object> split = new HashMap<String, Object>();
		invoke("P_SplitFixData", 15, Arrays.asList(4, 11), "004212345678.91", Arrays.asList("n", "d"), Arrays.asList("Number", "decimal"), split);
		assertEquals(Arrays.asList("42"), split.get("n"));
		assertEquals(Arrays.asList("12345678.91"), split.get("d"));
		// a fraction that rounds up to a whole one carries into the integer part
		data.put("amt", "1.996");
		assertEquals("00000200", invoke("P_CreateFixData", data, 1, Arrays.asList(8), Arrays.asList("amt"), Arrays.asList("Number")).get("fixData"));
		invoke("P_SplitFixData", 5, Arrays.asList(5), "1.996", Arrays.asList("i"), Arrays.asList("Integer"), split);
		assertEquals(Arrays.asList("200"), split.get("i"));
		// an amount in cents gets its dot before the last two digits; one that has a dot is kept
		data.put("amt", "12345");
		assertEquals("00123.45", invoke("P_CreateFixData", data, 1, Arrays.asList(8), Arrays.asList("amt"), Arrays.asList("Amount")).get("fixData"));
		data.put("amt", "1.50");
		assertEquals("00001.50", invoke("P_CreateFixData", data, 1, Arrays.asList(8), Arrays.asList("amt"), Arrays.asList("Amount")).get("fixData"));
		// split back, an amount in cents gets its dot too, and one of all zeros is a zero amount
		invoke("P_SplitFixData", 6, Arrays.asList(6), "000123000000", Arrays.asList("a"), Arrays.asList("Amount"), split);
		assertEquals(Arrays.asList("1.23", "0.00"), split.get("a"));
		invoke("P_SplitFixData", 8, Arrays.asList(4, 4), "00000000", Arrays.asList("z", "y"), Arrays.asList("Number", "Integer"), split);
		assertEquals(Arrays.asList("0"), split.get("z"));
		assertEquals(Arrays.asList("0"), split.get("y"));
	}

	@Test
	void emptyPatternOneByteSplitAndZeroCapacityEndAtOnce() {
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
			assertEquals("abc", invoke("StringReplace", "abc", 0, "", "").get("result"));
			assertEquals(2, ((String[]) invoke("RawLengthSplit", 1, "中").get("strArray")).length);
			assertThrows(IllegalArgumentException.class, () -> invoke("BatchStringRandom", "4", 1, 0));
		});
	}

	@Test
	void amountLogiclets() throws Throwable {
		assertEquals("1,234,567.891", invoke("AmountInComma", "1234567.891").get("result"));
		assertEquals("1234567.89", invoke("AmountDelComma", "1,234,567.89").get("result"));
		assertEquals("壹仟贰佰叁拾肆元伍角陆分", invoke("MoneyToChinese", "1234.56", "01", false).get("showChinese"));
		assertEquals("positive", end("AmountCompare", "amount1", "1,000.00", "amount2", "999.99"));
		assertEquals("zero", end("AmountCompare", "amount1", "1,000", "amount2", "1000.00"));
		assertThrows(RuntimeException.class, () -> end("AmountCompare", "amount1", "12a", "amount2", "1"));
	}

	@Test
	void amountOfLongDigitRunIsRejectedAtOnce() {
		StringBuilder digits = new StringBuilder();
		for (int i = 0; i < 500; i++) {
			digits.append("1234567890");
		}
		String amount = digits + "x";
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
			for (String name : new String[] { "AmountCompare", "AmountDelComma", "AmountDelDecimal", "AmountInComma", "AmountInDecimal", "AmountIsZero" }) {
				assertThrows(RuntimeException.class, () -> call(name, "amount", amount, "amount1", amount, "amount2", "1", "position", 1), name);
			}
		});
	}

	@Test
	void cnDigitToArabicWithStringFlag() throws Throwable {
		assertEquals("15.3", call("CnDigitToArabic", "cnn", "拾伍元叁角", "flag", "true").getOutArgMap().get("result"));
	}

	@Test
	void timeLogiclets() throws Throwable {
		assertEquals("20240229", invoke("DateTimeFormat", "2024-02-29 13:45:00", "yyyy-MM-dd HH:mm:ss", "yyyyMMdd").get("formatted"));
		assertEquals("minus", end("DateCompare", "date1", "20240101", "date2", "20240102", "format", "yyyyMMdd"));
		assertEquals(60L, invoke("TimeInterval", "20240101000000", "20240301000000", "yyyyMMddHHmmss", "day", false).get("interval"));
		assertEquals("20240301", invoke("P_CalculateDate", "20240228", 2).get("result"));
		assertEquals("20240229", invoke("DateAdder", "20240131", "yyyyMMdd", "Month", "1").get("outputDate"));
		assertEquals("false", end("DateValidate", "strDate", "20240230", "format", "yyyyMMdd"));
	}

	@Test
	void unparseableDateTakesFalseEnd() throws Throwable {
		assertEquals("false", end("DateValidate", "strDate", "abc", "format", "yyyyMMdd"));
	}

	@Test
	void formatDateFillsLowercaseMonthPlaceholder() throws Throwable {
		assertEquals("2009-07-01", invoke("P_FormatDate", "yyyy-mm-dd", "2009/7/1").get("result"));
	}

	@Test
	void formatMultiDateFillsLowercaseMonthPlaceholder() throws Throwable {
		assertEquals(Arrays.asList("07.01.2009", "02.02.2009"),
				invoke("P_FormatMultiDate", new ArrayList<String>(Arrays.asList("2009/7/1", "2009-2-2")), "mm.dd.yyyy").get("result"));
	}

	@Test
	void formatTimeFillsLowercaseMinutePlaceholder() throws Throwable {
		assertEquals("11:59:05", invoke("P_FormatTime", "hh:mm:ss", "11点59分5秒").get("result"));
	}

	@Test
	void naturalMonthIntervalKeepsItsSizeWhenReversed() throws Throwable {
		assertEquals(1L, invoke("TimeInterval", "20240131", "20240229", "yyyyMMdd", "month", true).get("interval"));
		assertEquals(-1L, invoke("TimeInterval", "20240229", "20240131", "yyyyMMdd", "month", true).get("interval"));
	}
}
