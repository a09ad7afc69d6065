package cn.com.drabevia.ab.a5.runtime.engine.process;

/** The UI history of a segment, kept in its realm under this class. */
public class UIHistory {
}
