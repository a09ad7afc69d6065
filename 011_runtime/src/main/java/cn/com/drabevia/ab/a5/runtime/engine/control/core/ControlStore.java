package cn.com.drabevia.ab.a5.runtime.engine.control.core;

import cn.com.drabevia.ab.a5.runtime.engine.control.domain.ControlType;
import cn.com.drabevia.ab.a5.runtime.engine.control.domain.LfcControlElement;

import java.util.List;

/**
 * The function control rules, by control file. Optional: FunctionControlController is only there
 * when a ControlStore bean is.
 */
public interface ControlStore {

	Object getAll();

	List<LfcControlElement> getLfcControlElements(String controlFileName);

	Object getInfosByType(String controlFileName, String controlId, ControlType controlType);
}
