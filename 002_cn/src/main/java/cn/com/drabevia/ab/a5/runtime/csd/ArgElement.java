package cn.com.drabevia.ab.a5.runtime.csd;

/** One argument of a service definition's request or response, keyed by its name. */
public class ArgElement {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
