package cn.com.drabevia.ab.a5.runtime.lfc;

/** A logic flow node that calls a logiclet (technical component) by name. */
public class LogicletComponentElement extends ComponentElement {

	private String logLevel;

	public void setLogLevel(String logLevel) {
		this.logLevel = logLevel;
	}
}
