/*
 * Walks the tree built by VarParser and stores each assignment into the map given to setVarMap.
 * var_list steps along the sibling ASSIGN trees, and var_init matches (= ID INT|STRING). It stores
 * the name with an Integer for INT or with the token text for STRING. setVarMap must come before
 * var_list, and on an error a rule reports it and moves to the next sibling.
 */
package cn.com.drabevia.ab.trade.ext.ftable.antlr.var;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VarTreeWalker extends TreeParser       implements VarParserTokenTypes
 {
	/**
	 * Logger
	 */
	private static final Log logger = LogFactory.getLog(VarTreeWalker.class);
	// 解析出的变量表
	private HashMap varMap;

	/**
	 * @param varMap
	 *            The varMap to set.
	 */
	public void setVarMap(HashMap varMap) {
		this.varMap = varMap;
	}
	
public VarTreeWalker() {
	tokenNames = _tokenNames;
}

	/**
	 * The loop stops at the first sibling that is not ASSIGN, or at the end of the chain.
	 */
	public final void var_list(AST _t) throws RecognitionException {
		
		AST var_list_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			{
			_loop4:
			do {
				// A null node is replaced by the ASTNULL sentinel so getType can be called; its
				// type never equals ASSIGN.
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==ASSIGN)) {
					var_init(_t);
					_t = _retTree;
				}
				else {
					break _loop4;
				}
				
			} while (true);
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	public final void var_init(AST _t) throws RecognitionException {
		
		AST var_init_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST id = null;
		AST intNode = null;
		AST stringNode = null;
		
		try {      // for error handling
			// The ASSIGN node is kept so the cursor can return to it after visiting the children
			// and then step to the next assignment.
			AST __t7 = _t;
			AST tmp1_AST_in = (AST)_t;
			match(_t,ASSIGN);
			_t = _t.getFirstChild();
			AST tmp2_AST_in = (AST)_t;
			match(_t,ID);
			id = (AST)_t;
			_t = _t.getNextSibling();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case INT:
			{
				intNode = (AST)_t;
				AST tmp3_AST_in = (AST)_t;
				match(_t,INT);
				_t = _t.getNextSibling();
				break;
			}
			case STRING:
			{
				stringNode = (AST)_t;
				AST tmp4_AST_in = (AST)_t;
				match(_t,STRING);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t7;
			_t = _t.getNextSibling();
			if (intNode != null) {
				if (logger.isDebugEnabled()) {
					logger.debug("var_init(AST) - ASSIGN["+id+"="+intNode+"]");
				}
				/* 如果是INT节点，加入hashmap，为Integer对象 */
				varMap.put(id.getText(), new Integer(intNode.getText()));
			}
			if (stringNode != null) {
				if (logger.isDebugEnabled()) {
					logger.debug("var_init(AST) - ASSIGN["+id+"="+stringNode+"]");
				}
				/* 如果是STRING节点，加入hashmap，为String对象 */
				varMap.put(id.getText(), stringNode.getText());
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			// Skips the failing node so var_list can go on with the next sibling.
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	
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
	
	}
