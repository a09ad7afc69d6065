package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.InternationizeUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.pub.resource.ResourceManager;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.ImageViewer;
import cn.com.drabevia.adore.widget.Widget;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ImageViewerView extends AbstractView {

	private ImageViewer imageViewer;
	/**
	 * Resolved plain image paths; null until images are first set and again after clearAllImages,
	 * and read by getAllFiles and getUnpointedImage.
	 */
	private List<String> allImageList;
	/**
	 * Detail-image maps; the same map objects are handed to the widget, so in-place path rewrites
	 * show in this list too. Only the initializer and addDetailImages assign it, so it is cleared
	 * but never set to null here.
	 */
	private List<Map<String, Object>> detailImageListData = new ArrayList<Map<String, Object>>();
	/**
	 * Untranslated title as last given, kept so an Internationalization refresh can translate it
	 * again; stays null until setLeftText receives non-empty text.
	 */
	private String leftText = null;
	private String rightText = null;
	private static final Log logger = LogFactory.getLog(ImageViewerView.class);

	public ImageViewerView(IController controller, Container parent) {
		// The widget is created directly under parent and carries the controller's id as its
		// description.
		imageViewer = new ImageViewer(parent, 0);
		imageViewer.setDescription(controller.getId());
	}

	@Override
	public Container getContentPane() {
		// No content pane; the view exposes only the widget, through getControl.
		return null;
	}

	@Override
	public Widget getControl() {
		return imageViewer;
	}
	@SuppressWarnings("unchecked")
    @Override
    public void refresh(final String key) {
	    super.refresh(key);
	    final UIModel model = getModel();
	    // A null key means a full refresh, so the single model image is reloaded as for "images";
	    // the value is read from the model's "image" entry and translated before use.
	    if (key == null || "images".equals(key)) {
	        String s = ( String ) model.getValue("image");
	        s = InternationizeUtils.getTranslateResourcePath(s);
	        this.setImage(s);
	    }
	    if ("Internationalization".equals(key)) {
	        //左(上)标题文字国际化
	        this.setLeftText(leftText);
	        //右(下)标题文字国际化
	        this.setRightText(rightText);
	        //详细图片的图片路径国际化支持
	        if (detailImageListData != null && detailImageListData.size() > 0) {
	            // Collects the current detailImg and simpleImg of every detail map so the widget
	            // drops them before they are re-added below.
	            List<String> imagePath = new ArrayList<String>();
	            for (Map<String, Object> detailMaps : detailImageListData) {
	                for (Map.Entry<String, Object> entry : detailMaps.entrySet()) {
	                    if ("detailImg".equals(entry.getKey()) || "simpleImg".equals(entry.getKey())) {
	                        String detailPath = ( String ) entry.getValue();
	                        imagePath.add(detailPath);
	                    }
	                }
	            }
	            imageViewer.removeImages(imagePath);
	            //清空后重新添加，避免数据重复
	            List<Map<String, Object>> oldDetailData = new ArrayList<Map<String, Object>>(detailImageListData);
	            detailImageListData.clear();
	            this.addDetailImages(oldDetailData);
	        }
	        //图片路径国际化支持
	        if (allImageList != null && allImageList.size() > 0) {
	            List<String> imagePath = new ArrayList<String>();
	            for (String path : allImageList) {
	                imagePath.add(path);
	            }
	            imageViewer.removeImages(imagePath);
	            this.setImages(allImageList, "normal");
	        }
	    }
    }

	private void setImage(final String s) {
		if (s == null || s.trim().length() == 0) {
			return;
		}
		List<String> imgList = new ArrayList<String>();
		imgList.add(s);
		// A blank value was already dropped above; showType null leaves the widget's display mode
		// alone.
		this.setImages(imgList, null);
	}

	@MethodInfo(caption = "设置图片", returnCaption = "返回值类型为void")
	public void setImages(
			@ArgsInfo(name = "images", caption = "图片路径") List<String> images,
			@ArgsInfo(name = "showType", caption = "值为：nomal(原图),stretch(拉伸),设置展现模式，默认nomal") String showType) {

		// A null or empty list returns early, leaving allImageList and the widget as they were.
		if (images == null || images.size() <= 0) {
			return;
		}
		// Reset before the loop; if no path resolves, allImageList ends up empty while the widget
		// keeps its previous images, because the widget is only updated for a non-empty result.
		allImageList = new ArrayList<String>();
		final UIModel model = getModel();
		List<String> imgList = new ArrayList<String>();
		for (String imagePath : images) {
			// Every non-null path, including blank ones, is written to the "images" model value
			// before filtering, so the model ends up holding the last such element of the list.
			if (imagePath != null && !imagePath.equals(model.getValue("images"))) {
				model.setValue("images", imagePath);
			}
			if (imagePath == null || imagePath.trim().length() == 0) {
				continue;
			}
			// http(s) URLs are checked for duplicates in their given form but stored translated.
			if (imagePath.startsWith("http://") || imagePath.startsWith("https://")) {
				if (!imgList.contains(imagePath)) {
					imagePath = InternationizeUtils.getTranslateResourcePath(imagePath);
					imgList.add(imagePath);
				}
				continue;
			}
			String prefex = "file://";

			String path = imagePath;
			if (imagePath.startsWith(prefex)) {
				path = imagePath.replace(prefex, "");
				path = InternationizeUtils.getTranslateResourcePath(path);
			}
			try {
				URL url = ResourceManager.getDefault().getResourceURL(
						path);
				File f = new File(url.toURI());
				if (!imgList.contains(prefex + f.getAbsolutePath())) {
					imgList.add(prefex + f.getAbsolutePath());
				}
			}
			catch (Throwable e) {
				File f = new File(path);
				if (f.isFile()) {
					if (!imgList.contains(prefex + f.getAbsolutePath())) {
						// The duplicate check uses the raw absolute path, while the stored value
						// is the translated one.
						imgList.add(prefex + InternationizeUtils.getTranslateResourcePath(f.getAbsolutePath()));
					}
				}
				else {
					logger.error(e.getMessage(), e);
				}
			}
		}
		allImageList = imgList;
		// With showType null (the single-image path from refresh) the widget keeps its display mode.
		if (imgList != null && imgList.size() > 0) {
			imageViewer.setImages(imgList);
			if (showType != null) {
				imageViewer.setShowType(showType);
			}
		}
	}

	@MethodInfo(caption = "删除图片", returnCaption = "返回值类型为void")
	public void removeImages(
			@ArgsInfo(name = "imagePath", caption = "图片路径") List<String> imagePath) {
		if (imagePath == null || imagePath.size() <= 0) {
			return;
		}
		if (allImageList != null && allImageList.size() > 0) {
			for (String str : imagePath) {
				// List.remove drops only the first equal entry, so a path held twice in
				// allImageList keeps one copy.
				allImageList.remove(str);
			}
		}
		// Detail maps are matched on simpleImg alone; tempData accumulates across all given paths,
		// so later passes remove already-removed maps again without effect.
		List<Map<String, Object>> tempData = new ArrayList<Map<String, Object>>();
		for (String str : imagePath) {
			if (detailImageListData != null && detailImageListData.size() > 0) {
				for (Map<String, Object> temp : detailImageListData) {
					if (str.equals(temp.get("simpleImg"))) {
						tempData.add(temp);
					}
				}
				if (tempData != null && tempData.size() > 0) {
					for (Map<String, Object> temp : tempData) {
						detailImageListData.remove(temp);
					}
				}
			}
		}
		// The widget receives the full list whether or not any path matched locally.
		imageViewer.removeImages(imagePath);
	}

	@MethodInfo(caption = "获取选择的图片", returnCaption = "返回值类型为String类型，表示选择的图片的路径")
	public String getSelectedImage() {
		return imageViewer.getSelectedImage();
	}
	
	@MethodInfo(caption = "获取选择的图片", returnCaption = "返回值类型为String类型，表示选择的图片的路径")
	public String getSelectedImageName() {
		return imageViewer.getSelectedImageName();
	}
	
	@MethodInfo(caption = "存在详细图片时获取选择的图片的id", returnCaption = "返回值类型为java.util.List<String>类型，表示选择的图片的id")
	public String getSelectedImageId() {
		return imageViewer.getSelectedImageId();
	}

	@MethodInfo(caption = "根据Id获取图片", returnCaption = "返回值类型为Map<String, String>类型，表示选择的详细图片和缩略图片的图片路径")
	public Map<String, String> getImageById(String imgId) {
		if (detailImageListData != null && detailImageListData.size() > 0) {
			for (Map<String, Object> temp : detailImageListData) {
				// imgId must not be null, since equals is called on it; the first map with a
				// matching id wins, and String.valueOf turns a missing path into the text "null".
				if (imgId.equals(temp.get("id"))) {
					Map<String, String> imgMap = new HashMap<String, String>();
					imgMap.put("simpleImg", String.valueOf(temp.get("simpleImg")));
					imgMap.put("detailImg", String.valueOf(temp.get("detailImg")));
					return imgMap;
				}
			}

		}
		return null;
	}

	
	@SuppressWarnings("unchecked")
    @MethodInfo(caption = "添加详细图片", returnCaption = "返回值类型为void")
	public void addDetailImages(@ArgsInfo(name = "detailImgs", caption = "格式为,java.util.List<Map<String,Object>>:[{\"id\":\"\",\"simpleImg\":\"\",\"detailImg\":\"\"},...]")
			List<Map<String, Object>> detailImgs) {
		// A null list does nothing; an empty list still reaches the widget as an empty array.
		if (detailImgs != null) {
			if (detailImageListData == null) {
				detailImageListData = new ArrayList<Map<String, Object>>();
			}
			// The maps are recorded before their paths are rewritten; because they are the same
			// objects, the stored entries end up with the rewritten paths.
			detailImageListData.addAll(detailImgs);
			for (Map<String, Object> detailMaps : detailImgs) {
				//详细图路径国际化处理
				for (Map.Entry<String, Object> entry : detailMaps.entrySet()) {
					if ("detailImg".equals(entry.getKey()) || "simpleImg".equals(entry.getKey())) {
						// A non-String value under these keys throws ClassCastException here.
						String detailPath = ( String ) entry.getValue();
						detailPath = InternationizeUtils.getTranslateResourcePath(detailPath);
						if (detailPath == null || detailPath.trim().length() == 0)
							continue;
						// http(s) entries, and entries that translate to blank, keep their
						// original untranslated value.
						if (detailPath.startsWith("http://") || detailPath.startsWith("https://"))
							continue;
						String prefex = "file://";

						String path = detailPath;
						if (detailPath.startsWith(prefex)) {
							path = detailPath.replace(prefex, "");
						}
						try {
							URL url = ResourceManager.getDefault()
									.getResourceURL(path);
							File f = new File(url.toURI());
							// Only a resolved local path is written back, so a translation takes
							// effect for these entries only through this step or the file
							// fallback.
							entry.setValue(prefex + f.getAbsolutePath());
						}
						catch (Throwable e) {
							File f = new File(path);
							if (f.isFile()) {
								entry.setValue(prefex + f.getAbsolutePath());
							}
							else {
								// When the path is neither a resource nor a file, the entry keeps
								// its original value and the error is logged.
								logger.error(e.getMessage(), e);
							}
						}
					}
					if ("imgName".equals(entry.getKey())) {
						// Puts imgName back with its own value, so a non-String name fails on the
						// cast.
						detailMaps.put("imgName", ( String ) entry.getValue());
					}
				}
				//记录原小图片路径
				detailMaps.put("oldSimpleImg", InternationizeUtils.getTranslateResourcePath(String.valueOf(detailMaps.get("simpleImg"))));
			}
			// The widget gets the same maps, now holding resolved paths and oldSimpleImg, the
			// translated form of the resolved simpleImg or of the text "null" when simpleImg is
			// absent.
			imageViewer.addDetailImages(detailImgs.toArray(new Map[0]));
		}
	}

	@MethodInfo(caption = "增加图片", returnCaption = "返回值类型为void")
	public void addImages(
			@ArgsInfo(name = "imagePath", caption = "图片路径") List<String> imageList) {
		if (imageList == null || imageList.size() <= 0) {
			return;
		}
		List<String> imgList = new ArrayList<String>();
		for (String imagePath : imageList) {
			if (imagePath == null || imagePath.trim().length() == 0) {
				continue;
			}
			imagePath = InternationizeUtils.getTranslateResourcePath(imagePath);
			if (imagePath.startsWith("http://") || imagePath.startsWith("https://")) {
				if (!imgList.contains(imagePath)) {
					imgList.add(imagePath);
				}
				continue;
			}
			String prefex = "file://";

			String path = imagePath;
			if (imagePath.startsWith(prefex)) {
				path = imagePath.replace(prefex, "");
			}
			try {
				URL url = ResourceManager.getDefault().getResourceURL(
						path);
				File f = new File(url.toURI());
				// Duplicates are filtered only within this call.
				if (!imgList.contains(prefex + f.getAbsolutePath())) {
					imgList.add(prefex + f.getAbsolutePath());
				}
			}
			catch (Throwable e) {
				File f = new File(path);
				if (f.isFile()) {
					if (!imgList.contains(prefex + f.getAbsolutePath())) {
						imgList.add(prefex + f.getAbsolutePath());
					}
				}
				else {
					logger.error(e.getMessage(), e);
				}
			}
		}
		if (imgList != null && imgList.size() > 0) {
			if (allImageList == null) {
				allImageList = new ArrayList<String>();
			}
			// Appended rather than replaced, so a path already recorded by an earlier call can
			// appear twice.
			allImageList.addAll(imgList);
			imageViewer.addImages(imgList);
		}
	}

	@MethodInfo(caption = "设置左边栏目标题", returnCaption = "返回值类型为void")
	public void setLeftText(
			@ArgsInfo(name = "leftText", caption = "标题文字") String leftText) {
		// Null or empty text is ignored, which also means an Internationalization refresh with a
		// still-null stored title leaves the widget untouched.
		if (leftText == null || leftText.length() <= 0) {
			return;
		}
		//记录原来文字用于国际化转换
		this.leftText = leftText;
		leftText = InternationizeUtils.getTranslateValue(leftText);
		imageViewer.setLeftText(leftText);
	}

	@MethodInfo(caption = "设置右边栏目标题", returnCaption = "返回值类型为void")
	public void setRightText(
			@ArgsInfo(name = "rightText", caption = "标题文字") String rightText) {
		if (rightText == null || rightText.length() <= 0) {
			return;
		}
		//记录原来文字用于国际化转换
		this.rightText = rightText;
		rightText = InternationizeUtils.getTranslateValue(rightText);
		imageViewer.setRightText(rightText);
	}

	@MethodInfo(caption = "设置图片列表的留白位置", returnCaption = "返回值类型为void")
	public void setHolders(
			@ArgsInfo(name = "tempName", caption = "空白位置的文字提示") List<String> tempName) {
		if (tempName == null || tempName.size() <= 0) {
			return;
		}
		// Only the widget learns of the holders; neither local list changes.
		imageViewer.setHolders(tempName);
	}

	@MethodInfo(caption = "为选中的空白位置设置图片", returnCaption = "返回值类型为void")
	public void setImageToHolder(
			@ArgsInfo(name = "img", caption = "要设置的图片路径") String img) {
		if (img == null || img.trim().length() == 0) {
			return;
		}
		// http(s) values go to the widget untouched.
		if (!img.startsWith("http://") && !img.startsWith("https://")) {
			String prefex = "file://";

			String path = img;
			if (img.startsWith(prefex)) {
				path = img.replace(prefex, "");
			}
			try {
				URL url = ResourceManager.getDefault()
						.getResourceURL(path);
				File f = new File(url.toURI());
				img = prefex + f.getAbsolutePath();
				// Only a resource-resolved path is translated; the file fallback keeps the raw
				// absolute path, and a path that is neither is logged and still used as given.
				img = InternationizeUtils.getTranslateResourcePath(img);
			}
			catch (Throwable e) {
				File f = new File(path);
				if (f.isFile()) {
					img = prefex + f.getAbsolutePath();
				}
				else {
					logger.error(e.getMessage(), e);
				}
			}
		}
		if (allImageList == null) {
			allImageList = new ArrayList<String>();
		}
		// Appended to allImageList, so a holder image counts among the plain images.
		allImageList.add(img);
		imageViewer.setImageToHolder(img);
	}

	@SuppressWarnings("unchecked")
    @MethodInfo(caption = "为选中的空白位置设置图片(含有细节图片)", returnCaption = "返回值类型为void")
	public void setDetailImageToHolder(@ArgsInfo(name = "detailImgs", caption = "格式为,Map<String,Object>:[{\"id\":\"\",\"simpleImg\":\"\",\"detailImg\":\"\"}]")
			Map<String, Object> detailImgs) {
		if (detailImgs == null || detailImgs.size() <= 0) {
			return;
		}
		//详细图路径国际化处理
		for (Map.Entry<String, Object> entry : detailImgs.entrySet()) {
			if ("detailImg".equals(entry.getKey()) || "simpleImg".equals(entry.getKey())) {
				String dImage = ( String ) entry.getValue();
				// The same resolution as addDetailImages but without translation; null, blank and
				// http(s) values stay unchanged.
				if (entry.getValue() == null || dImage.trim().length() == 0)
					continue;
				if (dImage.startsWith("http://") || dImage.startsWith("https://"))
					continue;
				String prefex = "file://";

				String path = dImage;
				if (dImage.startsWith(prefex)) {
					path = dImage.replace(prefex, "");
				}
				try {
					URL url = ResourceManager.getDefault().getResourceURL(
							path);
					File f = new File(url.toURI());
					entry.setValue(prefex + f.getAbsolutePath());
				}
				catch (Throwable e) {
					File f = new File(path);
					if (f.isFile()) {
						entry.setValue(prefex + f.getAbsolutePath());
					}
					else {
						logger.error(e.getMessage(), e);
					}
				}
			}
		}
		// oldSimpleImg copies the resolved, untranslated simpleImg object.
		detailImageListData.add(detailImgs);
		detailImgs.put("oldSimpleImg", detailImgs.get("simpleImg"));
		imageViewer.setDetailImageToHolder(detailImgs);
	}

	@MethodInfo(caption = "获取所有没有细节图片的图片文件路径", returnCaption = "返回值类型为：List<String>")
	public List<String> getAllFiles() {
		if (allImageList != null && allImageList.size() > 0) {
			// Returns the live list rather than a copy, and reports an empty list as null.
			return allImageList;
		}
		return null;
	}

	@MethodInfo(caption = "获取所有含有细节图片的图片文件路径", returnCaption = "返回值类型为：List<Map<String,String>>")
	public List<String> getAllDetailFiles() {
		if (detailImageListData != null && detailImageListData.size() > 0) {
			List<String> detailList = new ArrayList<String>();
			for (Map<String, Object> temp : detailImageListData) {
				String data = "detailImg=" + temp.get("detailImg") + "&simpleImg=" + temp.get("simpleImg");
				detailList.add(data);
			}
			return detailList;
		}
		return null;
	}

	@MethodInfo(caption = "获取选择的图片的下标", returnCaption = "返回值类型为int,表示下标")
	public int getSelectedIndex() {
		return imageViewer.getSelectedIndex();
	}

	@MethodInfo(caption = "展示对应下标的图片", returnCaption = "返回值类型为void")
	public void showImageByIndex(
			@ArgsInfo(name = "imgIndex", caption = "int类型")
			int imgIndex) {
		// Negative indexes are ignored; the upper bound is left to the widget.
		if (imgIndex < 0) {
			return;
		}
		imageViewer.showImageByIndex(imgIndex);
	}

	@MethodInfo(caption = "根据id删除图片", returnCaption = "返回值类型为void")
	public void deleteImageById(
			@ArgsInfo(name = "imgId", caption = "String类型")
			String imgId) {
		if (imgId == null || "".equals(imgId)) {
			return;
		}
		// Only the widget is told; allImageList and detailImageListData keep their entries.
		imageViewer.deleteImageById(imgId);
	}

	@MethodInfo(caption = "设置选中的图片", returnCaption = "返回值类型为void")
	public void setSelectedImageById(
			@ArgsInfo(name = "imgId", caption = "String类型")
			String imgId) {
		// Passed through as given, including null.
		imageViewer.setSelectedImageById(imgId);
	}

	@SuppressWarnings("unchecked")
    @MethodInfo(caption = "清除所有图片", returnCaption = "返回值类型为void")
	public void clearAllImages() {
		List<String> imagePath = new ArrayList<String>();
		if (allImageList != null && allImageList.size() > 0) {
			imagePath.addAll(allImageList);
		}
		// The widget is cleared, then allImageList and detailImageListData are emptied as well.
		for (Map<String, Object> detailMaps : detailImageListData) {
			for (Map.Entry<String, Object> entry : detailMaps.entrySet()) {
				if ("detailImg".equals(entry.getKey()) || "simpleImg".equals(entry.getKey())) {
					String detailPath = ( String ) entry.getValue();
					imagePath.add(detailPath);
				}
			}
		}
		imageViewer.removeImages(imagePath);
		// allImageList becomes null while the detail list is only emptied, so a later addImages or
		// setImageToHolder creates a new list.
		allImageList = null;
		detailImageListData.clear();
	}

	@MethodInfo(caption = "获取未点击过的图片的下标", returnCaption = "返回值类型为List<Integer>,未点击过的图片下标")
	public List<Integer> getUnpointedImage() {
		getAllFiles();
		List<Integer> pointedImageIndex = imageViewer.getPointedImageIndex();
		List<Integer> unPointedImageIndex = new ArrayList<Integer>();
		List<?> imageList;
		// Indexes are counted against the plain list when it has entries, otherwise against the
		// detail list; e.g. four images with pointed indexes [0, 2] give [1, 3].
		if (allImageList != null && !allImageList.isEmpty()) {
			imageList = allImageList;
		}
		else if (detailImageListData != null && !detailImageListData.isEmpty()) {
			imageList = detailImageListData;
		}
		else {
			imageList = new ArrayList<String>();
		}
		for (int i = 0; i < imageList.size(); i++) {
			if (!pointedImageIndex.contains(i)) {
				unPointedImageIndex.add(i);
			}
		}
		return unPointedImageIndex;
	}

	@MethodInfo(caption = "根据ID获取详细图片信息", returnCaption = "返回值类型为Map<String, Object>,详细图片信息.无匹配信息返回null")
	public Map<String, Object> getDetailImageInfoById(@ArgsInfo(name = "id", caption = "图片id(String类型)") String id) {
		if (detailImageListData != null && detailImageListData.size() > 0) {
			for (Map<String, Object> temp : detailImageListData) {
				// id must not be null; the stored map itself is returned, not a copy, so edits to
				// it change detailImageListData.
				if (id.equals(temp.get("id"))) {
					return temp;
				}
			}
		}
		return null;
	}
}
