/*
 * Copies teller, branch and zone values from the current context's TellerInfo data model into the
 * Log4j ThreadContext, so log lines on this thread can carry them. Spring injects the three lookup
 * keys into static fields through the instance setters, so prepareMDC uses the configured keys
 * only after this bean has been created. cleanMDC undoes prepareMDC and matters before a thread is
 * reused, because prepareMDC leaves an existing branch or zone untouched when the new value is
 * empty.
 */
package cn.com.drabevia.ab.a5.runtime.utils;

import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a5.runtime.data.SharedDataModelManager;

import org.apache.logging.log4j.ThreadContext;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class TellerLogUtil {
    // 柜员号
    private static String tellerKey;
    // 机构号
    private static String branchKey;
    // 机构区域号
    private static String zoneKey;

    /**
     * The keys default to G_BRANCH, G_TELLER and G_ZONE when the properties are unset; each setter
     * writes a static field so the static methods can read it.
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
     * ab.teller is always set, falling back to "anonymous" when TellerInfo or its teller value is
     * missing or empty; branch and zone are set only when non-empty.
     */
    public static void prepareMDC() {
        Context context = Context.getCurrent();
        SharedDataModelManager sdmm = (SharedDataModelManager) context.get(SharedDataModelManager.class);
        DataModel tellerInfo = sdmm.getDataModel("TellerInfo");
        if (tellerInfo == null) {
            ThreadContext.put("ab.teller", "anonymous");
            return;
        }
        String teller = (String) tellerInfo.get(tellerKey);
        if (teller == null || teller.length() == 0) {
            teller = "anonymous";
        }
        ThreadContext.put("ab.teller", teller);
        String branch = (String) tellerInfo.get(branchKey);
        if (branch != null && branch.length() > 0) {
            ThreadContext.put("ab.branch", branch);
        }
        String zone = (String) tellerInfo.get(zoneKey);
        if (zone != null && zone.length() > 0) {
            ThreadContext.put("ab.zone", zone);
        }
    }

    /**
     * Removes all three keys, including any branch or zone left on this thread by an earlier
     * prepareMDC.
     */
    public static void cleanMDC() {
        ThreadContext.remove("ab.teller");
        ThreadContext.remove("ab.branch");
        ThreadContext.remove("ab.zone");
    }

}
