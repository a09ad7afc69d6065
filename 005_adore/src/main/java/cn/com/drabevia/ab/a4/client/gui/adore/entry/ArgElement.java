package cn.com.drabevia.ab.a4.client.gui.adore.entry;

/**
 * One argument of a flow entry: its name, caption and the expression text that gives its value.
 */
public class ArgElement {

	private String name;

	private String caption;

	private String content;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return "ArgElement [name=" + name + ", caption=" + caption + ", content=" + content + "]";
	}
}
