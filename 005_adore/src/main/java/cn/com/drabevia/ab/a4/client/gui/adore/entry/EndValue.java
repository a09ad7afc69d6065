/*
 * Holds an end value together with its type tag. toString returns only the end value, so displays
 * show just that string.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.entry;

public class EndValue {
	private String end;
	private String type;

	public EndValue() {
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public EndValue(String end, String type) {
		this.end = end;
		this.type = type;
	}

	public String getEnd() {
		return end;
	}

	@Override
	public String toString() {
		return end;
	}
}
