/*
 * A single no-argument action run through handle(), returning nothing.
 */
package cn.com.drabevia.ab.testscripts;

/**
 * 碰撞处理器。当碰撞发生时，处理碰撞。
 */
public interface ICollosionHandler {

	public abstract void handle();

}
