/*
 * Reads the script file temp.in as GB18030, parses it with FTableParser.all, and logs the tree's
 * root and top-level children. It then prepares an FTableTreeWalker with a 30-field data array and
 * script variables parsed by VarTool. Next it evaluates each top-level LCURLY condition block
 * through f_expr, and only if printing is not disabled afterwards does it run walker.all over the
 * same tree and log the results.
 */
package cn.com.drabevia.ab.trade.ext.ftable.antlr;

import antlr.BaseAST;
import antlr.CommonAST;
import antlr.RecognitionException;
import antlr.TokenStreamException;
import antlr.collections.AST;

import cn.com.drabevia.ab.trade.ext.ftable.antlr.var.VarTool;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TTT {

	private static final Log logger = LogFactory.getLog(TTT.class);

	public static void main(String[] args) {
		try {
			InputStreamReader testData = new InputStreamReader(
					new DataInputStream(new FileInputStream(
							"temp.in")),
							"GB18030");

			FTableLexer lexer = new FTableLexer(testData);
			FTableParser parser = new FTableParser(lexer);
			parser.all();

			CommonAST t = (CommonAST) parser.getAST();
			if (logger.isDebugEnabled()) {
				logger.debug("main(String[]) - " + t.toStringTree());  //$NON-NLS-1$
			}
			if (logger.isDebugEnabled()) {
				logger.debug("main(String[]) - 节点类型：[" + t.getType() + "]"  //$NON-NLS-1$//$NON-NLS-2$
						+ t.getText());
			}
			if (logger.isDebugEnabled()) {
				logger.debug("main(String[]) - 子节点个数" + t.getNumberOfChildren()); //$NON-NLS-1$
			}
			BaseAST child = (BaseAST) t.getFirstChild();
			// This assumes the root has at least one child; otherwise child.getType() throws
			// NullPointerException, which the last catch logs.
			do {
				if (logger.isDebugEnabled()) {
					logger.debug("main(String[]) - 子节点类型：["  //$NON-NLS-1$
							+ child.getType() + "]" + child.getText()); //$NON-NLS-1$
				}
				child = (BaseAST) child.getNextSibling();
			} while (child != null);

			FTableTreeWalker walker = new FTableTreeWalker();
			String[] data = new String[30];
			for (int i = 0; i < data.length; i++) {
				// Index i holds i + 1, so data[0] is "1" and data[29] is "30", before the four
				// overrides below.
				data[i] = "" + (1 + i); //$NON-NLS-1$
			}
			data[4] = "66666666";  //$NON-NLS-1$
			data[5] = "77777777";  //$NON-NLS-1$
			data[6] = "888888";    //$NON-NLS-1$
			data[9] = "CAD";       //$NON-NLS-1$

			walker.setData(data);

			String varList = "i=10; G_FORNUM=2; ii='$hello'";
			try {
				// Parse errors in the variable list are only logged, so the walk continues with
				// whatever variables were stored.
				VarTool.initVarList(walker.getVarMap(), varList);
			} catch (RecognitionException e2) {
				logger.error("main(String[])", e2); //$NON-NLS-1$
			} catch (TokenStreamException e2) {
				logger.error("main(String[])", e2); //$NON-NLS-1$
			}
			if (logger.isDebugEnabled()) {
				logger.debug("main(String[]) - 完成初始化脚本变量:"   //$NON-NLS-1$
						+ walker.getVarMap());
			}

			if (logger.isDebugEnabled()) {
				logger.debug("main(String[]) - " + "nnnn"); //$NON-NLS-1$
			}
			if (logger.isDebugEnabled()) {
				logger.debug("main(String[]) - 判断报表执行的条件表达式:"); //$NON-NLS-1$
			}

			AST root = parser.getAST();
			if (logger.isDebugEnabled()) {
				logger.debug("main(String[]) - root.getType() = " + root.getType()); //$NON-NLS-1$
			}

			AST childNode = root.getFirstChild();
			do {
				// The sibling is advanced before it is tested, so the first child is never passed
				// to f_expr. Only later LCURLY siblings are evaluated.
				childNode = childNode.getNextSibling();
				if (childNode != null) {
					if (childNode.getType() == FTableParserTokenTypes.LCURLY) {
						walker.f_expr(childNode);
					}
				}
			} while (childNode != null);

			// This is read after the f_expr calls, so the condition blocks decide whether the full
			// walk runs at all.
			if (walker.getPrintingDisabled()[0] == true) {
				if (logger.isDebugEnabled()) {
					logger.debug("main(String[]) - 该报表的打印被禁止！"); //$NON-NLS-1$
				}
			} else {
				walker.all(parser.getAST());
			}

			if (logger.isDebugEnabled()) {
				logger.debug("main(String[]) - 最大字段总数:" + walker.getMaxTotalField()); //$NON-NLS-1$
			}
			if (logger.isDebugEnabled()) {
				logger.debug("main(String[]) - 代码标题文件名:" + walker.getParaFilename()); //$NON-NLS-1$
			}
			if (logger.isDebugEnabled()) {
				logger.debug("main(String[]) - " + "完成n" + walker.getBuffer()); //$NON-NLS-1$ //$NON-NLS-2$
			}

		} catch (FileNotFoundException e) {
			logger.error("main(String[])", e); //$NON-NLS-1$
		} catch (UnsupportedEncodingException e) {
			logger.error("main(String[])", e); //$NON-NLS-1$
		} catch (RecognitionException e) {
			logger.error("main(String[])", e); //$NON-NLS-1$
		} catch (TokenStreamException e) {
			logger.error("main(String[])", e); //$NON-NLS-1$
		} catch (Exception e) {
			logger.error("main(String[])", e); //$NON-NLS-1$
		}
	}

	public static void initVarMap(Map varMap) {
		// Stores the String "1", so a lookup through ScriptVar.ID gives a STRING_TYPE value, not
		// an integer.
		varMap.put("i", "1");
	}

}
