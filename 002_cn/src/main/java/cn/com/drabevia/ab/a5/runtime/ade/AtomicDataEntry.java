package cn.com.drabevia.ab.a5.runtime.ade;

import java.util.ArrayList;
import java.util.List;

/** An atomic data entry document (.ade): one data item with its default, requirement and formatting methods. */
public class AtomicDataEntry {

	private String name;
	private String caption;
	private String description;
	private String parent;
	private String defaultValue;
	private boolean requisite;
	private List<ADEMethod> methods = new ArrayList<ADEMethod>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public boolean isRequisite() {
		return requisite;
	}

	public void setRequisite(boolean requisite) {
		this.requisite = requisite;
	}

	public List<ADEMethod> getMethods() {
		return methods;
	}

	public void addMethod(ADEMethod method) {
		methods.add(method);
	}
}
