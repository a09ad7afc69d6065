/*
 * Picks the reader view from the UI model's "viewType". Only the exact, case-sensitive value
 * "OFDReader" gives OfdReaderView; any other value, including null, gives PdfReaderView.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.OfdReaderView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.PdfReaderView;
import cn.com.drabevia.adore.widget.Container;

public class PdfReaderFeature extends AbstractFeature {

	@Override
	public IView createView(IController controller, Container parentContentPane) {
		UIModel uiModel = controller.getModel();
		String viewType = (String) uiModel.getValue("viewType");
		if(viewType!=null && "OFDReader".equals(viewType)){
			return new OfdReaderView(controller, parentContentPane);
		}
		return new PdfReaderView(controller, parentContentPane);
	}
}
