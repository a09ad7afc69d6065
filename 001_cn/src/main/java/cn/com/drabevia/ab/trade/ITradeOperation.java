/*
 * Describes one operation a trade service returns for the client to carry out, identified by an
 * integer type code from the constants below plus optional component id, key, value, style and
 * misc strings.
 */
package cn.com.drabevia.ab.trade;

public interface ITradeOperation {
	static final public int TYPE_SET_LOGININFO = 0;
	static final public int TYPE_EXIT = 1;
	static final public int TYPE_SET_FOCUS = 2;
	static final public int TYPE_SET_TRADE_ID = 3;
	static final public int TYPE_MERGE_DELTA = 4;
	static final public int TYPE_SHOW_PROMPT = 5;
	static final public int TYPE_SHOW_STATUS = 6;
	static final public int TYPE_OPEN_TRADE = 7;
        static final public int TYPE_EXIT_AND_OPEN_TRADE = 8;
	static final public int TYPE_SUSPEND_AND_OPEN_TRADE = 9;
	static final public int TYPE_HOTKEY = 10;
        static final public int TYPE_COMMAND = 11;
        static final public int TYPE_SET_CUSTOMERINFO = 12;
        static final public int TYPE_SET_VERIFYRESULT = 13;
	static final public int TYPE_SHOW_NOTIFICATION = 14;
        static final public int TYPE_REG_LISTAENER = 15;
        static final public int TYPE_UNREG_LISTENER = 16;
        static final public int TYPE_SET_COMPONENT_PROP = 17;
        
	/**
	 * Display names indexed by type code; only codes 0 through 12 have a name here, so
	 * TradeOperation.toString prints codes 13 to 17 as plain numbers.
	 */
	static final public String[] TYPES = new String[]{"TellerInfo", "Exit", "Focus", "TradeId", "Delta", "ShowPrompt", "Status",
		"OpenTrade", "ExitAndOpenTrade", "SuspendAndOpenTrade", "Hotkey", "Command",  "CustomerInfo"};
        
	static final public String CLOSE_KEY_ERROR = "confirm";
        static final public String CLOSE_KEY_FORCE = "force";
        
	int getType();
	String getComponentId();
	String getKey();
	String getValue();
	String getStyle();
	String getMisc();
}
