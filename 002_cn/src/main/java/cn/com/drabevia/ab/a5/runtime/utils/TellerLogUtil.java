/*
 * Copies teller, branch and zone from the shared "TellerInfo" data model into the Log4j
 * ThreadContext under ab.teller, ab.branch and ab.zone, and cleanMDC removes those three keys
 * again. The keys used to read TellerInfo come from Spring properties through instance setters
 * that write static fields. The static prepareMDC therefore sees the configured keys only after
 * Spring has created this component; before that, the keys are null.
 */
package cn.com.drabevia.ab.a5.runtime.utils;

import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a5.runtime.data.SharedDataModelManager;

import org.apache.logging.log4j.ThreadContext;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 打日志标签teller
 *
 */
@Component
public class TellerLogUtil {
    private static String branchKey;
    private static String tellerKey;
    private static String zoneKey;

    /**
     * Falls back to G_BRANCH when the property is absent; tellerKey and zoneKey are set the same
     * way with their own defaults.
     */
    @Value("${agree.runtime.trade.setting.branchKey:G_BRANCH}")
    public void setBranchKey(String branchKey) {
        TellerLogUtil.branchKey = branchKey;
    }

    @Value("${agree.runtime.trade.setting.tellerKey:G_TELLER}")
    public void setTellerKey(String tellerKey) {
        TellerLogUtil.tellerKey = tellerKey;
    }

    @Value("${agree.runtime.trade.setting.zoneKey:G_ZONE}")
    public void setZoneKey(String zoneKey) {
        TellerLogUtil.zoneKey = zoneKey;
    }

    /**
     * Put TellerInfo into ThreadContext.
     */
    public static void prepareMDC() {
        Context context = Context.getCurrent();
        SharedDataModelManager sdmm = context.get(SharedDataModelManager.class);
        DataModel tellerInfo = sdmm.getDataModel("TellerInfo");
        // Without TellerInfo, only ab.teller is set, to "anonymous".
        if (tellerInfo == null) {
            ThreadContext.put("ab.teller", "anonymous");
            return;
        }
        // A non-String value fails the cast with ClassCastException; a null or empty teller
        // becomes "anonymous".
        String teller = (String) tellerInfo.get(tellerKey);
        if (teller == null || teller.length() == 0) {
            teller = "anonymous";
        }
        ThreadContext.put("ab.teller", teller);
        String branch = (String) tellerInfo.get(branchKey);
        // Branch and zone are put only when non-empty, so on a thread where cleanMDC was not
        // called, values from an earlier prepareMDC remain in place.
        if (branch != null && branch.length() > 0) {
            ThreadContext.put("ab.branch", branch);
        }
        String zone = (String) tellerInfo.get(zoneKey);
        if (zone != null && zone.length() > 0) {
            ThreadContext.put("ab.zone", zone);
        }
    }

    /**
     * Removes all three keys whether or not prepareMDC set them.
     */
    public static void cleanMDC() {
        ThreadContext.remove("ab.teller");
        ThreadContext.remove("ab.branch");
        ThreadContext.remove("ab.zone");
    }

}
