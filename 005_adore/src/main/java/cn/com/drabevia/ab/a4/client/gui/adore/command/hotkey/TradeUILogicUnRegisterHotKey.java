/*
 * Inherits the trade-logic unregister behavior unchanged under a separate command class.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.hotkey;

public class TradeUILogicUnRegisterHotKey extends TradeLogicUnRegisterHotKey {

}
