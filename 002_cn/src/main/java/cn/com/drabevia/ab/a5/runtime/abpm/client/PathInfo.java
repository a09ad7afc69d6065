/*
 * Value holder for one path entry, a task key and a task name, which ServiceResult keeps in its
 * path list. Equality and hash code both use exactly these two fields and accept nulls, so equal
 * entries collapse in hash sets and maps.
 */
package cn.com.drabevia.ab.a5.runtime.abpm.client;

/**
 * 路径信息定义
 */
public class PathInfo {
     
    private String pathTaskKey;
     
    private String pathTaskName;

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing classes rather than using instanceof means a subclass instance never equals a
        // plain PathInfo.
        if (getClass() != obj.getClass())
            return false;
        PathInfo other = (PathInfo) obj;
        if (pathTaskKey == null) {
            if (other.pathTaskKey != null)
                return false;
        } else if (!pathTaskKey.equals(other.pathTaskKey))
            return false;
        if (pathTaskName == null) {
            if (other.pathTaskName != null)
                return false;
        } else if (!pathTaskName.equals(other.pathTaskName))
            return false;
        return true;
    }

    public String getPathTaskKey(){
        return pathTaskKey;
    }
     
    public String getPathTaskName(){
        return pathTaskName;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Nulls count as 0. With both fields null: result = 31*1 + 0 = 31, then 31*31 + 0 = 961.
        result = prime * result + ((pathTaskKey == null) ? 0 : pathTaskKey.hashCode());
        result = prime * result + ((pathTaskName == null) ? 0 : pathTaskName.hashCode());
        return result;
    }
     
    /**
     * Both fields feed hashCode, so change them only while the object is not stored in a
     * hash-based collection, or lookups there will miss it.
     */
    public void setPathTaskKey(String pathTaskKey){
        this.pathTaskKey = pathTaskKey;
    }
     
    public void setPathTaskName(String pathTaskName){
        this.pathTaskName = pathTaskName;
    }
     
}
