/*
 * Handles software-update commands received through the communication layer. start registers this
 * object as a service on its own cell unit, and the unit then delivers request maps to run. run
 * picks an action from the "app" key: it either fetches plugin updates or starts or stops the
 * singleton update server. The static scheduler must be set through registerScheduler before any
 * "redirect" request arrives.
 */
package cn.com.drabevia.ab.product.bec.update;

import cn.com.drabevia.ab.communication.CellUnit;
import cn.com.drabevia.ab.communication.CommunicationPlugin;
import cn.com.drabevia.ab.communication.ICellUnitService;
import cn.com.drabevia.ab.prerequisite.IPrerequisite;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class UpdateModuleClient implements IPrerequisite, ICellUnitService {
    private static final Log logger = LogFactory.getLog(UpdateModuleClient.class);
    private static CellUnit unit; //自己节点
    /**
     * Shared by every instance and by the download thread.
     */
    static UpdateScheduler scheduler; //更新调度器
    private static final int tryCountLimited = 3; //重试推送更新最多次数
    /**
     * Number of requester attempts made so far, compared against tryCountLimited.
     */
    private int tryCount;

    public static void registerScheduler(UpdateScheduler updateScheduler) {
        scheduler = updateScheduler;
    }

    public IStatus start(IProgressMonitor monitor) {
        logger.info("AB:UpdateModuleService开始启动..."); //$NON-NLS-1$
        long t1 = System.currentTimeMillis();

        // The unit is looked up by this class's own UNITNAME, so registering this object makes it
        // the handler for that name.
        unit = CommunicationPlugin.getDefault().getCellUnit(UNITNAME); //获取自己节点
        try {
            unit.register();
            unit.registerService(UNITNAME, this);
        } catch (Exception e) {
            logger.error(new StringBuilder("AB:UpdateModuleService启动失败:").append(e.getMessage()).toString(), e); //$NON-NLS-1$
            // Any registration failure aborts startup with an ERROR status instead of throwing.
            return new Status(IStatus.ERROR, "cn.com.drabevia.ab.client", 1, 
                    new StringBuilder("AB:UpdateModuleService启动失败:").append(e.getMessage()).toString(), e); //$NON-NLS-1$
        }

        long t2 = System.currentTimeMillis();
        logger.info(new StringBuilder("AB:UpdateModuleService启动完成, 用时").append(t2 - t1).append("毫秒.").toString()); //$NON-NLS-1$ //$NON-NLS-2$

        return Status.OK_STATUS;
    }

    public IStatus stop(IProgressMonitor monitor) {
        return Status.OK_STATUS;
    }

    public static final String UNITNAME = "updateModuleClient";

    /**
     * data must hold a non-null "app" string, and for "redirect" also a non-null "sourceIp"; the
     * returned map is always new and empty.
     */
    @SuppressWarnings("unchecked")
    public Map run(Map data, IProgressMonitor monitor) {
        Map ret = new HashMap();
        String app = (String) data.get("app");
        if (app.equalsIgnoreCase("redirect")) {   //推送插件更新请求
            String sourceIp = (String) data.get("sourceIp");
            String sourceNetIp = (String) data.get("sourceNetIp");
            logger.info(new StringBuilder("分配插件更新的源: ").append(sourceIp).toString()); //$NON-NLS-1$
            // With tryCount at 0, 1 or 2, the requester path is used; the fourth non-"abs"
            // redirect sees 3 and downloads directly.
            if (sourceIp.equalsIgnoreCase("abs") || tryCount >= tryCountLimited) { //如果指定从ABs下载更新，或者已重试3次
                //直接从ABs下载更新
                new Thread() {
                    // Runs on its own thread so run returns without waiting; the steps depend on
                    // each other, so their order matters.
                    public void run() {
                        scheduler.download(monitor);
                        scheduler.computeDependency(monitor);
                        scheduler.promptDialog();
                    }
                }.start();
            } else {
                // 新建 ABCUpdateRequester ，发出异步更新请求（向AB-C更新服务）
                new ABCUpdateRequester(scheduler, sourceIp, sourceNetIp, monitor).start();
                // Counted when the request starts, whether or not it later succeeds.
                tryCount++;
            }
        }
        if (app.equalsIgnoreCase("startUpdateServer")) { //启动更新服务
            ABCUpdateServer updateServer = ABCUpdateServer.getInstance();
            // The isStarted checks make repeated start or stop commands do nothing.
            if (!updateServer.isStarted()) {
                updateServer.schedule();
            }
        }
        if (app.equalsIgnoreCase("stopUpdateServer")) { //停止更新服务
            ABCUpdateServer updateServer = ABCUpdateServer.getInstance();
            if (updateServer.isStarted()) {
                updateServer.stopServer();
            }
        }
        return ret;
    }

}
