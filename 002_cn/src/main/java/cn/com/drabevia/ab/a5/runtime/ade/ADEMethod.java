package cn.com.drabevia.ab.a5.runtime.ade;

import java.util.ArrayList;
import java.util.List;

/** One formatting method of an atomic data entry: class, function and its parameters. */
public class ADEMethod {

	private String className;
	private String funcName;
	private List<String> parameters = new ArrayList<String>();

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getFuncName() {
		return funcName;
	}

	public void setFuncName(String funcName) {
		this.funcName = funcName;
	}

	public void addParameter(String parameter) {
		parameters.add(parameter);
	}

	/** The parameters joined by ",". */
	public String getParameterString() {
		return String.join(",", parameters);
	}
}
