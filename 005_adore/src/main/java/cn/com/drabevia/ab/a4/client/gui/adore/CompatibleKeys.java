/*
 * Holds string keys for compatibility settings; the target-argument key and the domain key share
 * one value, and the private constructor keeps the class from being instantiated.
 */
package cn.com.drabevia.ab.a4.client.gui.adore;

public final class CompatibleKeys {

	/**
	 * 目标参数的key
	 */
	public static final String TARGET_ARG_KEY_ADORE_COMPATIBLE_LTS = "Adore_Compatible_LTS";

	/**
	 * 领域参数的key
	 */
	public static final String DOMAIN_KEY_ADORE_COMPATIBLE_LTS = "Adore_Compatible_LTS";

	/**
	 * 用于标识当前用于兼容的交易代码
	 */
	public static final String ADORE_COMPATIBLE_LTS_TRADE_CODE = "Adore_Compatible_LTS_Trade_Code";

	private CompatibleKeys() {
	};
}
