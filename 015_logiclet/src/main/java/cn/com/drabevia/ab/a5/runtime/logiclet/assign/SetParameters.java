/*
 * Pairs each source value with the destination expression at the same index and assigns it.
 * Destinations of the exact form dm().name are renamed through the current DataView's view map,
 * collected, and written with one DataModel.batchSet after the loop. Every other destination is
 * assigned through the expression engine as soon as the loop reaches it. So engine assignments
 * always happen before any dm() write, whatever their order in the lists. Errors are logged and
 * sent to callback.handleException; otherwise the call ends with "success" and no output values.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.assign;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a5.runtime.data.mapping.DataView;
import cn.com.drabevia.ab.a5.runtime.engine.expression.IExpressionEngine;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Logiclet(caption = "批量设置参数", group = "赋值类/批量设置参数", name = "SetParameters",
        level = Level.PLATFORM,
        inArgs = {
                @Parameter(caption = "源对象列表", name = "sources", required = false, description = "类型:List"),
                @Parameter(caption = "目标对象列表", name = "destinations", required = false, description = "类型:List")},
        outArgs = {},
        out = {
                @End(name = End.EndType.SUCCESS, caption = "正常结束")
        })
public class SetParameters implements ILogiclet {

    private static final Log logger = LogFactory.getLog(SetParameters.class);

    // Used with matches(), so the whole expression must be dm(). followed by word characters.
    // "dm().age" captures "age", while "dm().a.b" falls through to the engine.
    private static final Pattern simpleAdePattern = Pattern.compile("dm\\(\\)\\.(\\w+)");

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        Object sourcesObject = inArgMap.get("sources");
        Object destinationsObject = inArgMap.get("destinations");
        if (sourcesObject == null || destinationsObject == null) {
            callback.handleException(new IllegalArgumentException(this.getClass().getName()));
            return;
        }

        // Each input must be a List or an Object[]; any other type throws ClassCastException here,
        // outside the try, so it is not passed to the callback.
        Object[] sources = sourcesObject instanceof List ? ((List<?>) sourcesObject).toArray() : (Object[]) sourcesObject;
        Object[] destinations = destinationsObject instanceof List ? ((List<?>) destinationsObject).toArray() : (Object[]) destinationsObject;
        // Index i pairs sources[i] with destinations[i], so the lengths must agree. Two empty
        // inputs pass and simply end with success.
        if (sources.length != destinations.length) {
            callback.handleException(new IllegalArgumentException(this.getClass().getName() + " 入参sources和destinations长度不匹配"));
            return;
        }

        IExpressionEngine engine = Context.getCurrent().get(IExpressionEngine.class);
        try {
            // 获取映射MAP
            DataView dataView = LogicRealmTask.getCurrent().get(DataView.class);
            // 可以合并对DM的操作，减少底层调用次数
            List<String> dmNameList = new ArrayList<String>();
            List<Object> dmValueList = new ArrayList<>();
            // 遍历赋值
            String expression;
            Matcher matcher;
            for (int i = 0; i < sources.length; i++) {
                // A null or blank destination is skipped, and its source value goes unused.
                if (destinations[i] == null || destinations[i].toString().trim().length() <= 0) {
                    continue;
                }

                // A non-String destination throws ClassCastException here, which the catch below
                // reports.
                expression = (String) destinations[i];
                // NFKC folds full-width characters, so "ｄｍ（）．age" matches as "dm().age". The
                // engine branch still receives the string as it was before normalizing.
                expression = Normalizer.normalize(expression, Normalizer.Form.NFKC);
                matcher = simpleAdePattern.matcher(expression);
                if (matcher.matches()) {
                    //针对dm()的赋值进行合并操作

                    String adeName = matcher.group(1);

                    // 映射MAP转换
                    Map<String, String> mapping = null;
                    if (dataView != null) {
                        mapping = dataView.getViewMap();
                    }
                    // Example: with a view map {"age": "userAge"}, "dm().age" is written as
                    // "userAge". A name with no entry, or no DataView at all, is used unchanged.
                    if (mapping != null && mapping.containsKey(adeName)) {
                        adeName = mapping.get(adeName);
                    }

                    dmNameList.add(adeName);
                    dmValueList.add(sources[i]);
                } else {
                    engine.assign((String) destinations[i], sources[i]);
                }
            }
            // Names and values were added in step, so index k of both lists belongs to the same
            // destination. Duplicate names are passed on as they are.
            if (!dmNameList.isEmpty()) {
                DataModel dm = Context.getCurrent().getLocal(DataModel.class);
                dm.batchSet(dmNameList, dmValueList);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            callback.handleException(e);
            return;
        }

        ProcessResult lr = new ProcessResult();
        lr.setEnd("success");
        callback.call(lr);
    }
}
