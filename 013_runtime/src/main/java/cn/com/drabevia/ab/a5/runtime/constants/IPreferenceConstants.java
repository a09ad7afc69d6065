/*
 * Holds one property key string for the cloud-deployment flag.
 */
package cn.com.drabevia.ab.a5.runtime.constants;

public interface IPreferenceConstants {

    /**
     * 是否在云端部署标识
     */
    String isRunOnCloud = "agree.runtime.isRunOnCloud";
}
