/*
 * Wraps an AudioRecord widget, created in the given container with the given style and described
 * by that container's id. It is exposed as the view's control, and the view has no content pane.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.adore.widget.AudioRecord;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

public class AudioRecordView extends AbstractView {
    private AudioRecord audioRecord;

    public AudioRecordView(Container container, int style) {
        audioRecord = new AudioRecord(container, style);
        audioRecord.setDescription(container.getId());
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
        return audioRecord;
    }

}
