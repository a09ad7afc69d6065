package cn.com.drabevia.ab.trade.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects variables to import into a trade; global vars keep their name and store data is
 * prefixed with "#".
 */
public class ImportVarsBuilder {
	private Map vars;

	/**
	 * Constructs the builder on an existing variable map.
	 *
	 * @param publicVars
	 *            the map the variables are added to.
	 */
	public ImportVarsBuilder(Map publicVars) {
		// The given map is used directly, not copied, so later additions show up in the caller's
		// map.
		this.vars = publicVars;
	}

	public ImportVarsBuilder() {
		vars = new HashMap();
	}

	public Map getImportVars() {
		return vars;
	}

	public void addGlobalVar(String varName, String value) {
		vars.put(varName, value);
	}

	/* store data keys are prefixed with "#" */
	public void addStoreData(String dataKey, String dataValue) {
		vars.put("#" + dataKey, dataValue);
	}
}
