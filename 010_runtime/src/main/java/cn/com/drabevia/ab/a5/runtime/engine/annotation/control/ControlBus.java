package cn.com.drabevia.ab.a5.runtime.engine.annotation.control;

import cn.com.drabevia.ab.a5.runtime.engine.annotation.control.domain.ControlResult;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Controls run before and after the steps of annotated LFCs, kept by LFC class path
 * ("/a/b/C.class") and step name; "*" as step matches every step of that class.
 */
public class ControlBus {

	/** One control; it fails by throwing. */
	public interface Control {
		void execute(String relativePath, String step) throws Exception;
	}

	private final Map<String, List<Control>> befores = new ConcurrentHashMap<String, List<Control>>();

	private final Map<String, List<Control>> afters = new ConcurrentHashMap<String, List<Control>>();

	public ControlResult executeBefores(String relativePath, String step) {
		return execute(befores, relativePath, step);
	}

	public ControlResult executeAfters(String relativePath, String step) {
		return execute(afters, relativePath, step);
	}

	/** Runs the controls of the class for all steps, then those of the step; stops at the first that throws. */
	private static ControlResult execute(Map<String, List<Control>> map, String relativePath, String step) {
		for (String key : new String[] { relativePath + "#*", relativePath + "#" + step }) {
			List<Control> list = map.get(key);
			if (list == null) {
				continue;
			}
			for (Control control : list) {
				try {
					control.execute(relativePath, step);
				} catch (Throwable t) {
					return new ControlResult(t);
				}
			}
		}
		return new ControlResult(null);
	}
}
