package cn.com.drabevia.ab.a5.runtime.engine.control.domain;

import java.util.ArrayList;
import java.util.List;

/** The controls of one logic flow: its controlled nodes. */
public class LfcControlElement {

	private List<LfcNodeControlElement> nodeElements = new ArrayList<LfcNodeControlElement>();

	public List<LfcNodeControlElement> getNodeElements() {
		return nodeElements;
	}

	/** The controls of the node with that id, or null. */
	public LfcNodeControlElement getNodeElementById(String id) {
		for (LfcNodeControlElement element : nodeElements) {
			if (id.equals(element.getId())) {
				return element;
			}
		}
		return null;
	}
}
