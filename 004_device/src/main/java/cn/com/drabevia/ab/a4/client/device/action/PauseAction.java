package cn.com.drabevia.ab.a4.client.device.action;

import cn.com.drabevia.ab.a4.client.device.DeviceServiceClient;
import cn.com.drabevia.ab.a4.client.gui.adore.PanelMessageBox;

/**
 * The interrupt button of the waiting box of an asynchronous device call: it raises the pause
 * flag, which stops the polling for the device's result.
 */
public class PauseAction implements PanelMessageBox.DialogEventHandler {

	@Override
	public void buttonClicked(PanelMessageBox box, int index, String text) {
		DeviceServiceClient.setPauseFlag(true);
	}
}
