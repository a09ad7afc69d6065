package cn.com.drabevia.ab.trade.core.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.ParseException;

import org.junit.jupiter.api.Test;

class DateUtilTest {

	@Test
	void daysBetweenDateStringsInTheirOwnPatterns() throws Exception {
		assertEquals(60, DateUtil.daysBetween("20240101", "yyyyMMdd", "2024-03-01", "yyyy-MM-dd"));
		assertEquals(-1, DateUtil.daysBetween("20240101", "yyyyMMdd", "20231231", "yyyyMMdd"));
		assertThrows(ParseException.class, () -> DateUtil.daysBetween("2024/01/01", "yyyyMMdd", "20240101", "yyyyMMdd"));
	}

	@Test
	void dateFollowedByOtherTextIsRefused() {
		assertThrows(ParseException.class, () -> StringUtil.toDate("20240101 10:30", "yyyyMMdd"));
	}
}
