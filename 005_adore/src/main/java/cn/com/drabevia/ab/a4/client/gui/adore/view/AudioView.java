package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.pub.resource.ResourceManager;
import cn.com.drabevia.adore.widget.Audio;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.io.File;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AudioView extends AbstractView {
    private Audio audio;
    private static final Log logger = LogFactory.getLog(AudioView.class);

    public AudioView(IController controller, Container parent, int style) {
        audio = new Audio(parent, style);
        audio.setDescription(controller.getId());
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
        return audio;
    }

    @Override
    public void refresh(String key) {
        super.refresh(key);
    }

    @MethodInfo(caption = "设置音频文件路径", returnCaption = "返回值为void")
    public void setAudioPath(
            @ArgsInfo(name = "audioPath", caption = "音频文件路径") String audioPath) {
        // A null or blank path is ignored, so the widget keeps its previous path.
        if (audioPath == null || audioPath.trim().length() == 0) {
            return;
        }
        if (audioPath.startsWith("http://") || audioPath.startsWith("https://")) {
            audio.setAudioPath(audioPath);
        } else {
            String prefex = "file://";
            String path = audioPath;
            if (audioPath.startsWith(prefex)) {
                path = audioPath.replace(prefex, "");
            }
            try {
                // Catching Throwable also covers a null URL or a URI that does not map to a File.
                URL url = ResourceManager.getDefault().getResourceURL(path);
                File f = new File(url.toURI());
                audio.setAudioPath(new StringBuilder(prefex).append(f.getAbsolutePath()).toString());
            } catch (Throwable e) {
                // 资源中找不到时按本地文件路径处理
                File f = new File(path);
                // A relative path is made absolute against the working directory. Only an existing
                // regular file is accepted; otherwise the resource error is logged and the path
                // stays unchanged.
                if (f.isFile()) {
                    audio.setAudioPath(new StringBuilder(prefex).append(f.getAbsolutePath()).toString());
                } else {
                    logger.error(e.getMessage(), e);
                }
            }
        }
    }

    @MethodInfo(caption = "播放音频", returnCaption = "返回值为void")
    public void start() {
        audio.start();
    }

    @MethodInfo(caption = "停止播放音频", returnCaption = "返回值为void")
    public void stop() {
        audio.stop();
    }


}
