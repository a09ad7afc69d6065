/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

import java.util.List;
import java.util.Map;

public class PicturePlayer extends Widget {
	public PicturePlayer(Container parent, int style) {
		super(parent, style);
	}

	public void addPicture(String[] values) {
		state.append("picture", (Object[]) values);
	}

	public void addPictureList(List<Map<String,String>> pictureList) {
		state.appendAll("pictureList", pictureList);
	}

	public void clear() {
		state.clearLists();
	}

	public void removePicture(String removeId) {
		state.removeFrom("picture", removeId);
	}

	public void removePictureList(List<String> removeIds) {
		state.removeAllFrom("pictureList", removeIds);
	}

	public void setIntervalTime(Integer time) {
		state.put("intervalTime", time);
	}

	public void setPictureList(List<Map<String,String>> pictureList) {
		state.put("pictureList", pictureList);
	}
}
