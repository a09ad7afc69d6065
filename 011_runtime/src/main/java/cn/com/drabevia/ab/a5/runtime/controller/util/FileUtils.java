/*
 * Builds response maps and log strings. packResult nests an errorcode/msg map under the key
 * "OutArgs", and getErrorMsg appends request tracing headers to a message.
 */
package cn.com.drabevia.ab.a5.runtime.controller.util;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class FileUtils {
    public static Map<String, Object> packResult(String code, String message) {
        Map<String, Object> data = new HashMap<>();
        data.put("errorcode", code);
        data.put("msg", message);
        Map<String, Object> outArgs = new HashMap<>();
        outArgs.put("OutArgs", data);
        return outArgs;
    }

    public static String getErrorMsg(HttpServletRequest request, String message) {
        String traceId = request.getHeader("TraceId");
        String branchNo = request.getHeader("BranchNum");
        String userNum = request.getHeader("UserNum");

        if (traceId == null) {
            traceId = "";
        }

        if (branchNo == null) {
            branchNo = "";
        }

        if (userNum == null) {
            userNum = "";
        }

        // Missing headers become empty strings. For example, message "fail" with TraceId "t1", no
        // BranchNum and UserNum "u9" gives "fail,t1##u9".
        String headers = String.format("%s,%s#%s#%s", message, traceId, branchNo, userNum);
        return headers;
    }
}
