/*
 * Builds report text from an .fmt template for one trade object: the template is read through
 * FTableLoader, parsed by the ANTLR lexer and parser, and evaluated by FTableTreeWalker with
 * positional parameters, script variables and pushed data. Callers pass everything to winSayData
 * at once or run a session: winSayDataSingleBegin, winSayDataSingle calls, winSayDataSingleEnd; or
 * beginScript, pushData calls, endScript. Sessions keep their inputs in instance fields, so
 * interleaving two on one instance mixes them. The last run's output stays in tabHead and
 * withFlag, and the convert methods delegate to ConvertToDevice.
 */
package cn.com.drabevia.ab.trade.ext.ftable.impl;

import antlr.BaseAST;
import antlr.CommonAST;
import antlr.RecognitionException;
import antlr.TokenStreamException;
import antlr.collections.AST;

import cn.com.drabevia.ab.trade.ext.ftable.IFTableAssembler;
import cn.com.drabevia.ab.trade.ext.ftable.antlr.FTableLexer;
import cn.com.drabevia.ab.trade.ext.ftable.antlr.FTableParser;
import cn.com.drabevia.ab.trade.ext.ftable.antlr.FTableParserTokenTypes;
import cn.com.drabevia.ab.trade.ext.ftable.antlr.FTableTreeWalker;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FTableAssember implements IFTableAssembler{
    
    private static final Log logger = LogFactory.getLog(FTableAssember.class);
    
    private String fTableName;
    //在winSayDataSingle时，储存winSayDataSingle传入的参数值
	private String[] paraArray = new String[0];
	//f表模板文件名的后缀名
	public String EXT_FTABLE = ".fmt";
	
	private Object trade;
	private Map scriptMap;
	/**
	 * Created by beginScript; values pushed under one key grow from a single String into a List.
	 */
	private Map dataMap;
	
	private String tabHead;
	private String withFlag;
	/**
	 * pageWidth and offSet are handed to the walker on every run and stay 0 unless the setters are
	 * called.
	 */
	private int pageWidth;
	private int offSet;
    
    public FTableAssember(Object trade){
        this.trade = trade;
    }

    /* (non-Javadoc)
     * @see cn.com.drabevia.ab.trade.ext.ftable.IFTableAssembler#winSayData(java.lang.String, java.lang.String[], java.util.Map)
     */
	public String winSayData(String fTableName, String[] paraArray, Map scriptMap)
			throws Exception {

		Validate.notEmpty(fTableName, "f表名称不能为空！");
	
		// The suffix is added only when missing, so "abc" and "abc.fmt" name the same template.
		if(fTableName!=null&&!fTableName.endsWith(EXT_FTABLE)){
			fTableName+=EXT_FTABLE;
		}
		
		// A null array is allowed, and endScript passes one; null entries in the caller's array
		// are replaced in place with empty strings.
		for (int i = 0; paraArray != null && i < paraArray.length; i++) {
			if (paraArray[i] == null)
				paraArray[i] = "";
		}
		InputStreamReader reader = null;
		try {
			reader = new InputStreamReader(new DataInputStream(FTableLoader
					.getStream(trade, fTableName)), "GB18030");
			FTableLexer lexer = new FTableLexer(reader);
			FTableParser parser = new FTableParser(lexer);
			parser.all();
			CommonAST t = (CommonAST) parser.getAST();
			
			if(logger.isDebugEnabled())
				logger.debug("winSayData(String, String[], Map) - " + t.toStringTree());
			
			if(logger.isDebugEnabled())
				logger.debug("winSayData(String, String[], Map) - 节点类型：[" + t.getType() + "]" + t.getText());
			
			if(logger.isDebugEnabled())
				logger.debug("winSayData(String, String[], Map) - 子节点个数" +t.getNumberOfChildren());
			
			BaseAST child = (BaseAST) t.getFirstChild();
			do{
				if(logger.isDebugEnabled())
					logger.debug("winSayData(String, String[], Map) - 子节点类型：[" + child.getType() + "]" + child.getText());
				
				child = (BaseAST) child.getNextSibling();
				
			}while(child!=null);


			FTableTreeWalker walker = new FTableTreeWalker();
			walker.setPageWidth(this.pageWidth);
			walker.setSwapOffset(this.offSet);
			walker.setTrade(this.trade);			
			walker.setData(paraArray);
			walker.setDataMap(this.dataMap);
            if (scriptMap != null) {
                // Script variables are copied into the walker's own variable map before
                // evaluation.
                walker.getVarMap().putAll(scriptMap);
            }
            if (logger.isDebugEnabled()) {
                logger.debug("winSayData(String, String[], Map) - 完成初始化脚本变量:" + walker.getVarMap());
            }
			if(logger.isDebugEnabled())
				logger.debug("winSayData(String, String[], Map) - nnnn");				
			if(logger.isDebugEnabled())
				logger.debug("winSayData(String, String[], Map) - 判断报表执行的条件表达式:");
			AST root =  parser.getAST();
			
		    if(logger.isDebugEnabled())
				logger.debug("winSayData(String, String[], Map) - root.getType() = "+root.getType());
			AST child_node = root.getFirstChild();
			// Pre-pass over the top-level nodes: RECORD nodes go to record2 and LCURLY nodes to
			// f_expr, which can set the printing-disabled flag checked below. The pointer advances
			// before each check, so the first child is never handled here.
			do{
				child_node = child_node.getNextSibling();
	        	if(child_node!=null && child_node.getType()==FTableParserTokenTypes.RECORD) walker.record2(child_node);
	        	if(child_node!=null && child_node.getType()==FTableParserTokenTypes.LCURLY) walker.f_expr(child_node);
	        }while(child_node!=null);
			
			if(walker.getPrintingDisabled()[0]){
				if(logger.isDebugEnabled())
					logger.debug("winSayData(String, String[], Map) - 该报表的打印被禁止！");
			}else{
				walker.all(parser.getAST());
			}
			
			if(logger.isDebugEnabled())
				logger.debug("winSayData(String, String[], Map) - 最大字段总数:" +
						walker.getMaxTotalField());
			
			if(logger.isDebugEnabled())
				logger.debug("winSayData(String, String[], Map) - 代码标题文件名:" +
						walker.getParaFilename());
			
			if(logger.isDebugEnabled())
				logger.debug("winSayData(String, String[], Map) - 完成n" + walker.getBuffer());

            // Both values are kept for getTabHead and getContentWithLoopSign; the returned text
            // differs from withFlag only by the removed ^s, ^y, ^x and ^z marks.
            tabHead = walker.getTabHead();
            withFlag = walker.getBuffer();
			// 去除内容中的脚本标记
	        return withFlag.replaceAll("\\^s|\\^y|\\^x|\\^z","");

		} catch (FileNotFoundException e) {
			logger.error(e.getMessage(), e);
			throw e;
		} catch (UnsupportedEncodingException e) {
			logger.error(e.getMessage(), e);
			throw e;
		} catch (RecognitionException e) {
			logger.error(e.getMessage(), e);
			throw e;
		} catch (TokenStreamException e) {
			logger.error(e.getMessage(), e);
			throw e;
		} catch (ArrayIndexOutOfBoundsException e) {
			logger.error(e.getMessage(),e);
            // The new exception carries the original message but not the original as its cause, so
            // the stack trace appears only in the log.
            throw new ArrayIndexOutOfBoundsException("数组下标越界错误，下标为：" + e.getMessage() + "！");
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw e;
		}finally{
			if(reader!=null)
				reader.close();
		}
	}

    public void winSayDataSingle(int index, String value) {
        // With an empty array and index 2, a three-element array is made and becomes [null, null,
        // value]; winSayData later turns the nulls into empty strings.
        if (paraArray.length < index+1) { //说明paraArray的长度不够，要重新创建一个数组
            String[] newParaArray = new String[index+1];
            System.arraycopy(paraArray, 0, newParaArray, 0, paraArray.length);
            paraArray = newParaArray;
        }
        paraArray[index] = value;
    }

    public String winSayDataSingleEnd() throws Exception {
        // dataMap is not reset here, so data from an earlier beginScript is still passed to the
        // walker.
        String content = winSayData(fTableName, paraArray, scriptMap);
        // The parameters are cleared after the call, so a later single-value session starts empty.
        paraArray = new String[0];
        scriptMap = null; //清空脚本变量
        return content;
    }

    public void winSayDataSingleBegin(String fTableName, Map scriptMap) {
        this.fTableName = fTableName;
        this.scriptMap = scriptMap;
    }

	public String convertToDisplay(String buffer) throws Exception {
		return ConvertToDevice.convertToDisplay(buffer);
	}


	public String convertToPrint(String buffer) throws Exception {
		return  ConvertToDevice.convertToPrint(buffer);
	}


	public String convertToPrint(String buffer, String printerType)
			throws Exception {
		return ConvertToDevice.convertToPrint(buffer, printerType);
	}


	public void beginScript(String fTableName, Map scriptMap) throws Exception {
        this.fTableName = fTableName;
        this.scriptMap = scriptMap;
		// A fresh map per script keeps pushData values from an earlier run out of this one.
		this.dataMap = new HashMap();
	}


	public String endScript() throws Exception {		 
		// Runs with no positional parameters.
		return winSayData(fTableName, null, scriptMap);
	}
	
	/**
	 * beginScript must run first, because it creates dataMap. Pushing "a","1" and then "a","2"
	 * stores the list ["1","2"]; a third push appends to that list.
	 */
	public void pushData(String key,String value)throws Exception{
		Object o = this.dataMap.get(key);
	    if(o==null){	        
	        this.dataMap.put(key, value);
	    }else{
	    	if(o instanceof String){
	            ArrayList l = new ArrayList();
	            l.add(o);
	            l.add(value);
	            this.dataMap.put(key, l);
	        }else if(o instanceof List){
	            ((List)o).add(value);
	            this.dataMap.put(key, o);
	        }
	    }
	}


	public String getTabHead() {
		return this.tabHead;
	}


	public String getContentWithLoopSign() {
		return this.withFlag;
	}


	public void setPageWidth(int width) {
		this.pageWidth = width;		
	}


	public void setSwapOffset(int offSet) {
		this.offSet = offSet;		
	}

}
