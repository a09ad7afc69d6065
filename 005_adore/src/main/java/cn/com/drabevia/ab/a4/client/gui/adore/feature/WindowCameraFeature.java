/*
 * Describes a window camera component. It builds a WindowCameraView with style 0 and adds a
 * NormalModifyPolicy, made with code 52. That policy stores the captured image data in the UI
 * model and then queues an OnFinish mission. Unlike the other features here, the mission goes on
 * the ALWAYS queue rather than MAJOR.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.bind.ComponentBinding;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.NormalModifyPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.WindowCameraView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.List;

/**
 * 窗口拍照组件的特征.
 * 
 */
public class WindowCameraFeature extends AbstractFeature
{

    /**
     * {@inheritDoc}
     * 
     */
    public IView createView(IController controller, Container parentContentPane)
    {
        int style = 0;

        return new WindowCameraView(controller, parentContentPane, style);
    }

    /**
     * {@inheritDoc}
     * 
     */
    public void createBindings(IController controller, ComponentBinding componentBinding, 
            UIModel uiModel, DataModel dataModel)
    {
        super.createBindings(controller, componentBinding, uiModel, dataModel);
    }
    public List createPolicies(IController controller) {
		List list = super.createPolicies(controller);
		// 拍照完成后保存图片数据并触发事件的策略
		list.add(new NormalModifyPolicy(controller, 52) {
			@Override
			protected void handleModify(Widget widget, UIModel model, Event event) {
				// The event must carry a String of at least 22 characters. A null value throws
				// NullPointerException and a shorter one throws StringIndexOutOfBoundsException at
				// the substring call. For a 30-character value, only its last 8 characters reach
				// the model.
				String imageBase64 = (String) event.getValue("imageBase64Data");
				// 去掉前22个字符的数据前缀
				model.setValue("imageBase64Data", imageBase64.substring(22));
				
				IMission mission = createDomainPanelMission("OnFinish");
				// The model is written before the mission is queued, so the mission finds the
				// trimmed image data.
				getHost().getDomainPanel().queueTaskPack(new MissionTaskPack(getHost().getDomainPanel(), mission), QueueType.ALWAYS);
			}
		});
		return list;
	}
}
