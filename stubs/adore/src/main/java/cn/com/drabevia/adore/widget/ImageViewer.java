/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

import java.util.List;
import java.util.Map;

public class ImageViewer extends Widget {
	public ImageViewer(Container parent, int style) {
		super(parent, style);
	}

	public void addDetailImages(Map[] map) {
		state.append("detailImages", (Object[]) map);
	}

	public void addImages(List<String> imgList) {
		state.appendAll("images", imgList);
	}

	public void deleteImageById(String imgId) {
		state.put("deleteImageById", imgId);
	}

	public List<Integer> getPointedImageIndex() {
		return (List<Integer>) (List<?>) state.list("pointedImageIndex");
	}

	public String getSelectedImage() {
		return (String) state.get("selectedImage");
	}

	public String getSelectedImageId() {
		return (String) state.get("selectedImageId");
	}

	public String getSelectedImageName() {
		return (String) state.get("selectedImageName");
	}

	public Integer getSelectedIndex() {
		return (Integer) state.get("selectedIndex");
	}

	public void removeImages(List<String> imagePath) {
		state.removeAllFrom("images", imagePath);
	}

	public void setDetailImageToHolder(Map<String,Object> detailImgs) {
		state.put("detailImageToHolder", detailImgs);
	}

	public void setHolders(List<String> tempName) {
		state.put("holders", tempName);
	}

	public void setImageToHolder(String img) {
		state.put("imageToHolder", img);
	}

	public void setImages(List<String> imgList) {
		state.put("images", imgList);
	}

	public void setLeftText(String leftText) {
		state.put("leftText", leftText);
	}

	public void setRightText(String rightText) {
		state.put("rightText", rightText);
	}

	public void setSelectedImageById(String imgId) {
		state.put("selectedImageId", imgId);
	}

	public void setShowType(String showType) {
		state.put("showType", showType);
	}

	public void showImageByIndex(int imgIndex) {
		state.put("selectedIndex", imgIndex);
	}
}
