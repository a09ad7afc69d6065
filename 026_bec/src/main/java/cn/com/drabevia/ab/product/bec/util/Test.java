/*
 * Prints 2, because split drops trailing empty strings.
 */
package cn.com.drabevia.ab.product.bec.util;

public class Test {

	public static void main(String[] args) {
		String text = "hmc\nhmc\n";
		System.out.println(text.split("\n").length);
	}

}
