/*
 * Single hook invoked to start a process with no arguments.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.aim;

public interface IProcessStartup {
	public void startup();
}
