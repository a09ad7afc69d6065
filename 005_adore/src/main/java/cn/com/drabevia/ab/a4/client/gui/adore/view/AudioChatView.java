/*
 * Wraps an AudioChat widget as a view. The constructor builds the widget's websocket address from
 * the host of the stored parent connection URL and the HTTP port preference, then sets bitrates
 * and a description. start() makes a source id, starts the widget with it and stores it in the
 * model under "source". getSource() joins that id to the widget URL as "url?source", the form that
 * setTarget() on another view splits back into address and target, so start() must run first for
 * the source part to be set.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.communication.CommunicationPlugin;
import cn.com.drabevia.ab.a4.pub.preferences.PreferencesServiceFactory;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.webrtc.AudioChat;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AudioChatView extends AbstractView {
    private static Log logger = LogFactory.getLog(AudioChatView.class);
    private AudioChat audioChat;

    public AudioChatView(IController controller, Container parent) {
        audioChat = new AudioChat(parent, 0);
        audioChat.setData("AWidget", this);

        String usedParentConnectionUrl = PreferencesServiceFactory.getService()
                .getString("cn.com.drabevia.ab.a4.pub.communication", "usedParentConnectionUrl", null);
        String httpPort = PreferencesServiceFactory.getService()
                .getString("cn.com.drabevia.ab.a4.pub.resource", "httpPort", "8686");

        // 视频链接
        try {
            // With no stored parent URL the widget keeps its current address; setTarget() can
            // supply one later.
            if (usedParentConnectionUrl != null) {
                URI uri = new URI(usedParentConnectionUrl);
                String url = new StringBuilder("ws://").append(uri.getHost()).append(":").append(httpPort)
                        .append("/websocket/webrtc").toString();
                audioChat.setUrl(url);
            }
        } catch (URISyntaxException e) {
            // A malformed URL is only logged; the bitrates and description below are still
            // applied.
            logger.error(e.getMessage(), e);
        }

        int audioBit = PreferencesServiceFactory.getService()
                .getInt("cn.com.drabevia.ab.a4.client.gui.adore.webrtc", "audiooBit", 50);

        audioChat.setVideoBitrate(30);
        audioChat.setAudioBitrate(audioBit);
        audioChat.setDescription(controller.getId());
    }

    /**
     * 容器
     */
    @Override
    public Container getContentPane() {
        return null;
    }

    /**
     * 控件
     */
    @Override
    public Widget getControl() {
        return audioChat;
    }

    @Override
    public void refresh(String key) {
        super.refresh(key);
    }

    @MethodInfo(caption = "设置target", returnCaption = "返回值为void")
    public void setTarget(
            @ArgsInfo(name = "target", caption = "目标，即需要与之建立连接的target") String target) {
        if (target != null) {
            // 形如 url?target 时同时设置地址
            String[] strArr = target.split("\\?");
            if (strArr.length == 2) {
                audioChat.setUrl(strArr[0]);
                audioChat.setTarget(strArr[1]);
            } else {
                audioChat.setTarget(target);
            }
        }
    }

    @MethodInfo(caption = "设置target的显示名称", returnCaption = "返回值为void")
    public void setTargetName(
            @ArgsInfo(name = "targetName", caption = "目标显示名称") String targetName) {
        audioChat.setTargetName(targetName);
    }

    @MethodInfo(caption = "获取当前语音聊天组件的source，以便与另一个语音聊天组件建立连接", returnCaption = "返回值为String")
    public String getSource() {
        String url = audioChat.getUrl();
        String source = (String) getModel().getValue("source");
        // String.valueOf turns a null URL into "null", and a source stored before start() reads as
        // null, giving "url?null".
        return new StringBuilder(String.valueOf(url)).append("?").append(source).toString();
    }

    @MethodInfo(caption = "启动AudioChat", returnCaption = "返回值为void")
    public void start() {
        String source = null;
        try {
            // For example, cell oid 42 gives "42_" followed by the current millisecond count, so
            // each start gets a fresh id.
            source = new StringBuilder(String.valueOf(CommunicationPlugin.getDefault().getCell().getOid())).append("_")
                    .append(System.currentTimeMillis()).toString();
        } catch (IOException e) {
            // If the cell lookup fails, source stays null and is still passed to the widget and
            // stored.
            logger.error(e.getMessage(), e);
        }
        audioChat.start(source);

        // Stored after starting so getSource() can hand it to the peer view.
        getModel().setValue("source", source);
    }
}
