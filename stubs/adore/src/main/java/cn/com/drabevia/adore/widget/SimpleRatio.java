/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

public class SimpleRatio extends Widget {
	public SimpleRatio(Container parent, int style) {
		super(parent, style);
	}

	public void addMember1Num(Integer addMember1Num) {
		state.append("member1Num", addMember1Num);
	}

	public void addMember2Num(Integer addMember2Num) {
		state.append("member2Num", addMember2Num);
	}

	public void addSize(Integer num) {
		state.append("size", num);
	}

	public void redrawChart() {
		// drawing only: nothing to keep
	}

	public void setMember1Name(String member1Name) {
		state.put("member1Name", member1Name);
	}

	public void setMember1Num(Integer member1Num) {
		state.put("member1Num", member1Num);
	}

	public void setMember2Name(String member2Name) {
		state.put("member2Name", member2Name);
	}

	public void setMember2Num(Integer member2Num) {
		state.put("member2Num", member2Num);
	}

	public void setShowMember1Rate(boolean showMember1Rate) {
		state.put("showMember1Rate", showMember1Rate);
	}

	public void setSize(Integer size) {
		state.put("size", size);
	}

	public void setTitle(String title) {
		state.put("title", title);
	}
}
