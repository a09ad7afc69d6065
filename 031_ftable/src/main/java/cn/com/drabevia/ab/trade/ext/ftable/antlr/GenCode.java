/*
 * Runs the ANTLR Tool on the f_table.g grammar, passing -o so that the generated Java sources are
 * written into the given directory.
 */
package cn.com.drabevia.ab.trade.ext.ftable.antlr;

import antlr.Tool;

/**
 * 生成分析器、词法分析器和语法树分析器的java代码.
 */
public class GenCode {
	public static void main(String[] args) {
		// 在eclipse中使用此main方法前，先将以下两行中的
		// src/cn/com/drabevia/ab/trade/ext/ftable/antlr
		// 修改为你所写的g文件的路径（相对于eclipse project名字的路径），两处都要改
		String[] newArgs = {
				"-o",
				"src/cn/com/drabevia/ab/trade/ext/ftable/antlr",
				"src/cn/com/drabevia/ab/trade/ext/ftable/antlr/f_table.g" };
		Tool.main(newArgs);
	}
}
