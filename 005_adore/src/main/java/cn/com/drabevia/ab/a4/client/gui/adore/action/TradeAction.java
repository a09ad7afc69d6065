/*
 * Turns a configured trade attribute into a mission and queues it on the domain panel as a major
 * task pack. The constructor used sets the mode: a controller id plus a UI event lets that
 * controller build the mission, while a type with a flow name, end value and flow-end map selects
 * a flow or end mission. run asks getMission for a mission with a new empty mapping and returns
 * true only when one is produced. init ignores its properties, so all state comes from the
 * constructors and setLevel.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.action;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.GuiView;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.entry.FlowEndValue;
import cn.com.drabevia.ab.a4.client.gui.adore.entry.FlowValue;
import cn.com.drabevia.ab.a4.client.gui.adore.task.EndMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.FlowEndMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.FlowMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.adore.event.Event;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * 处理组件属性trade的tradeAction
 */
public class TradeAction implements IPanelAction {

	/**
	 * One of Flow, End, Close, CheckClose, FlowEnd or FlowClose; it stays null when the
	 * two-argument constructor is used.
	 */
	private String type;
	private String flowName;
	private String end;
	private Map<String, String> flowEnd;
	/**
	 * When non-null this takes precedence over type in getMission.
	 */
	private String controllerId;
	private String uiEventName;
	/**
	 * Defaults to Domain; run and getMission never read it.
	 */
	private String level = "Domain";

	@Override
    public void init(Properties props) {

	}

	@Override
	public boolean run(GuiView currentUI, DomainPanel currentDomain,
			IController currentController, List<String> keyStrokes,
			Event event) {
		// The mapping passed is empty, so the context-parameter loops in getMission add nothing on
		// this path.
		IMission mission = getMission(currentDomain, new HashMap());
		if (mission != null) {
			currentDomain.queueTaskPack(new MissionTaskPack(currentDomain, mission), QueueType.MAJOR);
			return true;
		} else {
			return false;
		}
	}

	public TradeAction(String type, String flowName, String end,
			Map<String, String> flowEnd) {
		this.type = type;
		this.flowName = flowName;
		this.end = end;
		this.flowEnd = flowEnd;
	}

	/**
	 * Leaves type null, so getMission relies on controllerId being non-null; a null id would reach
	 * type.equals and throw NullPointerException.
	 */
	public TradeAction(String controllerId, String uiEventName) {
		this.controllerId = controllerId;
		this.uiEventName = uiEventName;
	}

	/**
	 * 根据trade属性生成不同的mission
	 * 
	 * @param currentDomain
	 * @param mapping
	 * @return
	 */

	private IMission getMission(DomainPanel currentDomain, Map mapping) {
		IMission mission = null;
		FlowValue value = null;
		if (controllerId != null) {
			IController controller = currentDomain
					.findControllerById(controllerId);
			// A missing controller or one whose control is disabled yields null, so run reports
			// false and queues nothing.
			if (controller != null
					&& controller.getView().getControl().isEnabled()) {
				mission = controller.createDomainPanelMission(uiEventName);
			} else {
				return null;
			}
		} else if (type.equals("Flow") && flowName != null
				&& flowName.length() > 0) {
			mission = new FlowMission(currentDomain, flowName, mapping);
			value = new FlowValue();
			value.setPath(flowName);
			//设置上下文参数
			if (mapping != null && !mapping.isEmpty()) {
				Set set = mapping.entrySet();
				for (Iterator iter = set.iterator(); iter.hasNext();) {
					Map.Entry element = (Map.Entry) iter.next();
					String key = (String) element.getKey();
					String value2 = (String) element.getValue();
					if (key != null && key.length() != 0 && value2 != null
							&& value2.length() != 0) {
						// Each entry with a non-empty key and value is added with the value first
						// and the key second.
						value.addMapping(value2, key);
					}
				}
			}
		} else if (type.equals("End")) {
			// End, Close and CheckClose differ only in the mode string handed to EndMission, with
			// end passed unchanged.
			mission = new EndMission(currentDomain, end, "End");
		} else if (type.equals("Close")) {
			mission = new EndMission(currentDomain, end, "Close");
		} else if (type.equals("CheckClose")) {
			mission = new EndMission(currentDomain, end, "CheckClose");
		} else if (type.equals("FlowEnd") && flowName != null
				&& flowName.length() > 0) {
			// Flow and flow-end types also need a non-empty flowName; without it they match no
			// branch and the method returns null.
			mission = new FlowEndMission(currentDomain, flowName, flowEnd,
					"End", mapping);
			FlowEndValue value3 = new FlowEndValue();
			value3.setPath(flowName);
			value3.setType("End");
			//设置上下文参数
			if (mapping != null && !mapping.isEmpty()) {
				Set set = mapping.entrySet();
				for (Iterator iter = set.iterator(); iter.hasNext();) {
					Map.Entry element = (Map.Entry) iter.next();
					String key = (String) element.getKey();
					String value2 = (String) element.getValue();
					if (key != null && key.length() != 0 && value2 != null
							&& value2.length() != 0) {
						value3.addMapping(value2, key);
					}
				}
			}
			return mission;
		} else if (type.equals("FlowClose") && flowName != null
				&& flowName.length() > 0) {
			mission = new FlowEndMission(currentDomain, flowName, flowEnd,
					"Close", mapping);
			FlowEndValue value4 = new FlowEndValue();
			value4.setPath(flowName);
			value4.setType("Close");
			//设置上下文参数
			if (mapping != null && !mapping.isEmpty()) {
				Set set = mapping.entrySet();
				for (Iterator iter = set.iterator(); iter.hasNext();) {
					Map.Entry element = (Map.Entry) iter.next();
					String key = (String) element.getKey();
					String value2 = (String) element.getValue();
					if (key != null && key.length() != 0 && value2 != null
							&& value2.length() != 0) {
						value4.addMapping(value2, key);
					}
				}
			}
			return mission;
		}
		// A type matching no branch leaves mission null, so run returns false.
		return mission;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}
}
