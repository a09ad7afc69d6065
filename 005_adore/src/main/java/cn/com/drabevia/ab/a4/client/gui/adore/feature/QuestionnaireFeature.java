/*
 * Creates a questionnaire view with style 0 and otherwise relies on the policies and bindings it
 * inherits from AbstractFeature.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.QuestionnaireView;
import cn.com.drabevia.adore.widget.Container;

public class QuestionnaireFeature extends AbstractFeature {

	@Override
	public IView createView(IController controller, Container parentContentPane) {
		return new QuestionnaireView(controller, parentContentPane, 0);
	}
	
}
