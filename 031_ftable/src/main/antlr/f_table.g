header {
package cn.com.drabevia.ab.trade.ext.ftable.antlr;
}

/**
 * Parser of f-table (.fmt) templates, as FTableVersionConvertor leaves them:
 *
 *   demof  <field count>  <parameter file: ID or 'STRING2'>
 *   FMTBEGIN <n>
 *   <seq> "<name>" <row>,<col> <height>,<len> <double height Y/N> <double width Y/N> <type> "<title>" [<data expr>] #<comment>
 *   FORBEGIN <count expr>  ... records ...  FOREND
 *   TABBEGIN <expr>        ... records ...  TABEND
 *   FMTEND
 *   {<seq> : <condition>}
 *
 * The tree is the one FTableTreeWalker walks: the header ID is the root; its children are the
 * field count, the parameter file, one RECORD (text = seq), FORBEGIN or TABBEGIN subtree per
 * entry, then one LCURLY subtree per condition.
 */
class FTableParser extends Parser;
options {
	importVocab = FTable;
	exportVocab = FTableGen;
	buildAST = true;
	k = 2;
}

all
	:	(sep)* ID^ INT (ID | STRING2) (sep)+
		FMTBEGIN! INT!
		(options { warnWhenFollowAmbig = false; } : record | for_loop | tab | sep)+
		(f_expr | sep)*
		FMTEND!
		(f_expr | sep)*
		EOF!
	;

sep!
	:	NL | COMMENT
	;

/** One field; the seq becomes the RECORD root, the height of the size pair is dropped. */
record
	:	s:INT^ { #s.setType(RECORD); }
		STRING INT COMMA! INT INT! COMMA! INT ID ID (ID | INT) STRING
		(expr)?
		(COMMENT!)? NL!
	;

for_loop
	:	FORBEGIN^ expr (options { warnWhenFollowAmbig = false; } : record | sep)+ FOREND!
	;

tab
	:	TABBEGIN^ expr (options { warnWhenFollowAmbig = false; } : record | sep)+ TABEND!
	;

/** {seq : condition}: a false condition keeps record seq from printing. */
f_expr
	:	LCURLY^ INT COLON! expr RCURLY!
	;

expr
	:	lor_expr
	;

lor_expr
	:	land_expr (LOR^ land_expr)*
	;

land_expr
	:	equality_expr (LAND^ equality_expr)*
	;

equality_expr
	:	relational_expr ((NOT_EQUAL^ | EQUAL^) relational_expr)*
	;

relational_expr
	:	additive_expr ((LT^ | GT^ | LE^ | GE^) additive_expr)*
	;

additive_expr
	:	multiplicative_expr ((PLUS^ | MINUS^) multiplicative_expr)*
	;

multiplicative_expr
	:	unary_expr ((STAR^ | DIV^) unary_expr)*
	;

unary_expr
	:	m:MINUS^ { #m.setType(UNARY_MINUS); } unary_expr
	|	p:PLUS^ { #p.setType(UNARY_PLUS); } unary_expr
	|	atom
	;

atom
	:	ID
	|	INT
	|	STRING
	|	LPAREN! expr RPAREN!
	;


class FTableLexer extends Lexer;
options {
	importVocab = FTableGen;
	k = 2;
	charVocabulary = '\u0003'..'\uFFFE';
	testLiterals = false;
}

NL
	:	( '\r' ( options { greedy = true; } : '\n' )? | '\n' ) { newline(); }
	;

COMMENT
	:	'#' (~('\n' | '\r'))*
	;

SEP
	:	(' ' | '\t' | '\f')+ { $setType(Token.SKIP); }
	;

ID
	options { testLiterals = true; }
	:	('a'..'z' | 'A'..'Z' | '_' | '\u0080'..'\uFFFE') (ID2)*
	;

protected ID2
	:	'a'..'z' | 'A'..'Z' | '_' | '.' | '0'..'9' | '\u0080'..'\uFFFE'
	;

INT
	:	(DIGIT)+
	;

protected DIGIT
	:	'0'..'9'
	;

STRING
	:	'"'! (~('"' | '\n' | '\r'))* '"'!
	;

STRING2
	:	'\''! (~('\'' | '\n' | '\r'))* '\''!
	;

COMMA	:	',' ;
LCURLY	:	'{' ;
COLON	:	':' ;
RCURLY	:	'}' ;
LOR	:	"||" ;
LAND	:	"&&" ;
NOT_EQUAL	:	"!=" ;
ASSIGN	:	'=' ( '=' { $setType(EQUAL); } )? ;
LT	:	'<' ( '=' { $setType(LE); } )? ;
GT	:	'>' ( '=' { $setType(GE); } )? ;
PLUS	:	'+' ;
MINUS	:	'-' ;
STAR	:	'*' ;
DIV	:	'/' ;
LPAREN	:	'(' ;
RPAREN	:	')' ;
