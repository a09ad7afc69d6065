/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore;

/** Builds the AMD script that loads a browser module and runs code with it. */
public class ScriptCreator {
	public static String createAMDScript(String modules, String params, String body) {
		return "require([" + modules + "], function(" + params + ") {" + body + "});";
	}
}
