/*
 * Owns a DataBindingContext created in a given realm together with its controller. It serves as
 * the factory for AttributeBinding instances. The package-visible list collects each binding that
 * has been committed.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.bind;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.Controller;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.observable.Realm;

public class ComponentBinding {
	private DataBindingContext dataBindingContext;
	private Controller controller;
	/**
	 * Filled by AttributeBinding.commit(); visible only within this package.
	 */
	List<AttributeBinding> attributeBindingList = new ArrayList<AttributeBinding>(2);
	public AttributeBinding createAttributeBinding(){
		return new AttributeBinding(this);
	}
	public ComponentBinding(Realm bindingRealm,Controller controller){
		this.dataBindingContext  = new DataBindingContext(bindingRealm);
		this.controller = controller;
	}
	public void dispose(){
		// The context is disposed inside its validation realm rather than on the calling thread.
		this.dataBindingContext.getValidationRealm().exec(new Runnable(){
			public void run() {
				dataBindingContext.dispose();
			}});
		
	}
	public Controller getController() {
		return controller;
	}
	public DataBindingContext getDataBindingContext() {
		return dataBindingContext;
	}
	
	
}
