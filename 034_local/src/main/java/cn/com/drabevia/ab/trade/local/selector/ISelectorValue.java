/*
 * Values a trade's selector entry can hold, choosing remote, local or per-event execution.
 */
package cn.com.drabevia.ab.trade.local.selector;

public interface ISelectorValue {
	/**
	 * 交易在selector中的内容为该字符串 则远端执行
	 */
	public static final String REMOTE = "remote";
	/**
	 * 交易在selector中的内容为该字符串 则本地执行
	 */
	public static final String LOCAL = "local";
	/**
	 * 交易在selector中的内容为该字符串 则按照默认执行
	 */
	public static final String BOTH = "both";
}
