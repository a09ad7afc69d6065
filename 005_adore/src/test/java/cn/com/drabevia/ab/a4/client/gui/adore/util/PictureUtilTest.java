package cn.com.drabevia.ab.a4.client.gui.adore.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Values read through a field's picture (its "picture" setting, e.g. "99.99").
 */
class PictureUtilTest {

	@Test
	void digitsWithoutPointLongerThanThePictureGetThePoint() {
		// seven digits typed into a field of picture "99.99": the point is put in, and the text
		// keeps the picture's width
		assertEquals("45.67", PictureUtil.getValue("1234567", "\"99.99\""));
	}
}
