/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

public class QRCodeGenerator extends Widget {
	public QRCodeGenerator(Container parent, int style) {
		super(parent, style);
	}

	public void generateQRCode() {
		state.put("generateQRCode", true);
	}

	public void setQRCodeInformation(String info) {
		state.put("qRCodeInformation", info);
	}

	public void setQRCodeInformation(String info, String logoPath) {
		state.put("info", info);
		state.put("logoPath", logoPath);
	}
}
