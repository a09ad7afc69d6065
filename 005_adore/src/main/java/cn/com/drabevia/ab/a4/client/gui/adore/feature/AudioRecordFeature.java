/*
 * Builds an audio record view and adds a policy that reacts to type-52 events from its control.
 * For each event, the policy queues an "OnFinish" mission, turns the event's blob JSON array into
 * bytes and writes them as a .wav file. The file goes in a recorder folder under the resource root
 * and is named from the current time. The listener is held in a policy field so activate and
 * deactivate add and remove the same instance.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.AbstractPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.view.AudioRecordView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.pub.resource.ResourceManager;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import com.alibaba.fastjson.JSONArray;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AudioRecordFeature extends AbstractFeature {
	/**
	 * Used only to log a failure to resolve the root path or to write the file.
	 */
	static final Log logger = LogFactory.getLog(AudioRecordFeature.class);

	@Override
	public IView createView(IController controller, Container parentContentPane) {
		int style = Integer.MIN_VALUE; // SWT flag bits.	
		return new AudioRecordView (parentContentPane, style);
	}
	
	@Override
	public List createPolicies(IController controller) {
		List list = super.createPolicies(controller);
		list.add(new AbstractPolicy() {
			@Override
			public String getRole() {
				return "finish role";
			}
			

			IEventListener eventListener = new IEventListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void handleEvent(Event event) {
					DomainPanel domainPanel = getHost().getDomainPanel();
					// The mission is queued before the bytes are decoded and saved, so queuing
					// does not wait on the file write.
					IMission mission = createDomainPanelMission("OnFinish");
					domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, mission), QueueType.MAJOR);
					JSONArray blob = (JSONArray) event.getValue("blob");
					// Each integer is narrowed with byteValue, which keeps only the low 8 bits;
					// for example, 200 becomes -56 and 255 becomes -1.
					Integer[] data = blob.toArray(new Integer[0]);
					byte[] audioBytes = new byte[data.length];
					for(int i = 0 ; i < data.length ; i++) {
						audioBytes[i] = data[i].byteValue();
					}
					//场景：录音保存到客户端本地的 recorder 文件夹，文件以录音日期命名
					//获得录音日期
					String recorderDate = new SimpleDateFormat("yyyyMMdd_HHmmss").format(System.currentTimeMillis());
					String path = "";
					try {
						// If the canonical path cannot be resolved, the error is logged and path
						// stays as the empty string.
						path = ResourceManager.getDefault().getRoot().getCanonicalPath();
					} catch (IOException e) {
						logger.error(e.getMessage(),e);
					}
					File file = new File(path+"\\recorder");
					if(!file.exists()) {
						// mkdir creates just this one folder level under the root.
						file.mkdir();
					}	
					file =  new File(path+"\\recorder",recorderDate+".wav");
					// try-with-resources closes the buffered stream first and then the file
					// stream, which flushes the bytes. Any write error is logged rather than
					// rethrown.
					try(FileOutputStream fos = new FileOutputStream(file);
							BufferedOutputStream bos = new BufferedOutputStream(fos)) {
						 bos.write(audioBytes);
					} catch (Exception e) {
						logger.error(e.getMessage(),e);
					}
				}
			};

			@Override
			public void activate() {
				Widget widget = getHost().getView().getControl();
				// Registered for event type 52, and deactivate removes the same listener for that
				// type.
				widget.addListener(52, eventListener);
			}

			@Override
			public void deactivate() {
				Widget widget = getHost().getView().getControl();
				widget.removeListener(52, eventListener);
			}

		});

		return list;
	}
}
