/*
 * Picks one of two chat tool views and turns event-type-38 events from the control into
 * domain-panel missions. createView reads "isJn" from the UI model, stores it in a field, and
 * builds JnChatToolView when it is true, ChatToolView otherwise. The one policy's listener
 * branches on the event's "type" string, picks a mission name for each known type, copies the
 * matching event values into the mission's arguments, and queues it on the domain panel's MAJOR
 * queue. A type that matches no branch leaves the mission null, so nothing is queued.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.bind.ComponentBinding;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.AbstractPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.view.ChatToolView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.JnChatToolView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.jiangnan.jnChatTool.JnChatTool;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ChatToolFeature extends AbstractFeature {
	/**
	 * Set by createView from the UI model; null when the model holds no "isJn" value.
	 */
	private Boolean isJn;
	@Override
	public IView createView(IController controller, Container parentContentPanel) {
		UIModel uiModel = controller.getModel();
		isJn = (Boolean) uiModel.getValue("isJn");
		// The null check comes before unboxing, and both null and false lead to ChatToolView.
		if(isJn != null && isJn == true){
			return new JnChatToolView(controller, parentContentPanel);
		}
		return new ChatToolView(controller, parentContentPanel,
				0);
	}

	public void createBindings(IController controller,
			ComponentBinding componentBinding, UIModel uiModel,
			DataModel dataModel) {
		super.createBindings(controller, componentBinding, uiModel, dataModel);
	}

	public List createPolicies(final IController controller) {
		List list = super.createPolicies(controller);
		AbstractPolicy policy = new AbstractPolicy() {
			private IEventListener clickListener = new IEventListener() {
				public void handleEvent(Event event) {
					String type = (String) event.getValue("type");
					DomainPanel dp = getHost().getDomainPanel();
					// Stays null for an unmatched type, which the check before queueing relies on.
					IMission mission = null;
					if (type.equals("contact")) {
						Object targetId = event.getValue("targetId");
						mission = createDomainPanelMission("OnContactClick");
						mission.putArg("targetId", targetId);
					} else if (type.equals("linkMan")) {
						Object linkManId = event.getValue("linkManId");
						mission = createDomainPanelMission("OnClick");
						// Only this branch replaces a null id, with an empty string; the other
						// branches pass event values on as they are, null included.
						mission.putArg("linkManId",
								linkManId == null ? "" : linkManId);
					} else if (type.equals("send")) {
						String plus = "@@";
						// For a JnChatTool source the text is split on "@@" into a list, e.g.
						// "hi@@there" gives ["hi", "there"], and String.split drops trailing
						// empties, so "hi@@" gives ["hi"]. The receiver goes under "targetId" and
						// no image data is sent.
						if (event.getSource() instanceof JnChatTool) {
							String sendText = (String) event
									.getValue("sendText");
							List<String> sendValue = Arrays.asList(sendText
									.split(plus));
							Object receiveId = event.getValue("receiveId");
							mission = createDomainPanelMission("OnSendClick");
							mission.putArg("sendText", sendValue).putArg(
									"targetId", receiveId);
						} else {
							// Any other source passes the raw text, the receiver under
							// "receiveId", and the image data.
							Object sendText = event.getValue("sendText");
							Object receiveId = event.getValue("receiveId");
							Object imgData = event.getValue("imgData");
							mission = createDomainPanelMission("OnSendClick");
							mission.putArg("sendText", sendText).putArg(
									"receiveId", receiveId).putArg("imgData",
									imgData);
						}
					} else if (type.equals("refresh")) {
						// The refresh mission carries no arguments.
						mission = createDomainPanelMission("OnRefreshClick");
					} else if (type.equals("video")) {
						Object receiveId = event.getValue("receiveId");
						mission = createDomainPanelMission("OnVideoClick");
						mission.putArg("receiveId", receiveId);
					} else if (type.equals("record")) {
						Object targetId = event.getValue("targetId");
						mission = createDomainPanelMission("OnRecordClick");
						mission.putArg("targetId", targetId);
					} else if (type.equals("location")) {
						Object targetId = event.getValue("targetId");
						mission = createDomainPanelMission("OnLocationClick");
						mission.putArg("targetId", targetId);
					} else if (type.equals("mapShow")) {
						Object information = event.getValue("information");
						mission = createDomainPanelMission("OnMapShowClick");
						mission.putArg("information", information);
					} else if (type.equals("fileClick")) {
						String messageId = (String) event.getValue("messageId");
						// This branch casts the source to JnChatTool, so it expects the event from
						// that widget, and passes the whole message map found for the id.
						Map<String,String> messageData = ((JnChatTool)event.getSource()).getMessageDataById(messageId);
						mission = createDomainPanelMission("OnFileClick");
						mission.putArg("messageData", messageData);
					}
					if (mission != null) {
						// Every mission built above goes through the same MissionTaskPack on the
						// MAJOR queue.
						dp.queueTaskPack(new MissionTaskPack(dp, mission),
								QueueType.MAJOR);
					}
				}
			};

			public String getRole() {
				return "ChatToolClick";
			}

			public void activate() {
				// Registered for event type 38; deactivate removes the same listener instance.
				getHost().getView().getControl().addListener(38,
						clickListener);
			}

			public void deactivate() {
				getHost().getView().getControl().removeListener(38,
						clickListener);
			}
		};
		list.add(policy);
		return list;
	}
}
