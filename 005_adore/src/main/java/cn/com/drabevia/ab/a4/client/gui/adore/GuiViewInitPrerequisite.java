/*
 * Prerequisite whose start launches a background thread that calls GuiView.getInst() and then sets
 * the system property GuiViewInited to true. start returns OK at once without waiting for that
 * thread, and stop does nothing.
 */
package cn.com.drabevia.ab.a4.client.gui.adore;

import cn.com.drabevia.ab.a4.pub.prerequisite.IABProgressMonitor;
import cn.com.drabevia.ab.a4.pub.prerequisite.IPrerequisite;
import cn.com.drabevia.ab.a4.pub.prerequisite.Status;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GuiViewInitPrerequisite implements IPrerequisite {
	private static final Log logger = LogFactory.getLog(GuiViewInitPrerequisite.class);

	@Override
	public Status start(IABProgressMonitor monitor) {
		Thread guiThread = new Thread(new Runnable() {
            @Override
            public void run() {
                logger.info("GuiView开始初始化");
                GuiView.getInst();
                logger.info("GuiView初始化完成");
                System.setProperty("GuiViewInited", "true");
            }
        });
        // Daemon, so an initialisation still running does not keep the JVM alive at exit.
        guiThread.setDaemon(true);
        guiThread.setName("GuiViewInitThread");
        guiThread.start();
		return Status.OK_STATUS;
	}

	@Override
	public Status stop(IABProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

}
