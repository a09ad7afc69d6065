/*
 * Wraps a Slider widget as a view whose range and value also live in the model under slider_min,
 * slider_max and text. setSliderValue always moves the widget but stores the value only inside the
 * stored range, defaulting to 0–100; both getters read the model and return -1 when nothing is
 * stored.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Slider;
import cn.com.drabevia.adore.widget.Widget;

public class SliderView extends AbstractView {

	private Slider slider;

	public SliderView(IController controller, Container parent) {
		slider = new Slider(parent, 0);
		slider.setData("AWidget", this);  
		slider.setDescription(controller.getId());
	}

	@Override
	public Container getContentPane() {
		return null;
	}

	@Override
	public void refresh(String key) {
		super.refresh(key);
	}

	@Override
	public boolean setFocus() {
		if (!slider.isDisposed()) {
			slider.setFocus();
		}
		// Reports true even when the slider is already disposed and focus was not set.
		return true;
	}

	@Override
	public Widget getControl() {
		return slider;
	}

	@MethodInfo(caption = "设置步进", returnCaption = "返回值为void")
	public void setStep(@ArgsInfo(name = "step", caption ="设置步进")float step){
		slider.setStep(step);
	}
	
	@MethodInfo(caption = "设置最小范围值和最大范围值", returnCaption = "返回值为void")
	public void setSliderRange(@ArgsInfo(name = "min", caption = "最小范围值") float min, @ArgsInfo(name = "max", caption = "最大范围值") float max) {
		getModel().setValue("slider_min", min);
		getModel().setValue("slider_max", max);
		slider.setRange(min, max);
	}

	@MethodInfo(caption = "设置显示的值", returnCaption = "返回值为void")
	public void setSliderValue(@ArgsInfo(name = "value", caption = "设置显示的值") float value) {
		slider.setValue(value);
		// Example: with no range set, a value of 150 moves the widget, but "text" keeps its
		// previous value.
		Float min = 0.0f;
		Float max = 100.0f;
		Object objMin = getModel().getValue("slider_min");
		Object objMax = getModel().getValue("slider_max");
		min = objMin != null ? (Float) objMin : min;
		max = objMax != null ? (Float) objMax : max;
		if (value >= min && value <= max) {
			getModel().setValue("text", value);
		}
		
	}
	
	@MethodInfo(caption = "获取滑动值", returnCaption = "返回值为float")
	public float getSliderValue() {
		Float value = (Float) getModel().getValue("text");
		if (value != null) {
			return value;
		}
		return -1;
	}
	
	@MethodInfo(caption = "获取滑动值", returnCaption = "返回值为int")
	public int getSliderValueToInt() {
		Float value = (Float) getModel().getValue("text");
		if (value != null) {
			// intValue truncates toward zero, e.g. 3.9 gives 3 and -2.5 gives -2.
			return value.intValue();
		}
		return -1;
	}
}
