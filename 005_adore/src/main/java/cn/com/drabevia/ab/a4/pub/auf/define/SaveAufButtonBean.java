package cn.com.drabevia.ab.a4.pub.auf.define;

/**
 * A button pressed in a saved (AUF) trade: its id, its panel's UI path, whether it went back (1)
 * or forward (0), and whether it led to another panel (jump). Saved and restored as JSON.
 */
public class SaveAufButtonBean {

	private String buttonID;

	private String uiPath;

	private int back;

	private boolean jump;

	public SaveAufButtonBean() {
	}

	public SaveAufButtonBean(String buttonID, String uiPath, int back) {
		this.buttonID = buttonID;
		this.uiPath = uiPath;
		this.back = back;
	}

	public String getButtonID() {
		return buttonID;
	}

	public String getUiPath() {
		return uiPath;
	}

	public int getBack() {
		return back;
	}

	public boolean isJump() {
		return jump;
	}

	public void setJump(boolean jump) {
		this.jump = jump;
	}
}
