package cn.com.drabevia.ab.a5.runtime.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Registration record of one logiclet: what its {@code @Logiclet} annotation declares
 * (level, name, version, caption, description, arguments, ends) and where it sits.
 */
public class LogicletInfo {

	private String level;
	private String name;
	private String version;
	private String caption;
	private String description;
	private boolean deprecated;
	private String infoPath;
	private String className;
	private String projectName;
	private final List<Parameter> inArgs = new ArrayList<Parameter>();
	private final List<Parameter> outArgs = new ArrayList<Parameter>();
	private final List<End> returnEnds = new ArrayList<End>();

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isDeprecated() {
		return deprecated;
	}

	public void setDeprecated(boolean deprecated) {
		this.deprecated = deprecated;
	}

	public String getInfoPath() {
		return infoPath;
	}

	public void setInfoPath(String infoPath) {
		this.infoPath = infoPath;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public List<Parameter> getInArgs() {
		return inArgs;
	}

	public List<Parameter> getOutArgs() {
		return outArgs;
	}

	public List<End> getReturnEnds() {
		return returnEnds;
	}

	public void addInArg(String name, String caption, String description, String editor, boolean required) {
		inArgs.add(new Parameter(name, caption, description, editor, required));
	}

	public void addOutArg(String name, String caption, String description, String editor, boolean required) {
		outArgs.add(new Parameter(name, caption, description, editor, required));
	}

	public void addReturnEnd(String name, String caption, String description) {
		returnEnds.add(new End(name, caption, description));
	}

	/** An input or output argument. */
	public static class Parameter {
		private final String name;
		private final String caption;
		private final String description;
		private final String editor;
		private final boolean required;

		public Parameter(String name, String caption, String description, String editor, boolean required) {
			this.name = name;
			this.caption = caption;
			this.description = description;
			this.editor = editor;
			this.required = required;
		}

		public String getName() {
			return name;
		}

		public String getCaption() {
			return caption;
		}

		public String getDescription() {
			return description;
		}

		public String getEditor() {
			return editor;
		}

		public boolean isRequired() {
			return required;
		}
	}

	/** A return end (exit) of the logiclet. */
	public static class End {
		private final String name;
		private final String caption;
		private final String description;

		public End(String name, String caption, String description) {
			this.name = name;
			this.caption = caption;
			this.description = description;
		}

		public String getName() {
			return name;
		}

		public String getCaption() {
			return caption;
		}

		public String getDescription() {
			return description;
		}
	}
}
