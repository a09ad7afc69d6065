/*
 * Callback interface that is notified when a controller is activated or deactivated, and when a
 * child is added or about to be removed.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.controller;

public interface IControllerListener {

    /**
     * controller被激活
     */
    void controllerActivated(IController controller);

    /**
     * controller被撤销
     */
    void controllerDeactivated(IController controller);

    /**
     * 获得一个子节点
     */
    void childAdded(IController child);

    /**
     * 将要失去一个子节点
     */
    void removingChild(IController child);

    /**
     * Every callback is a no-op, so a listener can extend Stub and override only the events it
     * needs.
     */
    public static class Stub implements IControllerListener {

        public void controllerActivated(IController controller) {
        }

        public void controllerDeactivated(IController controller) {
        }

        public void childAdded(IController child) {
        }

        public void removingChild(IController child) {
        }

    }
}
