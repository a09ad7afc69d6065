/*
 * Key names for amount input, output, decimal places and check result, the comma and dot
 * separators, and a regular expression for amount text.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.constants;

public class AmountConstants {
    /* 输入框入参 */
    public static final String IN_AMOUNT = "in_amount";
    /* 格式化的金额 */
    public static final String AMOUNT = "amount";
    /* 指定的小数位数 */
    public static final String POSITION = "position";
    /* 输出框对应的value值 */
    public static final String OUT_AMOUNT = "out_amount";
    /* 校验结果 */
    public static final String RESULT = "result";
    /* 逗号 */
    public static final String COMMA = ",";
    /* . */
    public static final String DECIMAL = ".";
    /* 金额正则表达式 */
    public static final String AMOUNT_PATTERN = "(-)?([0-9]+[,]?)+\\.?[0-9]*";

}
