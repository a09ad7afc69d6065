/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

import java.util.List;
import java.util.Map;

public class Questionnaire extends Widget {
	public Questionnaire(Container parent, int style) {
		super(parent, style);
	}

	public void createQuestionnaire(List<Map> data) {
		state.put("createQuestionnaire", data);
	}

	public List<Map> getAnswer() {
		return (List<Map>) (List<?>) state.list("answer");
	}
}
