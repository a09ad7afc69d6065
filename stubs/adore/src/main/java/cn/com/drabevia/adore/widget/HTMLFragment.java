/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

import java.util.List;
import java.util.Map;

public class HTMLFragment extends Widget {
	public HTMLFragment(Container parent, int style) {
		super(parent, style);
	}

	public void executeJS(String temp) {
		state.append("scripts", temp);
	}

	public void setCssPaths(List<Map<String,String>> tempCssPaths) {
		state.put("cssPaths", tempCssPaths);
	}

	public void setHTML(String html) {
		state.put("html", html);
	}

	public void setHtmlFragments(List<Map<String,String>> tempHtmlFragments) {
		state.put("htmlFragments", tempHtmlFragments);
	}

	public void setImages(List<Map<String,String>> tempImages) {
		state.put("images", tempImages);
	}

	public void setTexts(List<Map<String,String>> texts) {
		state.put("texts", texts);
	}
}
