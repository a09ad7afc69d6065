/*
 * Looks up format classes by a short key and calls a named public method on them through
 * reflection, returning its byte[] result decoded as UTF-8. The key-to-class table is filled in
 * the constructor, and each Method found is cached after its first lookup.
 */
package cn.com.drabevia.ab.a5.runtime.ade.format;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class MethodInvoker {
    private Map<String,Class> methodClassMap = new HashMap<>();

    public MethodInvoker(){
        loadMethodClassMap();
    }

    private void loadMethodClassMap() {
        methodClassMap.put("StringFormat" , new StringFormat().getClass());
        methodClassMap.put("DateFmt" , new DateFmt().getClass());
        methodClassMap.put("IntFormat" , new IntFormat().getClass());
    }

    // 缓存已查找到的方法，键为 "类键.方法名"
    private Map<String, Method> methodMap = new HashMap<>();
    /**
     * Only keys registered in the constructor resolve. The first public method whose name matches
     * is used, so overloads are not told apart.
     */
    public Object invokeClassMethod(String classKey, String methodName, Object... args) throws InvocationTargetException {

        Class methodClass = methodClassMap.get(classKey);
        if(methodClass == null){
            throw new InvocationTargetException(new NoSuchMethodException(classKey));
        }

        String methodKey = classKey + "." + methodName;

        Method method = methodMap.get(methodKey);
        if(method == null) {
            for(Method m : methodClass.getMethods()){
                if(m.getName().equals(methodName)){
                    method = m;
                    methodMap.put(methodKey, m);
                    break;
                }
            }
        }
        if(method == null) {
            throw new InvocationTargetException(new NoSuchMethodException(methodKey));
        }
        try {
            // The Class object is passed as the receiver, so the target must be static and must
            // return byte[]. Any failure is rethrown wrapped in InvocationTargetException.
            byte[] result = (byte[]) method.invoke(methodClass, args);
            return new String(result, "UTF-8");
        } catch (Exception e) {
            throw new InvocationTargetException(e);
        }
    }
}
