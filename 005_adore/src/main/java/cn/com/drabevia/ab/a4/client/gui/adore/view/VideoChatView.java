/*
 * Wraps a VideoChat widget as a view and wires it to stored preferences and the model. The
 * constructor builds a websocket url from the host of the stored parent connection url plus an
 * HTTP port preference, then sets the OS, both bitrates and the controller id. start makes a
 * source id, starts the chat with it and saves it in the model under "source". getSource joins the
 * url and that source as "url?source", which is the same form setTarget splits, so getSource only
 * has a real source after start has run.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.communication.CommunicationPlugin;
import cn.com.drabevia.ab.a4.pub.preferences.PreferencesServiceFactory;
import cn.com.drabevia.ab.a4.pub.runtime.ABPlatform;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.webrtc.VideoChat;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VideoChatView extends AbstractView{

	private static Log logger = LogFactory.getLog(VideoChatView.class);
	/**
	 * The widget this view wraps; getControl hands it out and every scripted method delegates to
	 * it.
	 */
	private VideoChat videoChat;

	public VideoChatView(IController controller, Container parent) {
		this.videoChat = new VideoChat(parent, 0);
		// Stores this view on the widget under "AWidget", so code holding the widget can get back
		// to the view.
		this.videoChat.setData("AWidget", this);
		
		// If this preference is unset, no url is set, and construction carries on with the
		// remaining settings.
		String usedParentConnectionUrl = PreferencesServiceFactory.getService().getString("cn.com.drabevia.ab.a4.pub.communication",
				"usedParentConnectionUrl", null);
		// When the port preference is unset, "8686" is used.
		String httpPort = PreferencesServiceFactory.getService().getString("cn.com.drabevia.ab.a4.pub.resource",
				"httpPort", "8686");
		if (usedParentConnectionUrl != null) {
			try {
				URI uri = new URI(usedParentConnectionUrl);
				
				StringBuilder urlBuilder = new StringBuilder();
				urlBuilder.append("ws://");
				urlBuilder.append(uri.getHost());
				urlBuilder.append(":");
				urlBuilder.append(httpPort);
				urlBuilder.append("/websocket/webrtc");
				
				String url = urlBuilder.toString();
				this.videoChat.setUrl(url);
			} catch (URISyntaxException e) {
				logger.error(e.getMessage(), e);
			}
		}
		this.videoChat.setOS(ABPlatform.getOS());
		// Both bitrates fall back to 50 when their preference is unset.
		int videoBit = PreferencesServiceFactory.getService().getInt("cn.com.drabevia.ab.a4.client.gui.adore.webrtc", "videoBit", 50);
		int audioBit = PreferencesServiceFactory.getService().getInt("cn.com.drabevia.ab.a4.client.gui.adore.webrtc", "audiooBit", 50);
		this.videoChat.setVideoBitrate(videoBit);
		this.videoChat.setAudioBitrate(audioBit);
		this.videoChat.setDescription(controller.getId());
	}

	@Override
	public Container getContentPane() {
		// This view holds no child content, so there is no pane.
		return null;
	}

	@Override
	public Widget getControl() {
		return this.videoChat;
	}

	@Override
	public void refresh(String key) {
		super.refresh(key);
		
	}
	
	@MethodInfo(caption = "设置target", returnCaption = "返回值为void")
	public void setTarget(@ArgsInfo(name="target",caption = "目标，即需要与之建立连接的target") String target){
		if(target != null){
			// a target of the form "url?target" also switches the url
			String[] parts = target.split("\\?");
			if(parts.length == 2){
				this.videoChat.setUrl(parts[0]);
				this.videoChat.setTarget(parts[1]);
			}else{
				this.videoChat.setTarget(target);
				
			}
		}
	}
	
	@MethodInfo(caption = "设置target的显示名称", returnCaption = "返回值为void")
	public void setTargetName(@ArgsInfo(name="targetName",caption = "目标显示名称") String targetName){
		this.videoChat.setTargetName(targetName);
	}
	
	@MethodInfo(caption = "获取当前视频组件的source，以便与另一个视频组件建立连接", returnCaption = "返回值为String")
	public String getSource(){
		// If start has not run, the model has no source and the result ends in "?null".
		String url = this.videoChat.getUrl();
		String source = (String)this.getModel().getValue("source");
		return url+"?"+source;
	}
	
	@MethodInfo(caption="启动VideoChat",returnCaption="返回值为void")
	public void start(){
		String source = null;
		try {
			// The source is the cell oid, an underscore and the current milliseconds, e.g. oid
			// "c1" gives "c1_123456". If getting the cell throws, source stays null and the chat
			// is still started with null.
			source = CommunicationPlugin.getDefault().getCell().getOid()+"_"+System.currentTimeMillis();
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
		this.videoChat.start(source);
		// The source is saved after starting so that getSource can rebuild the connect string.
		this.getModel().setValue("source", source);
	}


}
