/*
 * Normalises and checks an incoming request map against a cloud service definition. verifyAndDeal
 * first handles the request's top-level atomic data entries, then each nested XModel, recursing
 * through maps and lists of maps. For each entry found in the request's ADE mapping, dealAde puts
 * a default in place of a missing value, passes the text through the entry's ADE methods in order
 * via the injected MethodInvoker, and rejects empty required values. Results are written back into
 * the same maps, so the caller's requestMap is changed in place.
 */
package cn.com.drabevia.ab.a5.runtime.ade;

import cn.com.drabevia.ab.a5.runtime.ade.format.MethodInvoker;
import cn.com.drabevia.ab.a5.runtime.csd.CSDRequest;
import cn.com.drabevia.ab.a5.runtime.csd.CloudServiceDefinition;
import cn.com.drabevia.ab.a5.runtime.csd.XModel;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ADEVerify {
    @Autowired
    private MethodInvoker methodInvoker;

    public void verifyAndDeal(CloudServiceDefinition csd, Map<String, Object> requestMap) throws Exception {
        CSDRequest request = csd.getRequest();
        for (String adeName : request.getDnc().getAdeNameList()) {
            // Names that have no entry in the ADE mapping are skipped, and their values are left
            // as they were.
            AtomicDataEntry ade = request.getAdeMappping().get(adeName);
            if (ade != null) {
                Object value = requestMap.get(adeName);
                String result = dealAde(ade, value);
                // The value is written back only when the processed string differs, so a
                // non-String value such as Integer 5 becomes "5" and is replaced by the string.
                if (result != null && !result.equals(value))
                    requestMap.put(adeName, result);
            }
        }
        List<Object> subValueList;
        Map<String, Object> subValue;
        for (XModel sub : request.getXModels()) {
            String name = getXModelName(sub);
            Object requestData = requestMap.get(name);
            // Anything that is not a List takes the map branch, including a missing (null) entry;
            // a value of any other type would fail the cast below.
            if (requestData instanceof List<?>) {
                subValueList = (List<Object>) requestMap.get(name);
                dealListXModel(request, sub, subValueList);
            } else {
                subValue = (Map<String, Object>) requestMap.get(name);
                dealMapXModel(request, sub, subValue);
            }
        }

    }

    /**
     * 取模型名称中最后一个 '.' 之前的部分
     */
    private String getXModelName(XModel model) {
        // The name must contain a '.', or lastIndexOf returns -1 and substring throws; for example
        // "a.b.c" yields "a.b".
        return model.getName().substring(0, model.getName().lastIndexOf('.'));
    }


    private void dealMapXModel(CSDRequest request, XModel model, Map<String, Object> subMap) throws Exception {

        if (CommonUtils.isNull(subMap))
            return;
        for (String adeName : model.getDnc().getAdeNameList()) {
            AtomicDataEntry ade = request.getAdeMappping().get(adeName);
            // Unlike the top level, the result is stored even when unchanged, so a missing key
            // gains an entry holding the empty string or the default.
            if (ade != null)
                subMap.put(adeName, dealAde(ade, subMap.get(adeName)));
        }
        Map<String, Object> subValue;
        // Children of a map model are always read as maps, never as lists.
        for (XModel sub : model.getXmList()) {
            String name = getXModelName(sub);
            subValue = (Map<String, Object>) subMap.get(name);

            dealMapXModel(request, sub, subValue);
        }
    }

    private void dealListXModel(CSDRequest request, XModel model,
                                List<Object> subList) throws Exception {
        if (CommonUtils.isNull(subList))
            return;
        for (int i = 0; i < subList.size(); i++) {
            for (String adeName : model.getDnc().getAdeNameList()) {
                AtomicDataEntry ade = request.getAdeMappping().get(adeName);
                if (ade != null) {
                    // Each list element must be a map, or this cast fails.
                    Map<String, Object> map = (Map<String, Object>) subList.get(i);
                    map.put(adeName, dealAde(ade, map.get(adeName)));
                }
            }
            // Children of a list model are always read as lists, taken from each element in turn.
            for (XModel sub : model.getXmList()) {
                String name = getXModelName(sub);
                Map<String, Object> subValue = (Map<String, Object>) subList.get(i);
                List<Object> subValueList = (List<Object>) subValue.get(name);
                dealListXModel(request, sub, subValueList);
            }
        }
    }

    private String dealMethod(String in, ADEMethod method)
            throws InvocationTargetException {
        // The text is turned into UTF-8 bytes, and the target receives those bytes plus the
        // method's parameter string as its two arguments.
        Object[] obj = new Object[]{getBytes(in), method.getParameterString()};
        Object result = methodInvoker.invokeClassMethod(method.getClassName(), method.getFuncName(), obj);
        // A null result from the invoked method becomes the empty string.
        return result == null ? "" : result.toString();
    }

    private String dealAde(AtomicDataEntry ade, Object value) throws Exception {
        // The default replaces a value only when that value is null, not when it is already an
        // empty string.
        String result = value == null ? "" : String.valueOf(value);
        if (value == null && ade.getDefaultValue() != null)
            result = ade.getDefaultValue();

        if (ade.getMethods() != null && !ade.getMethods().isEmpty()) {
            // Each method's output feeds the next one: value "7" with methods [A, B] yields
            // B(A("7")).
            for (ADEMethod method : ade.getMethods()) {
                result = dealMethod(result == null ? "" : String.valueOf(result),
                        method);
            }
        }
        // The check runs after the methods, so a method that returns empty text for a required
        // entry also triggers the exception.
        if (ade.isRequisite() && CommonUtils.isEmpty(result)) {
            throw new NullPointerException(ade.getName() + "传入参数为空，请检查后重试！");
        }

        return result;
    }


    /**
     * Null input throws; a byte[] is returned as it is; a String is encoded as UTF-8; all other
     * types use toString() with the platform default charset.
     */
    public static byte[] getBytes(Object o) throws NullPointerException {
        byte[] Bytedata = {};
        if (o == null)
            throw new NullPointerException("分析表达式异常, 表达式值返回为空");
        if (o instanceof byte[])
            Bytedata = (byte[]) o;
        else if (o instanceof String) {
            try {
                Bytedata = ((String) o).getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                return Bytedata;
            }
        } else if (o instanceof Integer)
            Bytedata = ((Integer) o).toString().getBytes();

        else if (o instanceof Long) {
            Bytedata = ((Long) o).toString().getBytes();
        } else if (o instanceof Character)
            Bytedata = ((Character) o).toString().getBytes();
        else if (o instanceof Boolean)
            Bytedata = ((Boolean) o).toString().getBytes();
        else if (o instanceof Byte)
            Bytedata = ((Byte) o).toString().getBytes();
        else
            Bytedata = o.toString().getBytes();
        return Bytedata;
    }
}
