package cn.com.drabevia.ab.trade.ext.ftable.antlr.format;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class FFormatTest {

	@Test
	void formatAGroupsSixDigitsAndRefusesSeven() throws Exception {
		assertEquals(" 123,456.00", FFormat.format_A("123456"));
		assertThrows(Exception.class, () -> FFormat.format_A("1234567"));
	}

	@Test
	void formatZPutsTheSignBeforeTheLeadingZeros() throws Exception {
		assertEquals(FFormat.format_P("0.05", "99.99"), FFormat.format_Z("5", "99.99"));
		assertEquals(FFormat.format_P("-0.05", "99.99"), FFormat.format_Z("-5", "99.99"));
	}
}
