/*
 * Picks a chart view according to the model's "type" value and passes style 0 to each. "line",
 * "pie", "radar", "bar", "k" and "relation" select their matching views. A missing or unrecognised
 * type falls back to EChartView. Bindings and policies are taken unchanged from AbstractFeature.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.bind.ComponentBinding;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.view.BarChartView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.EChartView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.KChartView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.LineChartView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.PieChartView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.RadarChartView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.RelationChartView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.adore.widget.Container;

import java.util.List;

public class EChartsFeature extends AbstractFeature{

	@Override
	public IView createView(IController controller, Container parentContentPane) {
		int style = 0;
		String style_value = (String) controller.getModel().getValue("type");
        // The null check is needed because a switch on a null String throws NullPointerException.
        if(style_value==null){
			
			return new EChartView(controller,parentContentPane,style);
        }
		
		// Cases compare with String.equals, so the match is case-sensitive, e.g. "Pie" falls
		// through to the default EChartView.
		switch(style_value)
        {
        case "line":
        	return new LineChartView(controller,parentContentPane,style);
        case "pie":
        	return new PieChartView(controller,parentContentPane,style);
        case "radar":
        	return new RadarChartView(controller,parentContentPane,style);
        case "bar":
            return new BarChartView(controller,parentContentPane,style);
        case "k":
            return new KChartView(controller,parentContentPane,style);
        case "relation":
        	return new RelationChartView(controller,parentContentPane,style);
        default:
        	return new EChartView(controller,parentContentPane,style);
        }
	}
	
	@Override
	public void createBindings(IController controller,
			ComponentBinding componentBinding, UIModel uiModel,
			DataModel dataModel) {
		// Only the superclass bindings are created; no chart data is bound here.
		super.createBindings(controller, componentBinding, uiModel, dataModel);
		
	}
	
	
	@Override
	public List createPolicies(IController controller) {
		
		// The superclass policy list is returned with nothing added.
		List list = super.createPolicies(controller);

		return list;
	}

}
