/*
 * Integer token-type codes for the f_table grammar. Parsed AST nodes carry these codes, and
 * callers compare them with getType(), as TTT does with LCURLY to pick out condition blocks. The
 * values are 1 and 3 through 40; no constant uses 2.
 */
package cn.com.drabevia.ab.trade.ext.ftable.antlr;

public interface FTableParserTokenTypes {
	int EOF = 1;
	int NULL_TREE_LOOKAHEAD = 3;
	int RECORD = 4;
	int UNARY_MINUS = 5;
	int UNARY_PLUS = 6;
	int NL = 7;
	int COMMENT = 8;
	int ID = 9;
	int INT = 10;
	int STRING2 = 11;
	int FMTBEGIN = 12;
	int FMTEND = 13;
	int FORBEGIN = 14;
	int FOREND = 15;
	int STRING = 16;
	int COMMA = 17;
	int LCURLY = 18;
	int COLON = 19;
	int RCURLY = 20;
	int LOR = 21;
	int LAND = 22;
	int NOT_EQUAL = 23;
	int EQUAL = 24;
	int LT = 25;
	int GT = 26;
	int LE = 27;
	int GE = 28;
	int PLUS = 29;
	int MINUS = 30;
	int STAR = 31;
	int DIV = 32;
	int LPAREN = 33;
	int RPAREN = 34;
	int ASSIGN = 35;
	int SEP = 36;
	int ID2 = 37;
	int DIGIT = 38;
	int TABBEGIN = 39;
	int TABEND = 40;
}
