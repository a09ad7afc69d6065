package cn.com.drabevia.ab.trade.core;

import cn.com.drabevia.ab.delta.IDelta;
import cn.com.drabevia.ab.key.VerifyResult;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

/**
 * The abstract interface in which the ABC trade can see.
 * <p>
 * The methods was provided by this interface were designed to provide
 * services for trade like Local and Global resource management, closeInfo
 * screen, issue outer call e.g.
 */
@SuppressWarnings("unchecked")
public interface ITradeContainer {
	/**
	 * The overload with refresh controls whether the delta is applied at once or queued until
	 * flushDelta.
	 */
	public void delta(IDelta delta);

	public void delta(IDelta delta, boolean refresh);

	public void flushDelta() throws IOException;

	/**
	 * Suspend currently trade along with its context, start a new trade.
	 */
	public abstract void suspendAndOpenTrade(String oid, String viewid, Map ex, String[] homeTradeAbComps,
			String caller);

	/**
	 * Start trade and return its context values to the caller.
	 */
	public abstract Map syncOpenTrade(String tradeCode, String args, Map ex, String[] tradeAbComps, String caller);

	public void asyncOpenTrade(String viewid, String args, Map vars, String caller);

	/**
	 * Close currently trade along with its context, start a new trade.
	 */
	public abstract void exitAndOpenTrade(String oid, String viewid, Map ex, String caller);

	/**
	 * methodType selects how the trade ends; its values are defined by the implementation.
	 */
	public abstract void exit(int methodType);

	public abstract void interrupt();

	/**
	 * Run trade component's handle methods of event by "<code>${componentId}. ${action}()</code>"
	 * provided by linker expression.
	 */
	public abstract void command(String target, String action, String... args);

	/**
	 * When clear is true, the recorded confirmation is consumed by this check.
	 */
	public abstract boolean isUserConfirmed(String targetTradeCode, String targetTradeId, String targetAction,
			boolean clear, Map ex);

	/**
	 * Returns the raw string result of the outer call and may throw any exception it raises.
	 */
	public abstract String issueCall(String cmd, String arg) throws Exception;

	public abstract String getStoreData(String varName);

	public abstract IDeviceManager getDeviceManager();

	/**
	 * Puts message-text and all other message parameters of the Dialog
	 * pop-up window into the PopupDialog queue, thus completes the pop-up display
	 * requirements as a purpose.
	 * <p>
	 * The type of <code>PopupDialog's</code> number depend on the parameter <code>buttonType</code>.
	 *
	 */
	public abstract String pushPrompt(String buttonType, String messageText, String messageType, boolean quite, Map ex)
			throws IOException;

	/**
	 * Same as pushPrompt, but there is no buttons in dialog.
	 */
	public abstract void showPrompt(String messageText, String messageType, String timeout, Map ex);

	/**
	 * Set a notification from window to screen.
	 */
	public abstract void showStatus(String message, String type);

	/**
	 * Map of variables per trade component; removeComponentData drops one component's entries.
	 */
	public abstract Map getTradeComponentData();

	/**
	 * Removes all the variable is correlate with the specified component.
	 *
	 * @param componentId
	 *            the ID of the component which is to be removed from
	 *            its variables
	 */
	public abstract void removeComponentData(String componentId);

	/**
	 * Pops up a Dialog dialog message window for edit field input, which used for
	 * simple data input, usually for MagCard number and what so on.
	 *
	 * @param editFldPrompt
	 *            title of the editbox
	 * @param descText
	 *            descText of trade data input.
	 * @param policy
	 * @return the inputed data string.
	 * @throws IOException
	 */
	public abstract String pushTextInputDialog(String editFldPrompt, String descText, String policy)
			throws IOException;

	/**
	 * Pops up an editable combox dialog message window.
	 *
	 * @param editFldPrompt
	 *            title of the editbox
	 * @param comboPrompt
	 *            prompt string for the combobox
	 * @param inputeOptions
	 * @param policy
	 *            input policy string
	 * @return the selected combo string.
	 * @throws IOException
	 */
	public abstract String pushComboInputDialog(String editFldPrompt, String comboPrompt, String[] inputeOptions,
			String policy) throws IOException;

	/**
	 * Store data is keyed by name and shared across trades; ImportVarsBuilder prefixes such keys
	 * with "#".
	 */
	public void putStoreData(String name, String value);

	public abstract void removeStoreData(String name);

	/**
	 * stores the specified parameters to the Teller to make them globally
	 * visible cross different trades.
	 *
	 * @param tellerInfo
	 *            a Map which contains parameters for ABC inside
	 *            caller trans.
	 * @param append
	 *            determine the override or append flag of the <code>tellerInfo</code>
	 */
	public abstract void setTellerInfo(Map tellerInfo, boolean append) throws IOException;

	/**
	 * getTellerInfoById and getOidByTellerId map in opposite directions between oid and teller id.
	 */
	public abstract String getTellerInfoById(String oid);

	public abstract String getOidByTellerId(String tellerId);

	/**
	 * Gets the customer parameters stored in the caller trans globally.
	 */
	public abstract Map getCustomerInfo();

	/**
	 * stores the specified parameters to the Customer to make them globally
	 * visible cross different trades.
	 *
	 * @param customerInfo
	 *            a Map which contains parameters for ABC inside
	 *            caller trans.
	 */
	public abstract void setCustomerInfo(Map customerInfo) throws IOException;

	/**
	 * The overload with a group name returns a logger for that group only.
	 */
	public abstract Log getTellerLogger();

	/**
	 * push given tip message with specified msgType.
	 */
	public abstract String pushToolTip(String msgType, Map ex) throws IOException;

	public abstract Object getComponentProperty(String componentId, String property);

	/**
	 * capture trade dialog window to screen for future use.
	 */
	public abstract String captureTradeScreen(String oid, String componentLocator) throws IOException;

	public abstract String getTradeId();

	public abstract ITradeMessageSender getTradeMessageSender();

	/**
	 * register hotkey on titlebar of trade window.
	 */
	public abstract void registerHotKey(String oid, String key, String componentId, boolean enabled);

	/**
	 * Removes one hotkey; the single-argument overload removes every hotkey of the oid.
	 */
	public abstract void unregisterHotKey(String oid, String key);

	/**
	 * unregister all hotkey defined by specified oid.
	 */
	public abstract void unregisterHotKey(String oid);

	public abstract Log getTellerLogger(String group);

	/**
	 * Exports local trade vars to ABC context.
	 */
	public abstract Map getExportVars();

	public abstract void setFocus(String componentId);

	public abstract void traverseFocus(String componentId, boolean forward);

	public abstract void clearCustomerInfo();

	public abstract void closeInfo(String closeId);

	public abstract void sendMonitorNotification(String eventCode, String desc, Map attr);

	public abstract IResourceManager getResourceManager();

	public abstract void setVerifyResult(VerifyResult result) throws IOException;

	/**
	 * Ends the ABC client; persistIpcFile names where pending IPC data is kept, and code is the
	 * exit code.
	 */
	public abstract void kickOffABC(String reason, String persistIpcFile, int code);

	public abstract Map getTellerInfo();

	public void deltaToServer(IDelta delta);

	/**
	 * Branch units are keyed by delta class; registerBranch adds an ab class under it and
	 * removeBranchUnit drops the whole key.
	 */
	public Set getBranchUnits(String delta_class);

	public void registerBranch(String delta_class, String ab_class);

	public void removeBranchUnit(String delta_class);

	public void showNotification(String title, String message);

	public void openSubActivity(String args);

	public void showToast(String message);

}
