/*
 * Records, per URL path, whether that path was mapped as a cloud service.
 * AgreeDynamicRequestMappingHandlerMapping names it after its handler class and clears and refills
 * it on each rebuild.
 */
package cn.com.drabevia.ab.a5.runtime.dynamic.mapping;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: url是否为云服务持有类
 */
public class AgreeDynamicMappingCloudServiceHolder {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private Map<String,Boolean> holder = new HashMap<>();

    public Map<String,Boolean> getHolder(){
        return holder;
    }

    public void setHolder(Map<String,Boolean> holder){
        this.holder = holder;
    }

    public void mark(String path, boolean isCloudService){
        holder.put(path,isCloudService);
    }

    /**
     * Paths that were never marked answer false instead of failing.
     */
    public boolean isCloudService(String path){
        return holder.containsKey(path) ? holder.get(path).booleanValue(): false;
    }

    public void clear(){
        this.holder.clear();
    }
}
