/*
 * A callback interface with a single handle method that takes no arguments and returns nothing.
 */
package cn.com.drabevia.ab.communication;

public interface ICollosionHandler {

    public void handle();
}
