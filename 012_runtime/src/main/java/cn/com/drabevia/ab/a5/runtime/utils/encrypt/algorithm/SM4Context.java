package cn.com.drabevia.ab.a5.runtime.utils.encrypt.algorithm;

/** Settings of one SM4 run: mode (1 encrypt, 0 decrypt), padding and the key set for it. */
public class SM4Context {

	private int mode = 1;
	private boolean padding = true;
	byte[] key;

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public boolean isPadding() {
		return padding;
	}

	public void setPadding(boolean padding) {
		this.padding = padding;
	}
}
