/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.webrtc;

import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

public class VideoChat extends Widget {
	public VideoChat(Container parent, int style) {
		super(parent, style);
	}

	public String getUrl() {
		return (String) state.get("url");
	}

	public void setAudioBitrate(int audioBit) {
		state.put("audioBitrate", audioBit);
	}

	public void setOS(String value) {
		state.put("os", value);
	}

	public void setTarget(String value) {
		state.put("target", value);
	}

	public void setTargetName(String targetName) {
		state.put("targetName", targetName);
	}

	public void setUrl(String url) {
		state.put("url", url);
	}

	public void setVideoBitrate(int videoBit) {
		state.put("videoBitrate", videoBit);
	}

	public void start(String source) {
		state.put("start", source);
	}
}
