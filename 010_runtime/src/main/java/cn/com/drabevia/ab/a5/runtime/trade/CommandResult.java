/*
 * Holds a command outcome: an output string, an error flag and an optional map of extra values.
 * Building from a Throwable stores its message as output and sets the flag; more() and output()
 * then throw a new Exception carrying that message, whereas the get methods return the fields
 * unchecked. A result built from a string or with no arguments is not an error.
 */
package cn.com.drabevia.ab.a5.runtime.trade;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CommandResult {

	private boolean error;

	/**
	 * 扩展语义信息<p>
	 * 默认对同一issueRequest的集合，服务端将保留CommandResult % more分组中最后一个元素，清理其他元素<p>
	 * 如果more分组不想被清理，可通过Property控制
	 */
	private Map<String, Object> more;

	/**
	 * 一般是String，异常时是异常消息
	 */
	private String output;

	public CommandResult() {
		super();
	}

	public CommandResult(String output) {
		super();
		this.output = output;
	}

	public CommandResult(Throwable throwable) {
		super();
		this.output = throwable.getMessage();
		this.error = true;
	}

	@SuppressWarnings("unchecked")
	public CommandResult addMore(String moreKey, Object moreValue) {
		if (more == null) {
			// Created on first use and wrapped synchronized, so concurrent addMore calls do not
			// write to an unguarded HashMap.
			more = Collections.synchronizedMap(new HashMap<String, Object>());
		}
		more.put(moreKey, moreValue);
		return this;
	}

	public Map<String, Object> getMore() {
		return more;
	}

	public String getOutput() {
		return output;
	}

	public boolean isError() {
		return error;
	}

	public Map<String, Object> more() throws Exception {
		if (error) {
			throw new Exception(output);
		}
		return more;
	}

	public String output() throws Exception {
		if (error) {
			throw new Exception(output);
		}
		return output;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public void setMore(Map<String, Object> more) {
		this.more = more;
	}

	public void setOutput(String output) {
		this.output = output;
	}

	/**
	 * error is left out, so an error result shows only its message as output.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("CommandResult [more=");
		builder.append(more);
		builder.append(", output=");
		builder.append(output);
		builder.append("]");
		return builder.toString();
	}

}
