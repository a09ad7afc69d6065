package cn.com.drabevia.ab.a5.runtime.lfc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What every node of a logic flow document has: ids, texts, run settings, arguments, the next
 * node of each end and of the exception exit. Base of the logiclet, lfc and csd nodes.
 */
public abstract class ComponentElement {

	private String id;
	private String showId;
	private String name;
	private String caption;
	private String description;
	private String runType;
	private long timeout;
	private List<ArgElement> inArgs = new ArrayList<ArgElement>();
	private List<ArgElement> outArgs = new ArrayList<ArgElement>();
	private Map<String, String> outNextMap = new LinkedHashMap<String, String>();
	private String exceptionNext;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getShowId() {
		return showId;
	}

	public void setShowId(String showId) {
		this.showId = showId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setRunType(String runType) {
		this.runType = runType;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public List<ArgElement> getInArgs() {
		return inArgs;
	}

	public void addInArg(ArgElement ae) {
		inArgs.add(ae);
	}

	public List<ArgElement> getOutArgs() {
		return outArgs;
	}

	public void addOutArg(ArgElement ae) {
		outArgs.add(ae);
	}

	/** End name to next node id. */
	public Map<String, String> getOutNextMap() {
		return outNextMap;
	}

	public void addOutNext(String end, String next) {
		outNextMap.put(end, next);
	}

	public String getExceptionNext() {
		return exceptionNext;
	}

	public void setExceptionNext(String exceptionNext) {
		this.exceptionNext = exceptionNext;
	}
}
