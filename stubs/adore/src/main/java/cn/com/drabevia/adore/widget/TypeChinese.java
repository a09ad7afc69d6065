/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

public class TypeChinese extends Widget {
	public TypeChinese(Container parent, int style) {
		super(parent, style);
	}

	public void clear() {
		state.clearLists();
	}

	public void end() {
		state.put("started", false);
	}

	public String getInputWords() {
		return (String) state.get("inputWords");
	}

	public String getRightWords() {
		return (String) state.get("rightWords");
	}

	public String getcorrectRate() {
		return (String) state.get("correctRate");
	}

	public String getinputspeed() {
		return (String) state.get("inputspeed");
	}

	public String getinputvalue() {
		return (String) state.get("inputvalue");
	}

	public void setFontFamily(String fontFamily) {
		state.put("fontFamily", fontFamily);
	}

	public void setFontSize(int fontSize) {
		state.put("fontSize", fontSize);
	}

	public void setHeight(int height) {
		state.put("height", height);
	}

	public void setLength(int length) {
		state.put("length", length);
	}

	public void setWords(String words) {
		state.put("words", words);
	}

	public void start() {
		state.put("started", true);
	}
}
