/*
 * Registry of log4j2 rolling random-access file managers keyed by file name, kept in a concurrent
 * map so several threads can add and look up managers.
 */
package cn.com.drabevia.ab.a5.runtime.log4j2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.core.appender.rolling.RollingRandomAccessFileManager;

public class RollingFileManagerInfo {

    private Map<String,RollingRandomAccessFileManager> rollingFileManagers = new ConcurrentHashMap<>();

    /**
     * Adding again under the same file name replaces the earlier manager; ConcurrentHashMap
     * rejects a null name or manager with NullPointerException.
     */
    public void addFileManager(String fileName,RollingRandomAccessFileManager fileManager){
        rollingFileManagers.put(fileName,fileManager);
    }

    public RollingRandomAccessFileManager getFileManager(String fileName){
        return rollingFileManagers.get(fileName);
    }

    public List<RollingRandomAccessFileManager> getAllManagers(){
        // Builds a fresh list on each call; the map's order is unspecified, and managers added
        // during the copy may or may not appear.
        List<RollingRandomAccessFileManager> managers = new ArrayList<>();
        rollingFileManagers.forEach((fileName,fileManager)->{
            managers.add(fileManager);
        });
        return managers;
    }
}
