package cn.com.drabevia.ab.communication;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ICellUnitService {
    /**
     * 运行服务.
     * 
     * @param data
     * @param monitor
     * @return 不需要返回结果时,返回null.
     */
    public Map run(Map data, IProgressMonitor monitor);
}
