/*
 * Supplies an image-viewer component by building an ImageViewerView on the given parent. It leaves
 * the inherited bindings as they are and appends a ClickPolicy after the inherited policies.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.bind.ComponentBinding;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.ClickPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.ImageViewerView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.adore.widget.Container;

import java.util.List;

/**
 * ImageViewer controller feature.
 * 
 */
public class ImageViewerFeature extends AbstractFeature {
	/**
	 * Instantiates an {@link ImageViewerFeature} object.
	 */
	public ImageViewerFeature() {
	}

	/**
	 * @see cn.com.drabevia.ab.a4.client.gui.adore.feature.AbstractFeature#createView(cn.com.drabevia.ab.a4.client.gui.adore.controller.IController, cn.com.drabevia.adore.widget.Container)
	 */
	public IView createView(IController host, Container parentContentPane) {
		// No style argument is passed here, unlike the image feature, which derives style bits
		// from the model.
		return new ImageViewerView(host, parentContentPane);
	}

	/**
	 * @see cn.com.drabevia.ab.a4.client.gui.adore.feature.AbstractFeature#createBindings(cn.com.drabevia.ab.a4.client.gui.adore.controller.IController,
	 * cn.com.drabevia.ab.a4.client.gui.adore.bind.ComponentBinding, cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel, cn.com.drabevia.ab.a5.runtime.data.DataModel)
	 */
	public void createBindings(IController host, ComponentBinding binding, UIModel model, DataModel dataModel) {
		// Only the superclass bindings are created; no "text" or ADE binding is added for this
		// component.
		super.createBindings(host, binding, model, dataModel);
	}

	/**
	 * @see cn.com.drabevia.ab.a4.client.gui.adore.feature.AbstractFeature#createPolicies(cn.com.drabevia.ab.a4.client.gui.adore.controller.IController)
	 */
	@SuppressWarnings("rawtypes")
	public List createPolicies(IController host) {
		List list = super.createPolicies(host);
		// The ClickPolicy is appended after the inherited policies, so it comes last in the
		// returned list; a new instance is made on every call.
		list.add(new ClickPolicy());
		return list;
	}

}
