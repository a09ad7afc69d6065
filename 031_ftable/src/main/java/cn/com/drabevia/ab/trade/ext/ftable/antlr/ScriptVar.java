/*
 * Holds one typed script value as text plus a type code (integer, string or boolean), and supplies
 * static operators named after the grammar's tokens that combine such values into new ones. The
 * factories ID, INT, INT2 and STRING build values from identifiers, literals and map entries. The
 * operators then read them through getVarType, getVarValue and getVarAsInt. Every comparison and
 * logic operator returns a BOOL_TYPE value whose text is "true" or "false". Type mismatches in
 * arithmetic and ordering do not throw: they print to standard error and return false or a
 * STRING_TYPE error message.
 */
package cn.com.drabevia.ab.trade.ext.ftable.antlr;

import java.util.HashMap;

/**
 * 脚本中的变量及其运算。
 */
public class ScriptVar {
	// 变量的类型
	public static final int INT_TYPE = 1;
	public static final int STRING_TYPE = 2;
	public static final int BOOL_TYPE = 3;
	// 变量的类型
	private int varType;
	// 变量的值，传入null时默认为空字符串""
	private String varValue;
	/**
	 * @return 返回 varType。
	 */
	public int getVarType() {
		return varType;
	}
	/**
	 * @return 返回 varValue。
	 */
	public String getVarValue() {
		return varValue;
	}
	
	/**
	 * Always produces STRING_TYPE, so even numeric text such as "12" is not usable by getVarAsInt.
	 */
	public ScriptVar(String _varValue) {
		if (_varValue != null) {
			varValue = _varValue;
		} else {
			varValue = "";
		}
		varType= STRING_TYPE;
	}
	
	/**
	 * 数值类型的变量，则数值直接以字符串形式存储
	 * 然后getVarAsInt方法返回对应的数值
	 * @param _varValue
	 * @param _varType
	 */
	public ScriptVar(String _varValue, int _varType) {
		varType = _varType;
		if (_varValue != null) {
			// For INT_TYPE, parseInt throws NumberFormatException on non-integer text such as
			// "1.5". Its result is then overwritten by the next assignment, so "007" is stored as
			// "007" while getVarAsInt still returns 7.
			if (_varType == INT_TYPE) {
				// 校验是否为整数，不是则抛出NumberFormatException
				varValue = Integer.toString(Integer.parseInt(_varValue));
			}
			varValue = _varValue;
		} else {
			// A null value becomes "" whatever the type. For INT_TYPE this means a later
			// getVarAsInt throws NumberFormatException.
			varValue = "";
		}
	}
	
	public int getVarAsInt() {
		if (varType == INT_TYPE) {
			return Integer.parseInt(varValue);
		} else {
			// Thrown without a message for STRING_TYPE and BOOL_TYPE values alike.
			throw new NumberFormatException();
		}
	}

	public boolean getVarAsBool() throws Exception {
		if (varType == BOOL_TYPE) {
			// This is an exact, case-sensitive match, whereas LOR and LAND accept "TRUE" too.
			return varValue.equals("true");
		} else {
			throw new Exception("getVarAsBool() 方法失败，因为变量类型不是 BOOL_TYPE !");
		}
	}
	
	public static ScriptVar LOR(ScriptVar a, ScriptVar b) {
		// A non-boolean operand makes the result false even when the other operand is "true". Both
		// operands arrive already evaluated, so there is no short-circuit.
		if (a.getVarType() == BOOL_TYPE && b.getVarType() == BOOL_TYPE
				&& (a.getVarValue().equalsIgnoreCase("true") || b
						.getVarValue().equalsIgnoreCase("true"))) {
			return new ScriptVar("true", BOOL_TYPE);
		}
		return new ScriptVar("false", BOOL_TYPE);
	}
	
	public static ScriptVar LAND(ScriptVar a, ScriptVar b) {
		if (a.getVarType() == BOOL_TYPE && b.getVarType() == BOOL_TYPE 
				&& a.getVarValue().equalsIgnoreCase("true") && b.getVarValue().equalsIgnoreCase("true")) {
			return new ScriptVar("true", BOOL_TYPE);
		}
		return new ScriptVar("false", BOOL_TYPE);
	}
	
	public static ScriptVar NOT_EQUAL(ScriptVar a, ScriptVar b) {
		// Values are compared case-sensitively, like EQUAL, so this is always its negation.
		if (a.getVarType() != b.getVarType() || !a.getVarValue().equals(b.getVarValue())) {
			return new ScriptVar("true", BOOL_TYPE);
		}
		return new ScriptVar("false", BOOL_TYPE);
	}
	
	public static ScriptVar EQUAL(ScriptVar a, ScriptVar b) {
		// The type must match as well as the text, so INT "5" and STRING "5" compare unequal.
		if (a.getVarType() == b.getVarType() && a.getVarValue().equals(b.getVarValue())) {
			return new ScriptVar("true", BOOL_TYPE);
		}
		return new ScriptVar("false", BOOL_TYPE);
	}
	
	public static ScriptVar LT(ScriptVar a, ScriptVar b) {
		if (a.getVarType() == INT_TYPE && b.getVarType() == INT_TYPE) {
			if (a.getVarAsInt() < b.getVarAsInt()) {
				return new ScriptVar("true", BOOL_TYPE);
			}
			return new ScriptVar("false", BOOL_TYPE);
		}
		// A type mismatch only logs to stderr and yields false, so a condition such as "abc" < 3
		// is silently false. GT, LE and GE behave the same way.
		System.err.println("LT" + "错误！数据类型不匹配！只能两个整数比大小！");
		return new ScriptVar("false", BOOL_TYPE);
	}
	
	public static ScriptVar GT(ScriptVar a, ScriptVar b) {
		if (a.getVarType() == INT_TYPE && b.getVarType() == INT_TYPE) {
			if (a.getVarAsInt() > b.getVarAsInt()) {
				return new ScriptVar("true", BOOL_TYPE);
			}
			return new ScriptVar("false", BOOL_TYPE);
		}
		System.err.println("GT" + "错误！数据类型不匹配！只能两个整数比大小！");
		return new ScriptVar("false", BOOL_TYPE);
	}
	
	public static ScriptVar LE(ScriptVar a, ScriptVar b) {
		if (a.getVarType() == INT_TYPE && b.getVarType() == INT_TYPE) {
			if (a.getVarAsInt() <= b.getVarAsInt()) {
				return new ScriptVar("true", BOOL_TYPE);
			}
			return new ScriptVar("false", BOOL_TYPE);
		}
		System.err.println("LE" + "错误！数据类型不匹配！只能两个整数比大小！");
		return new ScriptVar("false", BOOL_TYPE);
	}
	
	public static ScriptVar GE(ScriptVar a, ScriptVar b) {
		if (a.getVarType() == INT_TYPE && b.getVarType() == INT_TYPE) {
			if (a.getVarAsInt() >= b.getVarAsInt()) {
				return new ScriptVar("true", BOOL_TYPE);
			}
			return new ScriptVar("false", BOOL_TYPE);
		}
		System.err.println("GE" + "错误！数据类型不匹配！只能两个整数比大小！");
		return new ScriptVar("false", BOOL_TYPE);
	}
	
	public static ScriptVar PLUS(ScriptVar a, ScriptVar b) {
		if (a.getVarType() == INT_TYPE && b.getVarType() == INT_TYPE) {
			// This uses Java int arithmetic, so 2147483647 + 1 wraps to -2147483648.
			return new ScriptVar(Integer.toString(a.getVarAsInt() + b.getVarAsInt()), INT_TYPE);
		} else if (a.getVarType() == STRING_TYPE && b.getVarType() == STRING_TYPE) {
			return new ScriptVar(a.getVarValue()+b.getVarValue(), STRING_TYPE);
		}
		System.err.println("PLUS" + "错误！" +"数据类型不匹配！");
		// A mixed-type sum returns this message as a STRING value instead of failing, so the
		// message text flows on into whatever uses the result.
		return new ScriptVar("加法运算" + "（" + "PLUS" + "）" + "错误！" +"类型不匹配["+a.getVarValue()+","+b.getVarValue()+"]",STRING_TYPE);
	}
	
	public static ScriptVar MINUS(ScriptVar a, ScriptVar b) {
		if (a.getVarType() == INT_TYPE && b.getVarType() == INT_TYPE) {
			return new ScriptVar(Integer.toString(a.getVarAsInt() - b.getVarAsInt()), INT_TYPE);
		} 
		System.err.println("MINUS" + "错误！" +"数据类型不匹配！");
		return new ScriptVar("减法运算" + "（" + "MINUS" + "）" + "错误！" +"类型不匹配["+a.getVarValue()+","+b.getVarValue()+"]",STRING_TYPE);
	}
	
	public static ScriptVar STAR(ScriptVar a, ScriptVar b) {
		if (a.getVarType() == INT_TYPE && b.getVarType() == INT_TYPE) {
			return new ScriptVar(Integer.toString(a.getVarAsInt() * b.getVarAsInt()), INT_TYPE);
		} 
		System.err.println("STAR" + "错误！" +"数据类型不匹配！");
		return new ScriptVar("乘法运算" + "（" + "STAR" + "）" + "错误！" +"类型不匹配["+a.getVarValue()+","+b.getVarValue()+"]",STRING_TYPE);
	}
	
	public static ScriptVar DIV(ScriptVar a, ScriptVar b) {
		if (a.getVarType() == INT_TYPE && b.getVarType() == INT_TYPE) {
			// Integer division truncates toward zero, so 7 / 2 gives 3 and -7 / 2 gives -3. A zero
			// divisor throws ArithmeticException.
			return new ScriptVar(Integer.toString(a.getVarAsInt() / b.getVarAsInt()), INT_TYPE);
		} 
		System.err.println("DIV" + "错误！" +"数据类型不匹配！");
		return new ScriptVar("除法运算" + "（" + "DIV" + "）" + "错误！" +"类型不匹配["+a.getVarValue()+","+b.getVarValue()+"]",STRING_TYPE);
	}

	public static ScriptVar UNARY_MINUS(ScriptVar a) {
		if (a.getVarType() == INT_TYPE) {
			return new ScriptVar(Integer.toString(-a.getVarAsInt()),INT_TYPE);
		}
		System.err.println("UNARY_MINUS" + "错误！" +"数据类型不匹配！");
		return new ScriptVar("一元减法" + "（" + "UNARY_MINUS" + "）" + "错误！" +"类型不匹配["+a.getVarValue()+"]",STRING_TYPE);
	}

	public static ScriptVar UNARY_PLUS(ScriptVar a) {
		if (a.getVarType() == INT_TYPE) {
		    // Returns the same instance rather than a new one.
		    return a;
		}
		System.err.println("UNARY_PLUS" + "错误！" +"数据类型不匹配！");
		return new ScriptVar("一元加法" + "（" + "UNARY_PLUS" + "）" + "错误！" +"类型不匹配["+a.getVarValue()+"]",STRING_TYPE);
	}
	
	// 找不到或类型未知的变量，返回描述错误的字符串类型变量
	public static ScriptVar ID(String id, HashMap varMap) {
		// Integer entries become INT_TYPE and String entries STRING_TYPE. A String entry such as
		// "5" therefore cannot take part in arithmetic.
		Object var = varMap.get(id);
		if (var == null) {
			System.err.println("无法找到变量[" + id + "]");
			return new ScriptVar("无法找到变量[" + id + "]", STRING_TYPE);
		} else if (var instanceof Integer) {
			Integer i = (Integer)var;
			return new ScriptVar(i.toString(), ScriptVar.INT_TYPE);
		} else if (var instanceof String) {
			return new ScriptVar((String)var, ScriptVar.STRING_TYPE);
		} else {
			System.err.println("未知变量[" + id + "]类型");
			return new ScriptVar("未知变量[" + id + "]类型",STRING_TYPE);
		}
	}
	
	public static ScriptVar INT(String i) {
		// Non-integer text throws NumberFormatException from the two-argument constructor.
		return new ScriptVar(i,INT_TYPE);
	}
	
	/**
	 * 以0开头的4位参数视作系统变量，以其整数值为键从varMap中取值；
	 * 取到字符串时返回该字符串，否则返回参数本身的整数。
	 * 
	 * @param i
	 * @param varMap
	 * @return 对应的脚本变量
	 */
	public static ScriptVar INT2(String i, HashMap varMap) {
		// TODO 实现系统变量、变参和一般域的处理方法
		if (i.length() == 4 && i.startsWith("0")) {
			// new Integer parses the text, so "0012" looks up the key Integer 12. Four-character
			// text that starts with "0" but is not numeric, such as "0ab1", throws
			// NumberFormatException here.
			Object var = varMap.get(new Integer(i));
			if (var == null) {
				// TODO 数据类型怎么处理为好？
				return new ScriptVar(i,INT_TYPE);
			} else if (var instanceof String) {
				return new ScriptVar((String)var, STRING_TYPE);
			} else {
				// 非字符串的值按参数本身的整数处理
				return new ScriptVar(i,INT_TYPE);
			}
		} else {
			return new ScriptVar(i,INT_TYPE);
		}
	}
	
	public static ScriptVar STRING(String s) {
		// A null string becomes an empty STRING value.
		return new ScriptVar(s,STRING_TYPE);
	}

}
