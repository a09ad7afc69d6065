header {
package cn.com.drabevia.ab.trade.ext.ftable.antlr.var;
}

/**
 * Lexer of script variable lists such as "i=10; G_FORNUM=2; ii='$hello'" for VarParser
 * (VarTool): the quotes of a STRING are not part of its text, white space is skipped.
 */
class VarLexer extends Lexer;
options {
	importVocab = VarParser;
	k = 2;
	charVocabulary = '\u0003'..'\uFFFE';
}

SEMI	:	';' ;

ID	:	('a'..'z' | 'A'..'Z' | '_' | '\u0080'..'\uFFFE') ('a'..'z' | 'A'..'Z' | '_' | '0'..'9' | '\u0080'..'\uFFFE')* ;

ASSIGN	:	'=' ;

INT	:	(DIGIT)+ ;

STRING	:	'\''! (~('\'' | '\n' | '\r'))* '\''! ;

LCURLY	:	'{' ;

RCURLY	:	'}' ;

SEP	:	(' ' | '\t' | '\f' | '\r' | '\n' { newline(); })+ { $setType(Token.SKIP); } ;

protected DIGIT	:	'0'..'9' ;
