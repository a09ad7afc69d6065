/*
 * Holder pairing a box id with a domain panel, with disposal.
 */
package cn.com.drabevia.ab.a4.client.gui.adore;

public interface IPanelBox {

	public abstract String getBoxId();

	public abstract DomainPanel getPanel();

	public abstract void dispose();

}
