/*
 * Turns a string of assignments into entries in a caller's map. It lexes and parses the text with
 * VarLexer and VarParser, logs the resulting tree at debug level, and then walks it with
 * VarTreeWalker. The walker stores each name with an Integer or a String value. A null string, or
 * one that yields no tree, leaves the map unchanged.
 */
package cn.com.drabevia.ab.trade.ext.ftable.antlr.var;

import antlr.BaseAST;
import antlr.CommonAST;
import antlr.RecognitionException;
import antlr.TokenStreamException;

import java.io.StringReader;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Translator tool for variate
 * 
 */
public class VarTool {
	private static final Log logger = LogFactory.getLog(VarTool.class);	
	
	public static void main(String[] args) {
		HashMap varMap = new HashMap();
					
		// Should leave a→1 and b→2 as Integers and c as a String.
		String varList = "a=1;b=2;c='$hello'";
		try {
			VarTool.initVarList(varMap, varList);
		} catch (RecognitionException e) {
			logger.error("main(String[])", e); //$NON-NLS-1$
		} catch (TokenStreamException e) {
			logger.error("main(String[])", e); //$NON-NLS-1$
		}
		if (logger.isDebugEnabled()) {
			logger.debug("main(String[]) - 完成:"+varMap); //$NON-NLS-1$
		}
	}
	
	/*
	 * Init var list.
	 */
	public static void initVarList(HashMap varMap, String varList)
			throws RecognitionException, TokenStreamException {
		// A null list returns before a lexer is created.
		if (varList == null)
			return;
		VarLexer lexer = new VarLexer(new StringReader(varList));
		VarParser parser = new VarParser(lexer);
		/* AST解析 */
		parser.var_list();
		
		/* 打印AST */
		CommonAST t = (CommonAST) parser.getAST();
		/* 如果无变量定义，返回 */
		if(t==null) return;
		if (logger.isDebugEnabled()) {
			logger.debug("initVarList(HashMap, String) - " + t.toStringTree()); //$NON-NLS-1$
		}
		if (logger.isDebugEnabled()) {
			logger.debug("initVarList(HashMap, String) - 节点类型：["+t.getType()+"]"+t.getText()); //$NON-NLS-1$
		}
		if (logger.isDebugEnabled()) {
			logger.debug("initVarList(HashMap, String) - 子节点个数" + t.getNumberOfChildren()); //$NON-NLS-1$
		}
		// Visits the children of the first assignment node, for "a=1" the ID a and then 1, and
		// only logs them; the map is not changed here.
		BaseAST child = (BaseAST) t.getFirstChild();
		do {
			if (logger.isDebugEnabled()) {
				logger.debug("initVarList(HashMap, String) - 子节点类型：["+child.getType()+"]"+child.getText()); //$NON-NLS-1$
			}
			child = (BaseAST) child.getNextSibling();
		} while (child != null);

		/*
		 * VarTreeWalker: 主要用在AST翻译
		 */
		VarTreeWalker walker = new VarTreeWalker();
		// The map must be set before var_list runs, because var_init writes into it; a name that
		// is already present is overwritten.
		walker.setVarMap(varMap);
		walker.var_list(parser.getAST());
	}
}
