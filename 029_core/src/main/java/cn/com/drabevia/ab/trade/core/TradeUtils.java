package cn.com.drabevia.ab.trade.core;

import org.eclipse.core.runtime.Platform;

public class TradeUtils {
	/**
	 * method to get trade class name by code.
	 *
	 * @param tradeCode
	 * @return the trade code itself
	 */
	public static String getClassName(String tradeCode) {
		return tradeCode;
	}

	/**
	 * Returns the name of the linker expression resource file relative to the CodeBase.
	 * By default it looks like "${tradeName}_selector.properties".
	 *
	 * @return the name of the target linker expression resource
	 */
	public static String getSelectorFileName(String tradeCode) {
		// Only the part after the last '.' is used, e.g. "a.b.T01" gives
		// "T01_selector.properties".
		return getCodePart(tradeCode) + "_selector.properties";
	}

	/**
	 * Returns the name of the id mapper resource file relative to the CodeBase.
	 * By default it looks like "${tradeName}_mapper.properties".
	 */
	public static String getMapperFileName(String tradeCode) {
		return getCodePart(tradeCode) + "_mapper.properties";
	}

	/**
	 * Returns the name of the trade config file.
	 *
	 * @return the name of the target resource
	 */
	public static String getTermSettingFileName() {
		return "config.properties";
	}

	public static String getEventName(String componentId, String eventType) {
		return componentId + "_" + eventType;
	}

	public static String getTradeLevelString() {
		return "TRADELEVEL";
	}

	private static String getCodePart(String tradecode) {
		int pos = tradecode.lastIndexOf('.');
		return pos < 0 ? tradecode : tradecode.substring(pos + 1);
	}

	/**
	 * Reads the tradeRequisite flag from the "Trade.setting" node and defaults to true when it is
	 * unset.
	 */
	public static boolean tradeRequisiteSwitch() {
		return Platform.getPreferencesService().getBoolean("Trade.setting",
				"tradeRequisite", true, null);
	}
}
