/*
 * Walks a parsed FTable tree with ANTLR's TreeParser and renders its records into one text buffer
 * laid out by row and column. all() reads the header (a field count and a parameter name), loads a
 * ParameterMapping, then sends each RECORD, FORBEGIN and TABBEGIN child to record(), for_loop()
 * and tab(), followed by LCURLY condition blocks for f_expr(). record() resolves each field's
 * value from the array given to setData or the map given to setDataMap, formats it by type, and
 * appends it padded to its column. rowIndex, colIndex, arrayOffset and the double-height flags are
 * cursor state shared by all these methods. Setters for the trade object, page width and wrap
 * indent affect only walks run after they are called; results are read through getBuffer and the
 * other getters.
 */
package cn.com.drabevia.ab.trade.ext.ftable.antlr;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;

import cn.com.drabevia.ab.trade.ext.ftable.antlr.format.FFormat;
import cn.com.drabevia.ab.trade.ext.ftable.antlr.para.ParaRegistry;
import cn.com.drabevia.ab.trade.ext.ftable.antlr.para.ParameterMapping;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * FTable 表达式树遍历程序
 *-------------TreeWalker by ANTLR
 ***/
public class FTableTreeWalker extends TreeParser
       implements FTableParserTokenTypes {

  // 打印机倍高、倍宽控制码
  private static final byte[] 设定倍高 = {0x1b,0x05,0x31};

  /**
   * Each of these four sequences is turned into a GBK string in the constructor (dh1, dh2, dw1,
   * dw2), so it can be appended to the buffer and stripped from it as plain text.
   */
  private static final byte[] 设定倍宽 = {0x1b,0x06,0x31};

  private static final byte[] 取消倍高 = {0x1b,0x05,0x30};

  private static final byte[] 取消倍宽 = {0x1b,0x06,0x30};
  // for 循环 缓存
  int arrayOffset = 0;

  /**
   * True only while for_loop runs its records; record() uses it to count array-indexed fields into
   * offsetDelta and to decide how row gaps become newlines.
   */
  boolean bInLoop = false;

  /**
   * Set once a double-height record has advanced rowIndex on the current row, and cleared whenever
   * record() moves to a new row, so each row advances at most once for double height.
   */
  private boolean dhr = false;

  /**
   * The rendered output, changed only by appends and by deleting the text after its last newline.
   */
  private StringBuffer buffer = new StringBuffer();

  /**
   * True while the double-height start string has been appended without its end string; all()
   * closes it at the end of the walk.
   */
  private boolean dhed = false;

  /** 倍高、倍宽控制码字符串 */

  private String dh1;

  private String dh2;

  private String dw1;

  private String dw2;

  /**
   * Positional field values, indexed by arrayOffset plus a record's array sequence, and by the
   * absolute index in a type C title.
   */
  private String[] data;

  /**
   * Values looked up by a record's data key; a List value is consumed from its head, one element
   * per record that reads it.
   */
  private Map dataMap;
  // firstLoop用于空白行处理方式
  boolean firstLoop = false;

  // 左边界常数
  int LEFTMARGINAL = 1;

  /**
   * Parsed from the header's INT child in all(); nothing here reads it except the getter.
   */
  private int maxTotalField;

  /**
   * Counts the array-indexed records of one loop pass. for_loop adds it to arrayOffset after every
   * pass but the last, so with 3 such records per pass a field with sequence 1 reads data[1], then
   * data[4], then data[7].
   */
  int offsetDelta = 0;

  private String paraFilename;

  /**
   * Loaded in all() before any record is walked. Lookups for types 9, X, B and Y are skipped when
   * it is null.
   */
  private ParameterMapping pm;

  /**
   * Indexed by record sequence number and set by f_expr when a condition is false, so sequence
   * numbers must stay below 1024. record() reads it only for records walked after the flag is set.
   */
  private boolean[] printingDisabled = new boolean[1024];

  private ArrayList records = new ArrayList();

  // 行下标
  private int rowIndex = 1;

  // 列下标
  private int colIndex = 1;

  /**
   * Text produced by the most recent tab(), with leading newlines removed and always ending in a
   * newline.
   */
  private String tabHead = "";

  /**
   * Passed with the parameter name to ParaRegistry.getMapping.
   */
  private Object trade;

  /**
   * Supplies values for ID expressions and type G records; getVarMap exposes the live map so
   * callers can fill it.
   */
  private HashMap varMap = new HashMap();

  /**
   * Wrap width in GB18030 bytes; 0 or less turns wrapping off in record().
   */
  private int width;

	/**
	 * Number of spaces put before each wrapped continuation line; it is also taken from the wrap
	 * width after the first line when it is smaller than the width.
	 */
	private int offSet;

  /**
   * Registers the token names and builds the four control strings. If GBK is not supported the
   * exception is printed and the strings stay null.
   */
  public FTableTreeWalker() {
    tokenNames = _tokenNames;
    try {
      dh1 = new String(设定倍高, "GBK");
      dh2 = new String(取消倍高, "GBK");
      dw1 = new String(设定倍宽, "GBK");
      dw2 = new String(取消倍宽, "GBK");

    }
    catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
  }

  /**
   * Filled by record2 with each record's formatted value keyed by sequence number; INT expressions
   * are evaluated against it through ScriptVar.INT2.
   */
  HashMap recordMap=new HashMap();
  /**
   * Walks the root ID node: its INT child gives the field count, an ID or STRING2 child names the
   * parameter set, then one or more RECORD, FORBEGIN or TABBEGIN nodes, then any number of LCURLY
   * condition blocks. The buffer is finished with a closed double-height run and a trailing
   * newline.
   */
  public final void all(AST _t) throws RecognitionException, Exception {
		
		AST fieldCount = null;
		AST paraString = null;
		AST paraId = null;
		
		try {      // for error handling
			AST __t2 = _t;
			match(_t,ID);
			_t = _t.getFirstChild();
			fieldCount = _t==ASTNULL?null:(AST)_t;
			match(_t,INT);
			_t = _t.getNextSibling();
			{ 
			// ASTNULL stands in for a missing node so getType can be called at the end of the
			// sibling list.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case ID:
			{
				paraId = _t;
				match(_t,ID);
				_t = _t.getNextSibling();
				break;
			}
			case STRING2:
			{
				paraString = _t;
				match(_t,STRING2);
				_t = _t.getNextSibling();
				break;
			}
			default:
				{
					throw new NoViableAltException(_t);
				}
			}
			}
			// A non-numeric count throws NumberFormatException, which the RecognitionException
			// handler does not catch, so it reaches the caller.
			maxTotalField =Integer.parseInt(fieldCount.getText());
			if (paraString != null) {
				this.paraFilename = paraString.getText();
			}
			else if (paraId != null) {
				this.paraFilename = paraId.getText();
			}
			else {
				throw new Exception("Can't found the parameter File!");
			}
			// The mapping must exist before the first record, because record() uses pm for value
			// translation.
			pm = ParaRegistry.getMapping(trade, this.paraFilename);
			
			{
			int _cnt8=0;
			_loop8:
			do {
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case RECORD:
				{
					record(_t);
					_t = _retTree;
					break;
				}
				case FORBEGIN:
				{
					for_loop(_t);
					_t = _retTree;
					break;
				}
				case TABBEGIN:
				{
					tab(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					// _cnt8 forces at least one record, loop or tab; with none the
					// NoViableAltException is reported by the handler below.
					if ( _cnt8>=1 ) { break _loop8; } else {throw new NoViableAltException(_t);}
				}
				}
				_cnt8++;
			} while (true);
			}
			{
			_loop10:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==LCURLY)) {
					f_expr(_t);
					_t = _retTree;
				}
				else {
					break _loop10;
				}
				
			} while (true);
			}
			// Going back to the root and on to its sibling leaves _retTree pointing past the whole
			// subtree, whatever the loops consumed.
			_t = __t2;
			_t = _t.getNextSibling();
			if (dhed){
			  buffer.append(dh2);
			  dhed = false;
			}
			// Ensures the output ends with a newline; an empty buffer is left empty.
			if (buffer.length() > 0 && buffer.charAt(buffer.length() - 1) != '\n'){
			  buffer.append('\n');
			}
		}
		catch (RecognitionException ex) {
			// The error is reported and the walk skips one node instead of stopping; the same
			// pattern ends each walking method here.
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * Evaluates an expression subtree recursively: operators have their operands as children,
	 * evaluated left then right, and combined by the ScriptVar method of the same name. For
	 * PLUS(INT 2, ID x) this calls INT2("2", recordMap), ID("x", varMap), then PLUS. On a
	 * recognition error the result is null.
	 */
	public final ScriptVar  expr(AST _t) throws RecognitionException, Exception {
		ScriptVar result;
		
		AST idNode = null;
		AST intNode = null;
		AST stringNode = null;
		result = null;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case UNARY_PLUS:
			{
				AST __t20 = _t;
				match(_t,UNARY_PLUS);
				_t = _t.getFirstChild();
				ScriptVar operand = expr(_t);
				_t = _retTree;
				// Restoring the operator node before stepping to its sibling moves past the
				// operator and both operands as one unit.
				_t = __t20;
				_t = _t.getNextSibling();
				result = ScriptVar.UNARY_PLUS(operand);
				break;
			}
			case UNARY_MINUS:
			{
				AST __t21 = _t;
				match(_t,UNARY_MINUS);
				_t = _t.getFirstChild();
				ScriptVar operand = expr(_t);
				_t = _retTree;
				_t = __t21;
				_t = _t.getNextSibling();
				result = ScriptVar.UNARY_MINUS(operand);
				break;
			}
			case ID:
			{
				idNode = _t==ASTNULL?null:(AST)_t;
				match(_t,ID);
				_t = _t.getNextSibling();
				result = ScriptVar.ID(idNode.getText(), varMap);
				break;
			}
			case INT:
			{
				intNode = _t==ASTNULL?null:(AST)_t;
				match(_t,INT);
				_t = _t.getNextSibling();
				// INT literals are resolved with recordMap, so their result can depend on values
				// record2 has stored.
				result = ScriptVar.INT2(intNode.getText(), recordMap);
				break;
			}
			case STRING:
			{
				stringNode = _t==ASTNULL?null:(AST)_t;
				match(_t,STRING);
				_t = _t.getNextSibling();
				result = ScriptVar.STRING(stringNode.getText());
				break;
			}
			case LOR:
			{
				AST __t22 = _t;
				match(_t,LOR);
				_t = _t.getFirstChild();
				ScriptVar left = expr(_t);
				_t = _retTree;
				ScriptVar right = expr(_t);
				_t = _retTree;
				_t = __t22;
				_t = _t.getNextSibling();
				result = ScriptVar.LOR(left, right);
				break;
			}
			case LAND:
			{
				AST __t23 = _t;
				match(_t,LAND);
				_t = _t.getFirstChild();
				ScriptVar left = expr(_t);
				_t = _retTree;
				ScriptVar right = expr(_t);
				_t = _retTree;
				_t = __t23;
				_t = _t.getNextSibling();
				result = ScriptVar.LAND(left, right);
				break;
			}
			case NOT_EQUAL:
			{
				AST __t24 = _t;
				match(_t,NOT_EQUAL);
				_t = _t.getFirstChild();
				ScriptVar left = expr(_t);
				_t = _retTree;
				ScriptVar right = expr(_t);
				_t = _retTree;
				_t = __t24;
				_t = _t.getNextSibling();
				result = ScriptVar.NOT_EQUAL(left, right);
				break;
			}
			case EQUAL:
			{
				AST __t25 = _t;
				match(_t,EQUAL);
				_t = _t.getFirstChild();
				ScriptVar left = expr(_t);
				_t = _retTree;
				ScriptVar right = expr(_t);
				_t = _retTree;
				_t = __t25;
				_t = _t.getNextSibling();
				result = ScriptVar.EQUAL(left, right);
				break;
			}
			case LT:
			{
				AST __t26 = _t;
				match(_t,LT);
				_t = _t.getFirstChild();
				ScriptVar left = expr(_t);
				_t = _retTree;
				ScriptVar right = expr(_t);
				_t = _retTree;
				_t = __t26;
				_t = _t.getNextSibling();
				result = ScriptVar.LT(left, right);
				break;
			}
			case GT:
			{
				AST __t27 = _t;
				match(_t,GT);
				_t = _t.getFirstChild();
				ScriptVar left = expr(_t);
				_t = _retTree;
				ScriptVar right = expr(_t);
				_t = _retTree;
				_t = __t27;
				_t = _t.getNextSibling();
				result = ScriptVar.GT(left, right);
				break;
			}
			case LE:
			{
				AST __t28 = _t;
				match(_t,LE);
				_t = _t.getFirstChild();
				ScriptVar left = expr(_t);
				_t = _retTree;
				ScriptVar right = expr(_t);
				_t = _retTree;
				_t = __t28;
				_t = _t.getNextSibling();
				result = ScriptVar.LE(left, right);
				break;
			}
			case GE:
			{
				AST __t29 = _t;
				match(_t,GE);
				_t = _t.getFirstChild();
				ScriptVar left = expr(_t);
				_t = _retTree;
				ScriptVar right = expr(_t);
				_t = _retTree;
				_t = __t29;
				_t = _t.getNextSibling();
				result = ScriptVar.GE(left, right);
				break;
			}
			case PLUS:
			{
				AST __t30 = _t;
				match(_t,PLUS);
				_t = _t.getFirstChild();
				ScriptVar left = expr(_t);
				_t = _retTree;
				ScriptVar right = expr(_t);
				_t = _retTree;
				_t = __t30;
				_t = _t.getNextSibling();
				result = ScriptVar.PLUS(left, right);
				break;
			}
			case MINUS:
			{
				AST __t31 = _t;
				match(_t,MINUS);
				_t = _t.getFirstChild();
				ScriptVar left = expr(_t);
				_t = _retTree;
				ScriptVar right = expr(_t);
				_t = _retTree;
				_t = __t31;
				_t = _t.getNextSibling();
				result = ScriptVar.MINUS(left, right);
				break;
			}
			case STAR:
			{
				AST __t32 = _t;
				match(_t,STAR);
				_t = _t.getFirstChild();
				ScriptVar left = expr(_t);
				_t = _retTree;
				ScriptVar right = expr(_t);
				_t = _retTree;
				_t = __t32;
				_t = _t.getNextSibling();
				result = ScriptVar.STAR(left, right);
				break;
			}
			case DIV:
			{
				AST __t33 = _t;
				match(_t,DIV);
				_t = _t.getFirstChild();
				ScriptVar left = expr(_t);
				_t = _retTree;
				ScriptVar right = expr(_t);
				_t = _retTree;
				_t = __t33;
				_t = _t.getNextSibling();
				result = ScriptVar.DIV(left, right);
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
		return result;
	}
	
	/**
	 * Handles an LCURLY block holding a line number and a condition. A false condition marks that
	 * line disabled; a true one leaves the flag as it was, so once set it stays set. For {5: x ==
	 * 1} with x = 2, printingDisabled[5] becomes true.
	 */
	public final void f_expr(AST _t) throws RecognitionException, Exception {
		
		AST line = null;
		
		try {      // for error handling
			AST __t16 = _t;
			match(_t,LCURLY);
			_t = _t.getFirstChild();
			line = _t==ASTNULL?null:(AST)_t;
			match(_t,INT);
			_t = _t.getNextSibling();
			ScriptVar condition = expr(_t);
			_t = _retTree;
			_t = __t16;
			_t = _t.getNextSibling();
			int nLine = Integer.parseInt(line.getText());
			if (!condition.getVarAsBool()) {
				printingDisabled[nLine]=true;
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}

  /**
   * Runs its records count times, framing the output with ^x before the passes, ^s and ^z around
   * each pass, and ^y plus a newline after. A count of 0 or less writes only the outer markers.
   */
  public final void for_loop(AST _t) throws RecognitionException, Exception {

  	int loopCount = 0;

  	try {      // for error handling
  		AST __t12 = _t;
  		match(_t,FORBEGIN);
  		_t = _t.getFirstChild();
  		ScriptVar count = expr(_t);
  		_t = _retTree;
  		bInLoop = true;
  		loopCount = count.getVarAsInt();
  		AST __t13 = _t;
  		int row_bak_line = rowIndex;
  		buffer.append("^x");
  		firstLoop = true;
  		for(int i = 0; i < loopCount; i++){
  			// Every pass restarts from the row before the loop, so each pass lays out its records
  			// on the same rows.
  			rowIndex = row_bak_line;
  			this.buffer.append("^s");
  			offsetDelta = 0;
  			// 每次循环都从第一条记录重新遍历
  			_t = __t13;
  			{
  			int _cnt17=0;
  			_loop17:
  			do {
  				if (_t==null) _t=ASTNULL;
  				if ((_t.getType()==RECORD)) {
  					record(_t);
  					_t = _retTree;
  					// firstLoop is false only for the first record of each pass after the first;
  					// record() then writes one newline for that record's row gap instead of one
  					// per skipped row.
  					firstLoop = true;
  				}
  				else {
  					if ( _cnt17>=1 ) { break _loop17; } else {throw new NoViableAltException(_t);}
  				}
  				
  				_cnt17++;
  			} while (true);
  			}
  			buffer.append("^z");
  			colIndex = 1;
  			// Skipping the last pass keeps arrayOffset meaningful only between passes; it is reset
  			// to 0 once the loop ends.
  			if(i != loopCount -1){
  			  arrayOffset += offsetDelta;
  			}
  			firstLoop = false;
  		}
  		buffer.append("^y");
  		buffer.append('\n');
  		// The newline after ^y moves the cursor to the next row.
  		rowIndex++;
  		bInLoop = false;
  		arrayOffset = 0;
  		_t = __t12;
  		_t = _t.getNextSibling();
  	}
  	catch (RecognitionException ex) {
  		reportError(ex);
  		if (_t!=null) {_t = _t.getNextSibling();}
  	}
  	_retTree = _t;
  }

  public String getBuffer(){
    return this.buffer.toString();
  }

  public int getMaxTotalField(){
    return maxTotalField;
  }

  public String getParaFilename(){
    return this.paraFilename;
  }

  /**
   * Returns the live array, so changes by the caller affect later walks with this instance.
   */
  public boolean[] getPrintingDisabled() {
    return printingDisabled;
  }

  public ArrayList getRecords(){
    return this.records;
  }

  public String getTabHead(){
    return this.tabHead;
  }

  public HashMap getVarMap(){
    return this.varMap;
  }

	// 非可视区域的 行标
  public int inVisibleRowIndex = 0;

  /**
   * Where record2 leaves the next node to walk.
   */
  protected AST _retTree2;

	/**
	 * Walks a RECORD node whose text is the sequence number and whose children are name, row,
	 * column, length, double-height flag, double-width flag, type, title and an optional data
	 * expression. Unless the record is disabled, it moves the cursor to the record's row and
	 * column and appends its name and formatted value. Any non-recognition throwable is printed
	 * and rethrown.
	 */
	public final void record(AST _t) throws RecognitionException,ArrayIndexOutOfBoundsException, Exception {
	
		AST seq = null;
		AST name = null;
		AST row = null;
		AST col = null;
		AST len = null;
		AST doubleHeightNode = null;
		AST typeInt = null;
		AST typeId = null;
		AST titleNode = null;
		AST doubleWidthNode = null;
		ScriptVar dataExpr = null;
		
		try {      // for error handling
			AST __t4 = _t;
			seq = _t==ASTNULL?null:(AST)_t;
			match(_t,RECORD);
			_t = _t.getFirstChild();
			name = _t==ASTNULL?null:(AST)_t;
			match(_t,STRING);
			_t = _t.getNextSibling();
			row = _t==ASTNULL?null:(AST)_t;
			match(_t,INT);
			_t = _t.getNextSibling();
			col = _t==ASTNULL?null:(AST)_t;
			match(_t,INT);
			_t = _t.getNextSibling();
			len = _t==ASTNULL?null:(AST)_t;
			match(_t,INT);
			_t = _t.getNextSibling();
			doubleHeightNode = _t==ASTNULL?null:(AST)_t;
			match(_t,ID);
			_t = _t.getNextSibling();
			doubleWidthNode = _t==ASTNULL?null:(AST)_t;
			match(_t,ID);
			_t = _t.getNextSibling();
			{ 
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case ID:
			{
				typeId = _t==ASTNULL?null:(AST)_t;
				match(_t,ID);
				_t = _t.getNextSibling();
				break;
			}
			case INT:
			{
				typeInt = _t==ASTNULL?null:(AST)_t;
				match(_t,INT);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			titleNode = _t==ASTNULL?null:(AST)_t;
			match(_t,STRING);
			_t = _t.getNextSibling();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// No data expression follows the title, so the record has neither an array index nor a
			// data key.
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case UNARY_MINUS:
			case UNARY_PLUS:
			case ID:
			case INT:
			case STRING:
			case LOR:
			case LAND:
			case NOT_EQUAL:
			case EQUAL:
			case LT:
			case GT:
			case LE:
			case GE:
			case PLUS:
			case MINUS:
			case STAR:
			case DIV:
			{
				dataExpr = expr(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t4;
			_t = _t.getNextSibling();
			Record record = new Record();
			record.setSeq(Integer.parseInt(seq.getText()));
			record.setName(name.getText());
			record.setLocationRow(Integer.parseInt(row.getText()));
			// LEFTMARGINAL shifts every column by one, so a script column of 0 lines up with
			// colIndex starting at 1.
			record.setLocationCol(Integer.parseInt(col.getText()) + LEFTMARGINAL);
			record.setLength(Integer.parseInt(len.getText()));
			record.setDoubleHeight(doubleHeightNode.getText());
			record.setDoubleWidth(doubleWidthNode.getText());
			if (typeInt != null) {
				record.setType(typeInt.getText());
			}
			else if (typeId != null) {
				record.setType(typeId.getText());
			}
			record.setTitle(titleNode.getText().trim());
			if (dataExpr != null) {
				// An integer result becomes an array index and clears the key; if getVarAsInt
				// throws NumberFormatException the value is used as a map key. So 3 gives arraySeq
				// 3, while a text value gives that text as dataKey.
				try {
					int offset = dataExpr.getVarAsInt();
					record.setArraySeq(offset);
					record.setDataKey(null);
				}
				catch (NumberFormatException ne) {
					record.setDataKey(dataExpr.getVarValue());
					record.setArraySeq(-1);
				}
			}
			else {
				record.setDataKey(null);
				record.setArraySeq(-1);
			}

			// A disabled record discards the text already written on the cursor's row and resets
			// the column; rowIndex advances once per distinct suppressed row, remembered in
			// inVisibleRowIndex.
			if (printingDisabled[record.getSeq()]) {
			  // 如果当前行是可视区域，删除当前行内容
			  if (rowIndex == record.getLocationRow()) {
			    int lc = this.buffer.lastIndexOf("\n");
			    lc = lc + 1;
			    this.buffer.substring(lc);
			    this.buffer.delete(lc, this.buffer.length());
			    colIndex = 1;
			  }
			  // 找到下一个可视区域的行，进行行跳转
			  if (record.getLocationRow() != inVisibleRowIndex) {
			    rowIndex++;
			    inVisibleRowIndex = record.getLocationRow();
			  }
			}
			else{
			  // 当前需要处理的信息与不可视区域同行
			  if (record.getLocationRow() == inVisibleRowIndex) {
			    // Any enabled record on the last suppressed row is skipped too, so that row prints
			    // nothing.
			    _retTree = _t;
			    return;
			  }

			  // 处理完前一行之后，进行自动换行处理
			  if (width > 0){
			    // The wrap is applied to the text since the last newline, with the double-width
			    // and double-height control strings removed first, so the byte count covers
			    // printable characters only. A row that fits is kept with its control strings.
			    int lc = this.buffer.lastIndexOf("\n");
			    lc = lc + 1;
			    // The wrap is checked on each enabled record, before it is placed, against the row
			    // text written so far.
			    String row0 = this.buffer.substring(lc);
			    String raw = row0;
			    this.buffer.delete(lc, this.buffer.length());
			    row0 = row0.replaceAll(this.dw1, "");
			    row0 = row0.replaceAll(this.dw2, "");
			    row0 = row0.replaceAll(this.dh1, "");
			    row0 = row0.replaceAll(this.dh2, "");
			    boolean fits = row0.getBytes("GB18030").length <= width;
			    String rt = "";
			    boolean firstLine = true;
			    int w = width;
			    String tmpOffSet = "";
			    // Splits the row into byte chunks. With width 10, offSet 2 and a 25-byte row, the
			    // lines are 10 bytes, then two spaces plus 8 bytes, then two spaces plus the last
			    // 7 bytes.
			    while (row0.getBytes("GB18030").length > w){
			      byte[] data = row0.getBytes("GB18030");
			      byte[] newData = new byte[w];
			      byte[] data2 = new byte[data.length - w];
			      System.arraycopy(data, 0, newData, 0, w);
			      // 截断位置落在双字节字符中间时少取一个字节
			      String tmp = new String(newData, "GB18030");
			      byte[] tmpData = tmp.getBytes("GB18030");
			      // With width 5 and "ab中文" (6 bytes), the cut after byte 5 splits 文, so only 4
			      // bytes go on this line and 文 moves to the next.
			      if (tmpData.length != w){
			        newData = new byte[w-1];
			        System.arraycopy(data, 0, newData, 0, w-1);
			        data2 = new byte[data.length - w + 1];
			      }
			      System.arraycopy(data, newData.length, data2, 0, data2.length);
			      rt += tmpOffSet + new String(newData, "GB18030") + "\n";
			      row0 = new String(data2, "GB18030");
			      if (firstLine){
			        if (width > this.offSet){
			          w -= this.offSet;
			        }
			        for (int i=0; i<this.offSet; i++){
			          tmpOffSet += " ";
			        }
			        firstLine = false;
			      }
			    }
			    rt += tmpOffSet + row0;
			    // A wrapped row is rebuilt from the text with its control strings removed.
			    this.buffer.append(fits ? raw : rt);
			  }
			
			  // Inside a loop this writes the single newline for the first record of a later pass;
			  // the loop below then advances rowIndex without writing more.
			  if (record.getLocationRow() > this.rowIndex && bInLoop && !firstLoop){
			    this.buffer.append("\n");
			    rowIndex++;
			    colIndex = 1;
			    dhr = false;
			  }
			  
			  // Writes one newline per row between the cursor and the record's row, resetting the
			  // column and the double-height row flag on each.
			  while (record.getLocationRow() > this.rowIndex){
			    if (!bInLoop || firstLoop){
			      this.buffer.append('\n');
			    }
			    rowIndex++;
			    colIndex = 1;
			    dhr = false;
			  }
			  boolean dh = "Y".equals(doubleHeightNode.getText());
			  boolean dw = "Y".equals(doubleWidthNode.getText());

			  String nameText = record.getName();
			  // Only array-indexed fields inside a loop count toward the offset step between
			  // passes.
			  if (record.getArraySeq() >= 0 && bInLoop){
			    offsetDelta ++;
			  }
			  String value = "";
			  if (record.getArraySeq() >= 0){
			    // An index past the array end throws ArrayIndexOutOfBoundsException, which the
			    // Throwable handler prints and rethrows.
			    value = this.data[arrayOffset + record.getArraySeq()];
			  }
			  String dataKey = record.getDataKey();
			  // A data key overrides any array value. A missing key or an unknown value type gives
			  // an empty string. A List yields its head, so with ["A","B"] two passes print A then
			  // B, and an empty List throws.
			  if (dataKey != null && dataKey.length() != 0){
			    if (dataMap != null){
			      Object obj = dataMap.get(dataKey);
			      if (obj == null){
			        value = "";
			      }
			      else if (obj instanceof String){
			        value = (String)obj;
			      }
			      else if (obj instanceof List){
			        value = (String)((List)obj).remove(0);
			      }
			      else{
			        value = "";
			      }
			    }
			  }
			  // Types 9 and X translate a non-empty value through the parameter block named by the
			  // title before formatting.
			  if ((record.getType().equals("9") || record.getType().equals("X")) && pm != null && record.getTitle().length() > 0 && value.length() > 0){
			    String newValue = pm.find(record.getTitle(), value);
			    if (newValue != null) value = newValue;
			  }
			  // Type P and Z pass the title to FFormat.picture, H prints blank, G shows the varMap
			  // entry named by the title, B right-aligns within a byte width, and every other type
			  // goes through FFormat.picture.
			  if (record.getType().equals("P") || record.getType().equals("Z")){
			    value = FFormat.picture(record.getType(), value, record.getTitle());
			  } 
			  else if (record.getType().equals("H")){
			    value = "";
			  }
			  else if (record.getType().equals("G")){
			    value = (String)this.varMap.get(record.getTitle());
			    if (value == null){
			      value = "Var [" + record.getTitle() + "] is not available!";
			    }
			  }
			  else if (record.getType().equals("B")){
			    if (pm != null && record.getTitle().length() > 0 && value.length() > 0){
			      String newValue = pm.find(record.getTitle(), value);
			      if (newValue != null) value = newValue;
			    }
			    // B fits the value to length bytes, halved for double width. With length 10 and
			    // double width, MAX is 5: "12345678" keeps "12345" and "AB" becomes "   AB".
			    int MAX = record.getLength();
			    if (dw) MAX = MAX / 2;
			    if (value.getBytes("GB18030").length > MAX){
			      byte[] data = value.getBytes("GB18030");
			      byte[] newData = new byte[MAX];
			      for (int i=0; i<newData.length; i++){
			        newData[i] = data[i];
			      }
			      value = new String(newData, "GB18030");
			      if (value.getBytes("GB18030").length != MAX) value = new String(newData, 0, MAX - 1, "GB18030");
			    }
			    while (value.getBytes("GB18030").length < MAX) value = " " + value;
			  } 
			  else{
			    value = FFormat.picture(record.getType(), value);
			  }

			  // For type C the title has the form "index,block". data[index] is looked up in that
			  // parameter block, and the result is prefixed to the value. If the lookup finds
			  // nothing, an exception is thrown, which the catch below prints and passes on.
			  if (record.getType().equals("C")){
			    String title = record.getTitle();
			    if (title.indexOf(',') > 0){
			      String parts[] = title.split(",");
			      if (parts.length == 2){
			        // The index is absolute in data and ignores arrayOffset; a title "3,BLK" looks
			        // up data[3] in block BLK.
			        int index = Integer.parseInt(parts[0]);
			        String key = this.data[index];
			        String block = parts[1];
			        String prefix = this.pm.find(block, key);
			        if (prefix == null){
			          throw new Exception("FTable[" + seq.getText()+ "] Can't found parametr[" + "block=" + record.getTitle()+ "  " + "key=" + value + "]");
			        }
			        else{
			          value = prefix+value;
			        }
			      }
			    }
			  } 
			  // Y is applied after the generic formatting and counts characters rather than bytes,
			  // keeping the rightmost ones: with MAX 4, "123456" becomes "3456" and "7" becomes "
			  // 7".
			  if (record.getType().equals("Y")){
			    if (pm != null && record.getTitle().length() > 0 && value.length() > 0){
			      String newValue = pm.find(record.getTitle(), value);
			      if (newValue != null) value = newValue;
			    }
			    int MAX = record.getLength();
			    if (dw) MAX = MAX / 2;
			    if (value.length() > MAX){
			      value = value.substring(value.length() - MAX);
			    }
			    while (value.length() < MAX){
			      value = " " + value;
			    }
			  }
			  // The start string is written only when the record shows non-blank name or value
			  // text, and only once until a non-double-height record closes it.
			  if (dh && !dhed && ((nameText != null && nameText.trim().length() > 0) || (value != null && value.trim().length() > 0))){
			    this.buffer.append(dh1);
			    dhed = true;
			  }
			  if (!dh && dhed){
			    this.buffer.append(dh2);
			    dhed = false;
			  }
			  // Pads with spaces from the current column to the record's column; if the cursor is
			  // already past it, nothing is added. From column 5 to 12 this appends 7 spaces.
			  for (int i = 0; i < record.getLocationCol() - colIndex; i++){
			    this.buffer.append(' ');
			  }
			  colIndex = record.getLocationCol();
			  if (dw) this.buffer.append(dw1);
			  this.buffer.append(nameText);
			  // The column advances by the printed width of name and value, counted twice for
			  // double width; the control strings themselves are not counted.
			  colIndex += FFormat.calcLenth(nameText);
			  if (dw) colIndex += FFormat.calcLenth(nameText);
			  this.buffer.append(value);
			  if (dw) this.buffer.append(dw2);
			  colIndex += value.getBytes("GB18030").length;
			  if (dw) colIndex += value.getBytes("GB18030").length;
			  // A double-height record takes two printer rows, so rowIndex advances once per row.
			  // The dhr flag stops a second advance and is reset on each newline.
			  if (dh && !dhr){
			    this.rowIndex++;
			    dhr = true;
			  }
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		catch (Throwable e){
		  e.printStackTrace();
		  throw e;
		}
		_retTree = _t;
	}

	/**
	 * Parses a RECORD node and resolves and formats its value as record() does, but writes nothing
	 * to the buffer, ignores disabled lines, and does not halve B or Y widths for double width.
	 * The value is stored in recordMap under the sequence number for later INT expressions.
	 */
	public final void record2(AST _t) throws RecognitionException,ArrayIndexOutOfBoundsException, Exception {
		
		AST seq = null;
		AST name = null;
		AST row = null;
		AST col = null;
		AST len = null;
		AST doubleHeightNode = null;
		AST typeInt = null;
		AST typeId = null;
		AST titleNode = null;
		AST doubleWidthNode = null;
		ScriptVar dataExpr = null;
		
		try {      // for error handling
			AST __t4 = _t;
			seq = _t==ASTNULL?null:(AST)_t;
			match(_t,RECORD);
			_t = _t.getFirstChild();
			name = _t==ASTNULL?null:(AST)_t;
			match(_t,STRING);
			_t = _t.getNextSibling();
			row = _t==ASTNULL?null:(AST)_t;
			match(_t,INT);
			_t = _t.getNextSibling();
			col = _t==ASTNULL?null:(AST)_t;
			match(_t,INT);
			_t = _t.getNextSibling();
			len = _t==ASTNULL?null:(AST)_t;
			match(_t,INT);
			_t = _t.getNextSibling();
			doubleHeightNode = _t==ASTNULL?null:(AST)_t;
			match(_t,ID);
			_t = _t.getNextSibling();
			doubleWidthNode = _t==ASTNULL?null:(AST)_t;
			match(_t,ID);
			_t = _t.getNextSibling();
			{ 
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case ID:
			{
				typeId = _t==ASTNULL?null:(AST)_t;
				match(_t,ID);
				_t = _t.getNextSibling();
				break;
			}
			case INT:
			{
				typeInt = _t==ASTNULL?null:(AST)_t;
				match(_t,INT);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			titleNode = _t==ASTNULL?null:(AST)_t;
			match(_t,STRING);
			_t = _t.getNextSibling();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case UNARY_MINUS:
			case UNARY_PLUS:
			case ID:
			case INT:
			case STRING:
			case LOR:
			case LAND:
			case NOT_EQUAL:
			case EQUAL:
			case LT:
			case GT:
			case LE:
			case GE:
			case PLUS:
			case MINUS:
			case STAR:
			case DIV:
			{
				dataExpr = expr(_t);
				_t = _retTree2;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t4;
			_t = _t.getNextSibling();
			Record record = new Record();
			record.setSeq(Integer.parseInt(seq.getText()));
			record.setName(name.getText());
			record.setLocationRow(Integer.parseInt(row.getText()));
			record.setLocationCol(Integer.parseInt(col.getText()) + LEFTMARGINAL);
			record.setLength(Integer.parseInt(len.getText()));
			record.setDoubleHeight(doubleHeightNode.getText());
			record.setDoubleWidth(doubleWidthNode.getText());
			if (typeInt != null) {
				record.setType(typeInt.getText());
			}
			else if (typeId != null) {
				record.setType(typeId.getText());
			}
			record.setTitle(titleNode.getText().trim());
			if (dataExpr != null) {
				try {
					int offset = dataExpr.getVarAsInt();
					record.setArraySeq(offset);
					record.setDataKey(null);
				}
				catch (NumberFormatException ne) {
					record.setDataKey(dataExpr.getVarValue());
					record.setArraySeq(-1);
				}
			}
			else {
				record.setDataKey(null);
				record.setArraySeq(-1);
			}
		
			if (record.getArraySeq() >= 0 && bInLoop){
		    offsetDelta ++;
		  }
		  String value = "";
		  if (record.getArraySeq() >= 0){
		    value = this.data[arrayOffset + record.getArraySeq()];
		  }
		  String dataKey = record.getDataKey();
		  if (dataKey != null && dataKey.length() != 0){
		    if (dataMap != null){
		      Object obj = dataMap.get(dataKey);
		      if (obj == null){
		        value = "";
		      }
		      else if (obj instanceof String){
		        value = (String)obj;
		      }
		      else if (obj instanceof List){
		        value = (String)((List)obj).remove(0);
		      }
		      else{
		        value = "";
		      }
		    }
		  }
		  if ((record.getType().equals("9") || record.getType().equals("X")) && pm != null && record.getTitle().length() > 0 && value.length() > 0){
		    String newValue = pm.find(record.getTitle(), value);
		    if (newValue != null) value = newValue;
		  }
		  if (record.getType().equals("P") || record.getType().equals("Z")){
		    value = FFormat.picture(record.getType(), value, record.getTitle());
		  } 
		  else if (record.getType().equals("H")){
		    value = "";
		  }
		  else if (record.getType().equals("G")){
		    value = (String)this.varMap.get(record.getTitle());
		    if (value == null){
		      value = "Var [" + record.getTitle() + "] is not available!";
		    }
		  }
		  else if (record.getType().equals("B")){
		    if (pm != null && record.getTitle().length() > 0 && value.length() > 0){
		      String newValue = pm.find(record.getTitle(), value);
		      if (newValue != null) value = newValue;
		    }
		    int MAX = record.getLength();
		    if (value.getBytes("GB18030").length > MAX){
		      byte[] data = value.getBytes("GB18030");
		      byte[] newData = new byte[MAX];
		      for (int i=0; i<newData.length; i++){
		        newData[i] = data[i];
		      }
		      value = new String(newData, "GB18030");
		      if (value.getBytes("GB18030").length != MAX) value = new String(newData, 0, MAX - 1, "GB18030");
		    }
		    while (value.getBytes("GB18030").length < MAX) value = " " + value;
		  } 
		  else{
		    value = FFormat.picture(record.getType(), value);
		  }

		  if (record.getType().equals("C")){
		    String title = record.getTitle();
		    if (title.indexOf(',') > 0){
		      String parts[] = title.split(",");
		      if (parts.length == 2){
		        int index = Integer.parseInt(parts[0]);
		        String key = this.data[index];
		        String block = parts[1];
		        String prefix = this.pm.find(block, key);
		        if (prefix == null){
		          throw new Exception("FTable[" + seq.getText()+ "] Can't found parametr[" + "block=" + record.getTitle()+ "  " + "key=" + value + "]");
		        }
		        else{
		          value = prefix+value;
		        }
		      }
		    }
		  } 
		  if (record.getType().equals("Y")){
		    if (pm != null && record.getTitle().length() > 0 && value.length() > 0){
		      String newValue = pm.find(record.getTitle(), value);
		      if (newValue != null) value = newValue;
		    }
		    int MAX = record.getLength();
		    if (value.length() > MAX){
		      value = value.substring(value.length() - MAX);
		    }
		    while (value.length() < MAX){
		      value = " " + value;
		    }
		  }
		  // A repeated sequence number replaces the earlier value.
		  recordMap.put(new Integer(seq.getText()),value);
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree2 = _t;
	}

	public void setData(String[] data) {
    this.data = data;
  }

  public void setDataMap(Map dataMap) {
    this.dataMap = dataMap;
  }

  public void setTrade(Object trade) {
    this.trade = trade;
  }

  /**
   * Each entry's position matches the token type constant of the same name.
   */
  public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"RECORD",
		"UNARY_MINUS",
		"UNARY_PLUS",
		"NL",
		"COMMENT",
		"ID",
		"INT",
		"STRING2",
		"FMTBEGIN",
		"FMTEND",
		"FORBEGIN",
		"FOREND",
		"STRING",
		"COMMA",
		"LCURLY",
		"COLON",
		"RCURLY",
		"LOR",
		"LAND",
		"NOT_EQUAL",
		"EQUAL",
		"LT",
		"GT",
		"LE",
		"GE",
		"PLUS",
		"MINUS",
		"STAR",
		"DIV",
		"LPAREN",
		"RPAREN",
		"ASSIGN",
		"SEP",
		"ID2",
		"DIGIT"
	};
	
	/**
	 * Walks a TABBEGIN node: its expression is evaluated and the result discarded, then one or
	 * more records are rendered as usual. The text they appended stays in the buffer and is also
	 * copied into tabHead without leading newlines and with a trailing newline.
	 */
	public final void tab(AST _t) throws RecognitionException, Exception {
		
		int l = 0;
		l=buffer.length();
		System.out.println("qx:"+buffer.length());
		try {      // for error handling
			AST __t36 = _t;
			match(_t,TABBEGIN);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			{
			int _cnt38=0;
			_loop38:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==RECORD)) {
					record(_t);
					_t = _retTree;
				}
				else {
					if ( _cnt38>=1 ) { break _loop38; } else {throw new NoViableAltException(_t);}
				}
				
				_cnt38++;
			} while (true);
			}
			_t = __t36;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
		System.out.println("qx2"+buffer.length());
		System.out.println("look:");
		// The header is the buffer text from the length recorded before the records were walked.
		tabHead = buffer.toString().substring(l,buffer.length());

		while (tabHead.length()>0 && tabHead.charAt(0) == '\n') {

		tabHead = tabHead.substring(1);
		}

		if (!tabHead.endsWith("\n")) {
		tabHead += "\n";
		}
		System.out.print(tabHead);
		System.out.println("end");
	}

	/**
	 * Width in GB18030 bytes at which record() wraps a row; 0 or less leaves rows unwrapped.
	 */
	public void setPageWidth(int width2) {
		this.width = width2;
	}
	/**
	 * Sets the indent in spaces for wrapped continuation lines.
	 */
	public void setSwapOffset(int offSet) {
		
		this.offSet = offSet;
	}
}
