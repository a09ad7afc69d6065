/*
 * Answers teller queries from other cluster nodes. start registers a cell unit named
 * tellerInfoService and registers this object as its service. run then dispatches on the request's
 * "app" value to the local lookups in TellerInfoBox.
 */
package cn.com.drabevia.ab.trade.local;

import cn.com.drabevia.ab.communication.CellUnit;
import cn.com.drabevia.ab.communication.CommunicationPlugin;
import cn.com.drabevia.ab.communication.ICellUnitService;
import cn.com.drabevia.ab.prerequisite.IPrerequisite;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class TellerInfoServer implements IPrerequisite,ICellUnitService {
	private CellUnit cellunit;
	public static String CELLUNIT_NAME="tellerInfoService";
	private static final Log logger = LogFactory.getLog(TellerInfoServer.class);
	
	public IStatus start(IProgressMonitor monitor) {
		cellunit = CommunicationPlugin.getDefault().getCellUnit(CELLUNIT_NAME);
		logger.info("tellerInfo service starts...");
		try {
			// A failed registration is only logged: the service is still registered and start
			// reports OK.
			cellunit.register();
		} catch (IOException e) {
			logger.error("注册柜员信息查询服务失败",e);
		}
		cellunit.registerService(CELLUNIT_NAME, this);
		return Status.OK_STATUS;
	}

	public IStatus stop(IProgressMonitor monitor) {
		return null;
	}
	public Map run(Map commArea, IProgressMonitor monitor) {
		Map result=new HashMap();
		// "oid" and "tellerInfo" each return a one-entry map whose value is null for a teller
		// unknown here; any other app value returns null.
		if("oid".equals(commArea.get("app"))){
			String tellerId = (String)commArea.get("tellerId");
			result.put("oid",TellerInfoBox.oidService(tellerId));
			return result;
		}
		else if("tellerInfo".equals(commArea.get("app"))){
			String tellerId = (String)commArea.get("tellerId");
			result.put("tellerInfo", TellerInfoBox.tellerInfoService(tellerId));
			return result;
		}
		else
		  return null;
	}
}
