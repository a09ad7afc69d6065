package cn.com.drabevia.ab.a5.runtime.lfc;

/**
 * One argument of a logic flow or of one of its nodes, of a service definition or of a client flow
 * entry: name, caption, value expression, log level.
 */
public class ArgElement {

	private String name;
	private String caption;
	private String content;
	private String logLevel;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public void setLogLevel(String logLevel) {
		this.logLevel = logLevel;
	}
}
