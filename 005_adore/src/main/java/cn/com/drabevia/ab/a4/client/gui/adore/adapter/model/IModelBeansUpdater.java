/*
 * Contract for filling a UI model from a panel and an array of XML bean elements.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.adapter.model;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;

import org.w3c.dom.Element;

public interface IModelBeansUpdater {
	public void updateModelBeans(DomainPanel comp, UIModel modelToUpdate, Element[] beans);
}
