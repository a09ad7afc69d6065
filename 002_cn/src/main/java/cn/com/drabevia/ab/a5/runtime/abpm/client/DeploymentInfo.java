/*
 * Mutable holder for a deployment's id and name, filled through setters; it defines no equals or
 * hashCode, so two instances compare by identity.
 */
package cn.com.drabevia.ab.a5.runtime.abpm.client;

/**
 * 部署信息定义
 */
public class DeploymentInfo {
     
    private String deploymentId;
     
    private String deploymentName;
     
    public String getDeploymentId(){
        return deploymentId;
    }
     
    public String getDeploymentName(){
        return deploymentName;
    }
     
     
    public void setDeploymentId(String deploymentId){
        this.deploymentId = deploymentId;
    }
     
    public void setDeploymentName(String deploymentName){
        this.deploymentName = deploymentName;
    }
     
}
