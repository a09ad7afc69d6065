/*
 * Startup and shutdown hook for tracking. start creates the shared TrackingManager and its thread
 * pool before any event arrives. stop closes the message producer. Both always report OK.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.Tracking;

import cn.com.drabevia.ab.a4.client.gui.adore.Tracking.Utils.TrackingManager;
import cn.com.drabevia.ab.a4.pub.prerequisite.IABProgressMonitor;
import cn.com.drabevia.ab.a4.pub.prerequisite.IPrerequisite;
import cn.com.drabevia.ab.a4.pub.prerequisite.Status;

public class TrackingPreHandler implements IPrerequisite {

	@Override
	public Status start(IABProgressMonitor pMonitor) {		
		// Called only to build the singleton; the returned instance is not needed here.
		TrackingManager.getInstance();
		return Status.OK_STATUS;
	}

	@Override
	public Status stop(IABProgressMonitor pMonitor) {
		TrackingManager.getInstance().Destory();
		return Status.OK_STATUS;
	}

}
