package cn.com.drabevia.ab.a4.client.gui.adore.screen.edit;

/**
 * Told of a finished screen shot: "(controllerId)" followed by the PNG image in Base64.
 */
public interface IClickListener {

	void active(String base64Str);
}
