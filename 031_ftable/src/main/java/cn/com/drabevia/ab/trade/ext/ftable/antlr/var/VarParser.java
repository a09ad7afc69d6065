/*
 * Parses text such as "a=1;b='x'" into an ANTLR tree with two tokens of lookahead. Each assignment
 * becomes an ASSIGN root with the ID and the literal as its children. Each rule method clears
 * returnAST, builds its subtree in a local ASTPair and leaves the result in returnAST for its
 * caller to attach. On a recognition error a rule reports it and skips tokens up to one in its
 * follow set, rather than throwing.
 */
package cn.com.drabevia.ab.trade.ext.ftable.antlr.var;

import antlr.ASTFactory;
import antlr.ASTPair;
import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

public class VarParser extends LLkParser       implements VarParserTokenTypes
 {

/**
 * Every constructor sets the token names and an AST factory; the public ones fix the lookahead at
 * 2.
 */
protected VarParser(TokenBuffer tokenBuf, int k) {
  super(tokenBuf,k);
  tokenNames = _tokenNames;
  buildTokenTypeASTClassMap();
  astFactory = new ASTFactory(getTokenTypeToASTClassMap());
}

public VarParser(TokenBuffer tokenBuf) {
  this(tokenBuf,2);
}

protected VarParser(TokenStream lexer, int k) {
  super(lexer,k);
  tokenNames = _tokenNames;
  buildTokenTypeASTClassMap();
  astFactory = new ASTFactory(getTokenTypeToASTClassMap());
}

public VarParser(TokenStream lexer) {
  this(lexer,2);
}

public VarParser(ParserSharedInputState state) {
  super(state,2);
  tokenNames = _tokenNames;
  buildTokenTypeASTClassMap();
  astFactory = new ASTFactory(getTokenTypeToASTClassMap());
}

	/**
	 * Accepts var_init (SEMI var_init?)*, so a trailing or doubled semicolon is allowed:
	 * "a=1;;b=2;" parses into two assignments.
	 */
	public final void var_list() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST var_list_AST = null;
		
		try {      // for error handling
			var_init();
			astFactory.addASTChild(currentAST, returnAST);
			{
			_loop11:
			do {
				if ((LA(1)==SEMI)) {
					match(SEMI);
					{
					switch ( LA(1)) {
					case ID:
					{
						var_init();
						astFactory.addASTChild(currentAST, returnAST);
						break;
					}
					case EOF:
					case SEMI:
					{
						break;
					}
					default:
					{
						// After a semicolon only an ID, another SEMI or EOF may follow; "a=1;5"
						// fails here.
						throw new NoViableAltException(LT(1), getFilename());
					}
					}
					}
				}
				else {
					break _loop11;
				}
				
			} while (true);
			}
			// addASTChild with no root makes the first assignment the root and later ones its
			// siblings, so the result is a sibling chain of ASSIGN trees.
			var_list_AST = (AST)currentAST.root;
		}
		catch (RecognitionException ex) {
			reportError(ex);
			// _tokenSet_0 holds only EOF (2 = bit 1 = EOF), so after an error here the rest of the
			// input is skipped.
			recover(ex,_tokenSet_0);
		}
		returnAST = var_list_AST;
	}
	
	/**
	 * The ID is added as a child first and ASSIGN is then made root, so "a=1" yields the tree (= a
	 * 1).
	 */
	public final void var_init() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST var_init_AST = null;
		
		try {      // for error handling
			AST tmp2_AST = null;
			tmp2_AST = astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp2_AST);
			match(ID);
			AST tmp3_AST = null;
			tmp3_AST = astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp3_AST);
			match(ASSIGN);
			atom();
			astFactory.addASTChild(currentAST, returnAST);
			var_init_AST = (AST)currentAST.root;
		}
		catch (RecognitionException ex) {
			reportError(ex);
			// _tokenSet_1 is 18 = bits 1 and 4, which are EOF and SEMI, so recovery resumes at the
			// next semicolon.
			recover(ex,_tokenSet_1);
		}
		returnAST = var_init_AST;
	}
	
	/**
	 * Only an INT or STRING literal may follow '='; "a=b" fails here.
	 */
	public final void atom() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST atom_AST = null;
		
		try {      // for error handling
			switch ( LA(1)) {
			case INT:
			{
				AST tmp4_AST = null;
				tmp4_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp4_AST);
				match(INT);
				atom_AST = (AST)currentAST.root;
				break;
			}
			case STRING:
			{
				AST tmp5_AST = null;
				tmp5_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp5_AST);
				match(STRING);
				atom_AST = (AST)currentAST.root;
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			recover(ex,_tokenSet_1);
		}
		returnAST = atom_AST;
	}
	
	
	/**
	 * Indexed by token type, in the same order as the constants in VarParserTokenTypes.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"SEMI",
		"ID",
		"ASSIGN",
		"INT",
		"STRING",
		"LCURLY",
		"RCURLY",
		"SEP",
		"DIGIT"
	};
	
	/**
	 * A null map leaves the factory creating its default node type for every token.
	 */
	protected void buildTokenTypeASTClassMap() {
		tokenTypeToASTClassMap=null;
	};
	
	private static final long[] mk_tokenSet_0() {
		long[] data = { 2L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	private static final long[] mk_tokenSet_1() {
		long[] data = { 18L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	
}
