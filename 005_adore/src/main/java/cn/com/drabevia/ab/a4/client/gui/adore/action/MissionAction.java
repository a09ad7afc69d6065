/*
 * Turns a configured hotkey into a mission queued on the domain panel. The type field picks both
 * the mission class and a value object built from the same settings. Flow builds a FlowMission
 * from flowName and mapping. End, Close and CheckClose build an EndMission with that mode, and
 * FlowEnd and FlowClose build a FlowEndMission. Within run the value object is used only to build
 * the mission caption, whose prefix depends on level. When no type branch applies, nothing is
 * queued and run returns false.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.action;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.GuiView;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.entry.EndValue;
import cn.com.drabevia.ab.a4.client.gui.adore.entry.FlowEndValue;
import cn.com.drabevia.ab.a4.client.gui.adore.entry.FlowValue;
import cn.com.drabevia.ab.a4.client.gui.adore.task.EndMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.FlowEndMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.FlowMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.adore.event.Event;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class MissionAction implements IPanelAction {

	/**
	 * Selects the branch in run; init does not set it, so in this class only the six-argument
	 * constructor fills it.
	 */
	private String type;
	private String key;
	private String flowName;
	/**
	 * Passed only to FlowEndMission, for the FlowEnd and FlowClose types.
	 */
	private Map<String, String> flowEnd;
	private String end;
	/**
	 * Key-to-value pairs handed unchanged to the flow missions; the value objects receive each
	 * pair reversed, value first.
	 */
	private Map<String, String> mapping;
	/**
	 * Compared in run against Component, Domain and Dialog to pick the caption prefix; any other
	 * value gives the unknown-level caption.
	 */
	private String level;

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public MissionAction() {

	}

	public MissionAction(String type, String key, String flowName, Map<String, String> flowEnd, String end,
			Map<String, String> mapping) {
		this.type = type;
		this.key = key;
		this.flowName = flowName;
		this.flowEnd = flowEnd;
		this.end = end;
		this.mapping = mapping;
	}

	@Override
	public void init(Properties properties) {
		// Only flowName and end come from properties, read from the keys flowName and panelEnd; a
		// missing key sets the field to null.
		this.flowName = properties.getProperty("flowName");
		this.end = properties.getProperty("panelEnd");
	}

	@Override
	public boolean run(GuiView host, DomainPanel domainPanel, IController currentController, List<String> keyStrokes,
			Event evt) {
		IMission mission = null;
		Object eventTarget = null;
		// Flow-based types need a non-empty flowName; when it is null or empty no mission is built
		// and run returns false.
		if ((this.type.equals("Flow")) && (this.flowName != null) && (this.flowName.length() > 0)) {
			mission = new FlowMission(domainPanel, this.flowName, this.mapping);
			eventTarget = new FlowValue();
			((FlowValue) eventTarget).setPath(this.flowName);

			if ((this.mapping != null) && (!this.mapping.isEmpty())) {
				Set set = this.mapping.entrySet();
				Iterator iterator = set.iterator();
				while (iterator.hasNext()) {
					Map.Entry mapEntry = (Map.Entry) iterator.next();
					String source = (String) mapEntry.getKey();
					String target = (String) mapEntry.getValue();
					// Pairs with a null or empty key or value are skipped; for example {"a":""}
					// adds nothing, while {"a":"b"} calls addMapping("b", "a").
					if ((source != null) && (source.length() != 0) && (target != null) && (target.length() != 0)) {
						((FlowValue) eventTarget).addMapping(target, source);
					}
				}
			}
		} else if (this.type.equals("End")) {
			// End, Close and CheckClose share EndMission and differ only in the mode string given
			// to both mission and value.
			mission = new EndMission(domainPanel, this.end, "End");
			eventTarget = new EndValue(this.end, "End");
		} else if (this.type.equals("Close")) {
			mission = new EndMission(domainPanel, this.end, "Close");
			eventTarget = new EndValue(this.end, "Close");
		} else if (this.type.equals("CheckClose")) {
			mission = new EndMission(domainPanel, this.end, "CheckClose");
			eventTarget = new EndValue(this.end, "CheckClose");
		} else if ((this.type.equals("FlowEnd")) && (this.flowName != null) && (this.flowName.length() > 0)) {
			// FlowEnd and FlowClose differ only in the End or Close mode passed to the mission and
			// set on the value.
			mission = new FlowEndMission(domainPanel, this.flowName, this.flowEnd, "End", this.mapping);

			eventTarget = new FlowEndValue();

			((FlowEndValue) eventTarget).setPath(this.flowName);
			((FlowEndValue) eventTarget).setType("End");

			if ((this.mapping != null) && (!this.mapping.isEmpty())) {
				Set set = this.mapping.entrySet();
				Iterator iterator = set.iterator();
				while (iterator.hasNext()) {
					Map.Entry mapEntry = (Map.Entry) iterator.next();
					String source = (String) mapEntry.getKey();
					String target = (String) mapEntry.getValue();
					if ((source != null) && (source.length() != 0) && (target != null) && (target.length() != 0)) {
						((FlowEndValue) eventTarget).addMapping(target, source);
					}
				}
			}
		} else if ((this.type.equals("FlowClose")) && (this.flowName != null) && (this.flowName.length() > 0)) {
			mission = new FlowEndMission(domainPanel, this.flowName, this.flowEnd, "Close", this.mapping);

			eventTarget = new FlowEndValue();

			((FlowEndValue) eventTarget).setPath(this.flowName);
			((FlowEndValue) eventTarget).setType("Close");

			if ((this.mapping != null) && (!this.mapping.isEmpty())) {
				Set set = this.mapping.entrySet();
				Iterator iterator = set.iterator();
				while (iterator.hasNext()) {
					Map.Entry mapEntry = (Map.Entry) iterator.next();
					String source = (String) mapEntry.getKey();
					String target = (String) mapEntry.getValue();
					if ((source != null) && (source.length() != 0) && (target != null) && (target.length() != 0)) {
						((FlowEndValue) eventTarget).addMapping(target, source);
					}
				}
			}
		}
		if (mission != null) {
			if (type.equals("Binding"))
				return true;
			// Caption example: level Domain, panel simple name P and key F2 give "trade level
			// hotkey:P_F2->" followed by the value object's string form.
			if (level.equals("Component"))
				mission.setCaption("component level hotkey:" + currentController.getId() + "_" + this.key + "->"
						+ eventTarget);
			else if (level.equals("Domain"))
				mission.setCaption("trade level hotkey:" + domainPanel.getSimpleName() + "_" + this.key + "->"
						+ eventTarget);
			else if (level.equals("Dialog"))
				mission.setCaption("Dialog level hotkey:" + domainPanel.getSimpleName() + "_" + this.key + "->"
						+ eventTarget);
			else {
				mission.setCaption("unknown level hotkey:" + this.key + "->" + eventTarget);
			}
			// The pack goes on the MAJOR queue, and run returns true whenever a mission was built.
			domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, mission), QueueType.MAJOR);
			return true;
		}
		return false;
	}
}
