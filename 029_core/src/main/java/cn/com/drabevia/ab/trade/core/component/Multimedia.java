/*
 * Controls a media component purely through string deltas. Playback and GIF actions such as play,
 * stop, rewind, zoom, loadMultimedia and disposeMultimedia each send an empty value under a key
 * named after the action. setFileUrl and setMultimediaType store their argument under file_url and
 * multimedia_type.
 */
package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.delta.StringDelta;
import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.core.component.common.Component;

public class Multimedia extends Component {

	public Multimedia(Trade trade, String name) {
		super(trade, name);
	}

	public void gifRun() {
		trade.delta(new StringDelta(name, "gifRun", ""));
	}

	public void gifStop() {
		trade.delta(new StringDelta(name, "gifStop", ""));
	}

	public void play() {
		trade.delta(new StringDelta(name, "play", ""));
	}

	public void stop() {
		trade.delta(new StringDelta(name, "stop", ""));
	}

	public void disposeMultimedia() {
		trade.delta(new StringDelta(name, "disposeMultimedia", ""));
	}

	public void setFileUrl(String url) {
		trade.delta(new StringDelta(name, "file_url", url));
	}

	public void setMultimediaType(String type) {
		trade.delta(new StringDelta(name, "multimedia_type", type));
	}

	public void loadMultimedia() {
		trade.delta(new StringDelta(name, "loadMultimedia", ""));
	}

	public void rewind() {
		trade.delta(new StringDelta(name, "rewind", ""));
	}

	public void zoom() {
		trade.delta(new StringDelta(name, "zoom", ""));
	}

}
