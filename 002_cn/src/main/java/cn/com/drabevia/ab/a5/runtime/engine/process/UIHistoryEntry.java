package cn.com.drabevia.ab.a5.runtime.engine.process;

/**
 * One panel shown in a trade: its UI path and title. Saved and restored as JSON.
 */
public class UIHistoryEntry {

	private String uiPath;

	private String title;

	public String getUiPath() {
		return uiPath;
	}

	public void setUiPath(String uiPath) {
		this.uiPath = uiPath;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
