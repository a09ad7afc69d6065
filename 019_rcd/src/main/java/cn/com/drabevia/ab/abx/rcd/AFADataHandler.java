/*
 * Defines the per-request handler that builds an AFA request body and header and turns the raw
 * response into a result. Its default methods read and write the session's AgreeDataModel, taken
 * from the SessionData in Context.getCurrent(). They therefore work only while a current context
 * holding SessionData exists. Keys of the form "outer:inner" reach one level into a map stored
 * under outer.
 */
package cn.com.drabevia.ab.abx.rcd;

import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.AgreeDataModel;
import cn.com.drabevia.ab.a5.runtime.data.SessionData;

import java.util.HashMap;
import java.util.Map;

public interface AFADataHandler {
    Map<String, String> prepareRequestHeader();

    Map<String, Object> prepareRequest();

    Object handleResponse(Object response);

    default AgreeDataModel<String, Object> getADM() {
        return Context.getCurrent().get(SessionData.class).getAdm();
    }

    default SessionData getSessionData() {
        return Context.getCurrent().get(SessionData.class);
    }

    /**
     * Missing values read as an empty string rather than null. For "a:b", the map from get("a") is
     * checked first; if it lacks "b", the map from get("a", true) is tried next. When get("a")
     * finds no map at all, the second lookup is skipped and "" is returned.
     */
    default Object getAdmString(String admStr) {
        AgreeDataModel<String, Object> adm = Context.getCurrent().get(SessionData.class).getAdm();

        if (admStr.contains(":")) {
            // Only the first two colon-separated parts are used; anything after a second colon is
            // ignored.
            String[] admArr = admStr.split(":");
            Map<String, Object> admSubMap = (Map<String, Object>) adm.get(admArr[0]);
            if (admSubMap == null) {
                return "";
            } else {
                if (admSubMap.get(admArr[1]) == null) {
                    Map<String, Object> innerSubMap = (Map<String, Object>) adm.get(admArr[0], true);
                    if (innerSubMap == null) {
                        return "";
                    } else {
                        return innerSubMap.get(admArr[1]) == null ? "" : innerSubMap.get(admArr[1]);
                    }
                }
                return admSubMap.get(admArr[1]);
            }
        } else {
            return adm.get(admStr) == null ? "" : adm.get(admStr);
        }
    }

    default void setAdmString(String admKey, Object admVal) {
        setAdmString(admKey, admVal, false);
    }

    default void setAdmString(String admKey, Object admVal, boolean saveAdm) {
        AgreeDataModel<String, Object> adm = Context.getCurrent().get(SessionData.class).getAdm();
        if (saveAdm) {
            if (admKey.contains(":")) {
                String[] admArr = admKey.split(":");

                // When no map exists under the outer key, a new one is created holding just this
                // entry. Otherwise the entry goes into the map already stored there, so that map's
                // other entries are kept.
                if (adm.get(admArr[0], true) == null) {
                    Map<String, Object> admMap = new HashMap<>();
                    admMap.put(admArr[1], admVal);

                    adm.put(admArr[0], admMap, true);
                } else {
                    ((Map<String, Object>) adm.get(admArr[0], true)).put(admArr[1], admVal);
                }
            } else {
                adm.put(admKey, admVal, true);
            }

        } else {
            if (admKey.contains(":")) {
                String[] admArr = admKey.split(":");
                if (adm.get(admArr[0], false) == null) {
                    Map<String, Object> admMap = new HashMap<>();
                    admMap.put(admArr[1], admVal);

                    adm.put(admArr[0], admMap, false);
                } else {
                    ((Map<String, Object>) adm.get(admArr[0], false)).put(admArr[1], admVal);
                }
            } else {
                adm.put(admKey, admVal, false);
            }
        }

    }

    default void setAdmMap(Map<String, Object> allAdmMap) {
        setAdmMap(allAdmMap, false);
    }

    /**
     * With inner true the entries go through adm.putAll; with false they go straight into the map
     * returned by getAdmDuplicate().
     */
    default void setAdmMap(Map<String, Object> allAdmMap, boolean inner) {
        AgreeDataModel<String, Object> adm = Context.getCurrent().get(SessionData.class).getAdm();
        if (inner) {
            adm.putAll(allAdmMap);
        } else {
            adm.getAdmDuplicate().putAll(allAdmMap);
        }
    }
}
