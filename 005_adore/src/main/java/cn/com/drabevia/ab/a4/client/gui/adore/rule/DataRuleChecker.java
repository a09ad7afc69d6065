/*
 * Runs a data rule as a set of per-entry checks inside the logic realm and reports a ProcessResult
 * to the caller. The constructor builds one DataRuleEntryChecker per rule entry, keeping the
 * rule's entry order. createCheckTask wraps doCheck in a LogicRealmTask. doCheck picks the entries
 * whose condition names are all in the ready list, chains their check tasks, and reports either a
 * non-success result or a final success. needCheck applies the same condition filter to tell
 * whether any applicable entry would actually run.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.rule;

import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealm;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a4.pub.tad.define.DataRule;
import cn.com.drabevia.ab.a4.pub.tad.define.DataRuleEntry;

import java.util.ArrayList;
import java.util.List;

public class DataRuleChecker {
    /**
     * One checker per rule entry, in rule order; each keeps its own cache, so needCheck only sees
     * earlier results if these same instances are reused across checks.
     */
    private List<DataRuleEntryChecker> entryCheckerList = new ArrayList<>();

    public DataRuleChecker(DataRule dataRule) {
        for( DataRuleEntry entry : dataRule.getEntryList() ) {
            entryCheckerList.add(new DataRuleEntryChecker(entry));
        }
    }

    /**
     * Nothing is checked until the realm runs the returned task, and readyEntryList is read only
     * then, so changes made to that list before the run are seen.
     */
    public LogicRealmTask createCheckTask(
        final List<String> readyEntryList,
        final Callback<ProcessResult> resultCallback
    ) {
        return new LogicRealmTask(LogicRealm.getCurrent(), "DataRuleChecker", new Runnable() {
            @Override
            public void run() {
                doCheck(readyEntryList, resultCallback);
            }
        });
    }

    private void doCheck(
        final List<String> readyEntryList,
        final Callback<ProcessResult> resultCallback
    ) {
        // With no ready entries, success is reported at once and no sub task is started.
        if( readyEntryList.isEmpty() ) {
            resultCallback.call(new ProcessResult("success"));
            return;
        }

        // Entry checks are hooked after this sub task in list order, so each one chains onto the
        // last; success is reported by a task hooked after them all.
        final boolean[] failed = new boolean[1];
        LogicRealmTask sub = LogicRealmTask.getCurrent().startSub(new Runnable() {
            @Override
            public void run() {
            }
        });
        // failed is a one-element array so the anonymous callbacks can set it; once any entry
        // reports failure, the closing task stays silent and the caller gets the failing result
        // instead of success.
        for( DataRuleEntryChecker subChecker : entryCheckerList ) {
            // 条件不符合，跳过
            if( !readyEntryList.containsAll(subChecker.getConditionList()) ) {
                // Example: with ready list [a, b], an entry needing [a] runs and one needing [a,
                // c] is skipped; an entry with no conditions always passes this test.
                continue;
            }
            // An entry's success result is dropped here; only the closing task reports success.
            sub = sub.hook(subChecker.createCheckTask(new Callback<ProcessResult>(resultCallback) {
                @Override
                public void call(ProcessResult t) {
                    // 收到非success结果，直接回调
                    if( !"success".equals(t.getEnd()) ) {
                        failed[0] = true;
                        resultCallback.call(t);
                        return;
                    }
                }
            }));
        }
        sub.hook(new LogicRealmTask(LogicRealm.getCurrent(), "DataRuleChecker", new Runnable() {
            @Override
            public void run() {
                // Hooked after the entry checks, so it reads failed as set by their callbacks.
                if( !failed[0] ) {
                    resultCallback.call(new ProcessResult("success"));
                }
            }
        }));
    }

    /**
     * Uses the same condition filter as doCheck and returns true as soon as one applicable entry
     * needs a run; false when no entry applies or none needs one.
     */
    public boolean needCheck(List<String> readyEntryList) {
        for( DataRuleEntryChecker subChecker : entryCheckerList ) {
            // 条件不符合，跳过
            if( !readyEntryList.containsAll(subChecker.getConditionList()) ) {
                continue;
            }
            if( subChecker.needCheck() ) {
                return true;
            }
        }
        return false;
    }

}
