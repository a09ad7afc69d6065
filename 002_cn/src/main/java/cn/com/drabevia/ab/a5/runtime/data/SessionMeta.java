/*
 * Metadata for one trade session: trade, module and title names, step and task keys and ids, the
 * next StepInfo, session id, a variable JSON string, an end flag, string-valued flags, reference
 * metadata and the member oids map. Most members are plain accessors. The oids map is the
 * exception: it is created up front and merged into rather than replaced.
 */
package cn.com.drabevia.ab.a5.runtime.data;

import cn.com.drabevia.ab.a5.runtime.abpm.client.StepInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description 存放会话元数据
 */
public class SessionMeta {

    private String tradeName;
    private String stepKey;

    private String taskKey;

    private StepInfo nextStep;
    private String sessionID;

    private String variableJson;

    private String tradeTitle;

    private String moduleName;

    /**
     * Created with the object and never reassigned, so getOids and getTradeMember hand out this
     * same live map, and a change made through either is seen by both.
     */
    private Map<String,String> oids=new HashMap<String,String> ();

    /**
     * Primitive, so it starts false and is never null.
     */
    private boolean isEnd;

	/**
	 * Null until setReferenceMetaData is called, unlike oids.
	 */
	private Map<String, List<String>> referenceMetaData;

	private String currentDefintionKey;

	/**
	 * Text flag, null until set; setIsRetryStep stores any string as given.
	 */
	private String isRetryStep;

	private String taskId;

	private String isCadapter;


	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getIsRetryStep() {
		return isRetryStep;
	}

	public void setIsRetryStep(String isRetryStep) {
		this.isRetryStep = isRetryStep;
	}

	public String getCurrentDefintionKey() {
		return currentDefintionKey;
	}

	public void setCurrentDefintionKey(String currentDefintionKey) {
		this.currentDefintionKey = currentDefintionKey;
	}

	public String getStepKey() {
		return stepKey;
	}

	public void setStepKey(String stepKey) {
		this.stepKey = stepKey;
	}


    public String getTradeName() {
        return tradeName;
    }

    public void setTradeName(String tradeName) {
        this.tradeName = tradeName;
    }


	public Map<String, String> getOids() {
		return oids;
	}

	/**
	 * The members of the trade: the oids map (member oid to its channel).
	 */
	public Map<String, String> getTradeMember() {
		return oids;
	}

	public String getIsCadapter() {
		return isCadapter;
	}

	public void setIsCadapter(String isCadapter) {
		this.isCadapter = isCadapter;
	}


	public void setOids(Map<String, String> oids) {
		// Merges rather than replaces: keys already held stay, and the argument's values win on
		// shared keys. For example, existing {a=1} merged with {a=2, b=3} becomes {a=2, b=3}. A
		// null argument throws NullPointerException from putAll.
		this.oids.putAll(oids);
	}



	public String getTaskKey() {
        return taskKey;
    }


    public void setTaskKey(String taskKey) {
        this.taskKey = taskKey;
    }


    public StepInfo getNextStep() {
        return nextStep;
    }


    public void setNextStep(StepInfo nextStep) {
        this.nextStep = nextStep;
    }


    public String getSessionID() {
        return sessionID;
    }


    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }


    public String getVariableJson() {
        return variableJson;
    }


    public void setVariableJson(String variableJson) {
        this.variableJson = variableJson;
    }


    public String getTradeTitle() {
        return tradeTitle;
    }


    public void setTradeTitle(String tradeTitle) {
        this.tradeTitle = tradeTitle;
    }


    public String getModuleName() {
        return moduleName;
    }


    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }


    public boolean isEnd() {
        return isEnd;
    }


    public void setEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }



	public Map<String, List<String>> getReferenceMetaData() {
		return referenceMetaData;
	}
	public void setReferenceMetaData(Map<String, List<String>> referenceMetaData) {
		this.referenceMetaData = referenceMetaData;
	}

	public static void main(String[] args){
        Map<String,String> aa=new HashMap<String, String>();
        Map<String,String> bb=new HashMap<String, String>();
        Map<String,String> cc=new HashMap<String, String>();
        Map<String,String> dd=new HashMap<String, String>();
        bb.put("bb","ddd");
        cc.put("cc","33333");
        dd.put("cc","dkfjdif");
        aa.putAll(bb);
        aa.putAll(cc);
        aa.putAll(dd);
        // Prints "ddd": putAll copies one map after another, and dd's "cc" overwrites cc's, the
        // same last-wins rule setOids follows.
        System.out.println(aa.get("bb"));
    }
}
