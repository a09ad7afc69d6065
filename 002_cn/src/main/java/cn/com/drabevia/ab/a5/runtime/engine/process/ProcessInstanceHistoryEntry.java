package cn.com.drabevia.ab.a5.runtime.engine.process;

/**
 * Has no fields or methods, so instances carry no data.
 */
public class ProcessInstanceHistoryEntry {
}
