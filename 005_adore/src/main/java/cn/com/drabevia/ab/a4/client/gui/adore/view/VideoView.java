/*
 * Wraps a Video widget as a scriptable view. refresh copies the "autoplay" model value onto the
 * widget. addVideoPaths rewrites each item's "videoPath" through handleVideoPath before handing
 * the items to the widget as an array. The stop, start and loop methods pass straight through to
 * the widget.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.pub.resource.ResourceManager;
import cn.com.drabevia.adore.widget.Composite;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Video;
import cn.com.drabevia.adore.widget.Widget;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VideoView extends AbstractView {

	/**
	 * The wrapped widget, returned by getControl and used by every method below.
	 */
	private Video video;
	private static final Log logger = LogFactory.getLog(VideoView.class);

	public VideoView(IController controller, Container parent, int style) {
		video = new Video(parent, style);
		this.video.setData("AWidget", this);
		// The controller id is set as the widget description.
		video.setDescription(controller.getId());
	}

	@Override
	public Composite getContentPane() {
		return null;
	}

	@Override
	public Widget getControl() {
		return video;
	}

	@Override
	public void refresh(String key) {
		super.refresh(key);
		UIModel model = this.getModel();
		// A null key means a full refresh. Only the String "true" turns autoplay on, and any other
		// non-null value, a Boolean included, turns it off. A null model value leaves the widget
		// as it is.
		if (key == null || "autoplay".equals(key)) {
			Object autopay = model.getValue("autoplay");
			if (autopay != null) {
				video.setAutoPlay("true".equals(autopay));
			}
		}
	}
	
	@MethodInfo(caption = "添加视频资源路径", returnCaption = "返回值为void")
	public void addVideoPaths(@ArgsInfo(name="originalPaths",caption = "视频资源路径，List<Map<String, String>>类型,Map包含id和videoPath") List<Map<String, String>> items){
		if(items==null){
			return;
		}
		for(int i=0;i<items.size();i++){
			// The caller's maps are changed in place, so each one must be non-null and writable. A
			// map with no "videoPath" gets the key added with a null value.
			items.get(i).put("videoPath", handleVideoPath(items.get(i).get("videoPath")));
		}
		// Paths that handleVideoPath could not resolve are passed to the widget as null.
		video.addVideoPaths(items.toArray(new Map[0]));
	}
	
	
	@MethodInfo(caption = "停止播放视频", returnCaption = "返回值为void")
	public void stopVideo() {
		video.stop();
	}
	
	@MethodInfo(caption = "开始播放视频", returnCaption = "返回值为void")
	public void startVideo() {
		video.start();
	}
	
	@MethodInfo(caption = "设置循环播放视频", returnCaption = "返回值为void")
	public void setLoopPlayBack(@ArgsInfo(name="isLoop",caption = "是否循环播放") boolean isLoop) {
		video.setLoopPlayBack(isLoop);
	}

	// resolves a resource or local path to a file:// URL; http:// and https:// paths are kept as they are
	private String handleVideoPath(String videoPath) {
		if(videoPath!=null){
			if(videoPath.startsWith("http://") || videoPath.startsWith("https://")){
				return videoPath;
			}
			String prefex = "file://";
			String path = videoPath;
			if(videoPath.startsWith(prefex)){
				path = videoPath.replace(prefex, "");
			}
			try {
				// The resource manager is tried first. Any failure, including a null URL, is
				// caught as Throwable and falls back to treating the path as a local file.
				URL url = ResourceManager.getDefault().getResourceURL(path);
				File f = new File(url.toURI());
				return prefex+f.getAbsolutePath();
			} catch (Throwable e) {
				File f = new File(path);
				if(f.isFile()){
					return prefex+f.getAbsolutePath();
				}else{
					// When neither the resource nor a local file exists, the error is logged and
					// the item's path becomes null.
					logger.error(e.getMessage(), e);
					return null;
				}
				
			}
		}
		// Only a null path reaches this line, so null is returned.
		return videoPath;
	}
}
