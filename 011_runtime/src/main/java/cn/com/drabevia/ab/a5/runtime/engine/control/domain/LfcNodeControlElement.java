package cn.com.drabevia.ab.a5.runtime.engine.control.domain;

/** The controls of one node (by its id) of a logic flow. */
public class LfcNodeControlElement {

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
