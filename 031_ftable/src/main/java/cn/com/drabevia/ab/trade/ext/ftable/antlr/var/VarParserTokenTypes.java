/*
 * Token type numbers shared by VarParser and VarTreeWalker; each indexes _tokenNames.
 */
package cn.com.drabevia.ab.trade.ext.ftable.antlr.var;

public interface VarParserTokenTypes {
	int EOF = 1;
	int NULL_TREE_LOOKAHEAD = 3;
	int SEMI = 4;
	int ID = 5;
	int ASSIGN = 6;
	int INT = 7;
	int STRING = 8;
	int LCURLY = 9;
	int RCURLY = 10;
	int SEP = 11;
	int DIGIT = 12;
}
