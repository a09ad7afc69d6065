/*
 * Runs a SQL statement whose %{name} placeholders are bound from request mappings, and maps the
 * rows of a select back into nested maps. Both execute and executeAsync collect the placeholders
 * and resolve each one to a value. Each placeholder is swapped for a "?" while a separate log copy
 * gets the values inlined, and a data source is then picked through getPersistence by the record's
 * configID. A statement starting with select or SELECT goes to sqlForList and each row's columns
 * are written through parseRspValues; any other statement goes to sql. SQL failures are logged and
 * rethrown as IllegalStateException.
 */
package cn.com.drabevia.ab.abx.rcd;

import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.AgreeDataModel;
import cn.com.drabevia.ab.a5.runtime.data.SessionData;
import cn.com.drabevia.ab.a5.runtime.data.SessionMeta;
import cn.com.drabevia.ab.a5.runtime.persistence.IPersistence;
import cn.com.drabevia.ab.a5.runtime.persistence.IPersistenceManager;
import cn.com.drabevia.ab.a5.runtime.persistence.Record;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;

import com.alibaba.fastjson.JSONObject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import log.cn.com.agree.ab.a5.runtime.InvokeLog;

public class CDBMeta<E> implements IMeta {
    private String sql;
    /**
     * Maps placeholder names to bindings: execute reads each entry as a map with a "field"
     * expression and a boolean "ignore" flag, while executeAsync reads each entry as the
     * expression string itself.
     */
    private Map<String,Object> req;
    /**
     * Maps column names to target paths: execute parses each value's text as JSON and takes its
     * "field", while executeAsync casts the value straight to the path string.
     */
    private Map<String,Object> rsp;


    @Override
    public Map<String,Object> getReq() {
		return req;
	}
	public void setReq(Map<String,Object> req) {
		this.req = req;
	}
	@Override
	public Map<String,Object> getRsp() {
		return rsp;
	}
	public void setRsp(Map<String,Object> rsp) {
		this.rsp = rsp;
	}
	@Override
	public String getSql() {
        return sql;
    }
    public void setSql(String sql) {
        this.sql = sql;
    }
    private String drvier;
    
    private String userName;
    
    private String password;
    
    private String connectionURL;
    
    private String maximumConnections;
    
    private String maximumIdleConnections;


	public String getDrvier() {
		return drvier;
	}
	public void setDrvier(String drvier) {
		this.drvier = drvier;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getConnectionURL() {
		return connectionURL;
	}
	public void setConnectionURL(String connectionURL) {
		this.connectionURL = connectionURL;
	}
	public String getMaximumConnections() {
		return maximumConnections;
	}
	public void setMaximumConnections(String maximumConnections) {
		this.maximumConnections = maximumConnections;
	}
	public String getMaximumIdleConnections() {
		return maximumIdleConnections;
	}
	public void setMaximumIdleConnections(String maximumIdleConnections) {
		this.maximumIdleConnections = maximumIdleConnections;
	}
	/**
	 * Returns a list with one map per selected row, keyed by the rsp target fields through
	 * setColumnMap; for any other statement the list comes back empty. Session data and session
	 * meta come from Context.getCurrent() rather than a parameter.
	 */
	@Override
	public Object execute(ABXRCD rcd) {
    	List<Map<String, Object>> dbResp = new ArrayList<Map<String, Object>>();
    	List dbResptest = new ArrayList();
        Map<String, Object> dumpAdmMap = new HashMap<String, Object>();
    	SessionData sd = Context.getCurrent().get(SessionData.class);
        AgreeDataModel<String, Object> adm = sd.getAdm();
        SessionMeta sm = sd.getSessionMeta();
        // The statement, and the req and rsp maps below, are all read through
        // rcd.getMeta().getCdbMeta().
        String sql = rcd.getMeta().getCdbMeta().getSql();
        InvokeLog.info(String.format("访问数据库未映射语句:%s", sql));
        //获取表达式中替换字段
        Pattern p =Pattern.compile("[%][{](.*?)}");
        Matcher m = p.matcher(sql);
        List<String> args = new ArrayList<String>();
        while (m.find()) {
            args.add(m.group(1));
        }
        String logSql = sql;
        List<String> values = new ArrayList<String>();
        //sql赋值
        for (int i = 0; i < args.size(); i++) {
        	Map<String,Object> argsMap = (Map<String,Object>) rcd.getMeta().getCdbMeta().getReq().get(args.get(i));
            String admReg = (String)argsMap.get("field");
            // nullIgnore is used only in the error message below; a null value is bound whatever
            // the flag holds.
            boolean nullIgnore = (boolean)argsMap.get("ignore");
            String regex="";
            String admValue = "";
            //adm中存在xx:xx或者xx：xx
            if(admReg.contains(":") || admReg.contains("：")){
		        //分隔符可能使用中文"："
		        if(admReg.contains(":")) {
		        	regex=":";
		        }
		        else {
		        	regex="：";
		        }
            	admValue = getReqADMValue(adm, admReg, regex);
            }
        	else if (admReg.startsWith("sessionMeta.")) {
                try {
                	admValue = this.getMeta(sm, admReg);
				} catch (Exception e) {
            		IllegalStateException ise = new IllegalStateException("数据库访问获取sessionMeta表达式解析错误", e);
            		InvokeLog.error("数据库访问获取sessionMeta表达式解析错误", ise);
            		throw ise;
				}
            } else {
            	// Any other field text is bound as a literal string.
            	admValue = admReg;
            }
            // For a statement starting with insert or INSERT a missing value binds as an empty
            // string; otherwise null is logged and still bound as a parameter.
            if(admValue==null) {
            	//判断如果是insert语句，将null替换为空字符串
            	if(sql.startsWith("insert")||sql.startsWith("INSERT")) {
            		admValue="";
            	}else {
            		InvokeLog.error(new StringBuilder("表达式参数为null，缺少数据模型：").append(admReg).append(",为空时忽略：").append(nullIgnore).toString());
            	}
            }
            values.add(admValue);
            //替换表达式变量。
            logSql=logSql.replace(new StringBuilder("%{").append(args.get(i)).append("}").toString(), String.valueOf(values.get(i)));
            // String.replace swaps every occurrence, so a repeated name turns all its copies into
            // "?" on its first turn, while values gets one entry per occurrence and the counts
            // stay equal. For example, "select * from t where a=%{x} and b=%{y}" becomes "select *
            // from t where a=? and b=?" with values [x's value, y's value].
            sql=sql.replace(new StringBuilder("%{").append(args.get(i)).append("}").toString(), "?");
        }
        InvokeLog.info(String.format("访问数据库映射后语句:%s,", logSql));
        InvokeLog.info(String.format("访问数据库映射后语句:%s,", sql));

        IPersistence per = getPersistence(rcd.getConfigID());
        try {
        	//判断返回结果
        	//如果是select语句
        	if(sql.startsWith("select")||sql.startsWith("SELECT")) {
     		   	Map<String, Object> rsp=rcd.getMeta().getCdbMeta().getRsp();
        		List<Record> recordList = per.sqlForList(sql, values.toArray());	

 				for (int i = 0; i < recordList.size(); i++) {
 					Record record = recordList.get(i);
            		 Map<String, Object> columnMap = new HashMap<String, Object>();
            		 // Each rsp entry names a column. Its "field" says where the column text goes,
            		 // both in the returned row map and in dumpAdmMap at row index i.
            		 for (Map.Entry<String, Object> entry : rsp.entrySet()) {
                		 String mapKey = entry.getKey();
 	                     String mapValueObj = entry.getValue().toString();
 		                 Map<String, Object> parseObject = JSONObject.parseObject(mapValueObj, Map.class);
  	                     String colValue = record.get(mapKey);
  	                     setColumnMap(columnMap, (String)parseObject.get("field"), colValue);
  	                   parseRspValues( dumpAdmMap, (String)parseObject.get("field"), ":", colValue, i);
                	}
            		 dbResp.add(columnMap);
            	}
       			dbResptest.add(0,dumpAdmMap);
     			dbResptest.add(recordList.size());	
        		return dbResp;
        	}else {
        		//如果是insert，update，delete语句
        		int sqlNum = per.sql(sql, values.toArray());
        		InvokeLog.info(String.format("执行%s影响的数据条数%s", sql.split(" ")[0].toString(),sqlNum));
        	}
        } catch (SQLException e) {
        		InvokeLog.info(String.format("访问数据库映射后语句:%s,", sql));
        		String errorMsg = String.format("调用数据库出错,sql语句为:%s", sql);
        		IllegalStateException ise = new IllegalStateException(errorMsg, e);
        		InvokeLog.error(errorMsg, ise);
        		throw ise;
	    }
		return dbResp;
	}
    /**
     * Writes admVal under admKey, nesting one level when the key holds a ":". For example,
     * "cust:name" sets columnMap["cust"]["name"], and "cust:id" then reuses the same inner map.
     * Only the first two colon parts are used; a key without a colon is stored flat.
     */
    public void setColumnMap(Map<String, Object> columnMap,String admKey,Object admVal) {
    	if(admKey.contains(":")) {
    		String[] admArr = admKey.split(":");
    		if(columnMap.get(admArr[0])==null) {
    			Map<String, Object> admMap = new HashMap<String,Object>();
    			admMap.put(admArr[1], admVal);
    			columnMap.put(admArr[0], admMap);
    		}else {
    			((Map<String,Object>)columnMap.get(admArr[0])).put(admArr[1], admVal);
    		}
    	}else {
    		columnMap.put(admKey, admVal);
    	}
    }
	/**
	 * Maps the text after "sessionMeta." to one of seven SessionMeta getters, compared
	 * case-insensitively, so "sessionMeta.taskKey" returns getTaskKey(). Any other name throws a
	 * checked Exception naming the field.
	 */
	private String getMeta(SessionMeta meta, String key) throws Exception {
		// sessionMeta.tradeName
        String fieldKey = key.split("sessionMeta.")[1];
        if (fieldKey.equalsIgnoreCase("tradeName")) {
            return meta.getTradeName();
        } else if (fieldKey.equalsIgnoreCase("stepKey")) {
            return meta.getStepKey();
        } else if (fieldKey.equalsIgnoreCase("taskKey")) {
            return meta.getTaskKey();
        } else if (fieldKey.equalsIgnoreCase("sessionID")) {
            return meta.getSessionID();
        } else if (fieldKey.equalsIgnoreCase("variableJson")) {
            return meta.getVariableJson();
        } else if (fieldKey.equalsIgnoreCase("tradeTitle")) {
            return meta.getTradeTitle();
        } else if (fieldKey.equalsIgnoreCase("moduleName")) {
            return meta.getModuleName();
        } else {
            throw new Exception(new StringBuilder("表达式变量【").append(fieldKey).append("】不存在。请检查是否正确").toString());
        }
    }
	/**
	 * Unlike execute, the session data is passed in and req values are plain path strings. There
	 * is no sessionMeta branch and no empty-string rule for insert. Selected columns are written
	 * straight into the session's data model, and null is returned in every case.
	 */
	@Override
    public Object executeAsync(ABXRCD rcd, SessionData sessionData) {
        AgreeDataModel<String, Object> adm = sessionData.getAdm();
        String sql = rcd.getMeta().getCdbMeta().getSql();
        InvokeLog.info(String.format("访问数据库未映射语句:%s", sql));
        //获取表达式中替换字段
        Pattern p = Pattern.compile("[%][{](.*?)}");
        Matcher m = p.matcher(sql);
        List<String> args = new ArrayList<String>();
        while (m.find()) {
            args.add(m.group(1));
        }
        String logSql = sql;
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < args.size(); i++) {
            String admReg =(String) rcd.getMeta().getCdbMeta().getReq().get(args.get(i));
		    String regex="";
            String admValue = "";
            if(admReg.contains(":") || admReg.contains("：")){
		        //分隔符可能使用中文"："
		        if(admReg.contains(":")) {
		        	regex=":";
		        }
		        else {
		        	regex="：";
		        }
            	admValue =   getReqADMValue(adm, admReg, regex);
            }
            else{
                admValue = admReg;
            }
            // A null value is logged and still bound as a parameter.
            if(admValue==null) {
            	InvokeLog.error(new StringBuilder("表达式参数为null，缺少数据模型：").append(admReg).toString());
            }
            values.add(admValue);
            //替换表达式变量。
            logSql = logSql.replace(new StringBuilder("%{").append(args.get(i)).append("}").toString(), String.valueOf(values.get(i)));
            sql = sql.replace(new StringBuilder("%{").append(args.get(i)).append("}").toString(), "?");
        }
        InvokeLog.info(String.format("访问数据库映射后语句:%s,", logSql));
        InvokeLog.info(String.format("访问数据库映射后语句:%s,", sql));
        IPersistence per = getPersistence(rcd.getConfigID());
        try {
            if (sql.startsWith("select") || sql.startsWith("SELECT")) {
                Map<String, Object> rsp = rcd.getMeta().getCdbMeta().getRsp();
                List<Record> recordList = per.sqlForList(sql, values.toArray());
                for (int i = 0; i < recordList.size(); i++) {
                    Record record = recordList.get(i);
                    for (Map.Entry<String, Object> entry : rsp.entrySet()) {
                        String mapKey = entry.getKey();
                        Object mapValue = entry.getValue();
                        String colValue = record.get(mapKey);
                        // Each column goes straight into adm, so the rows of a select accumulate
                        // in the session model with the row index i.
                        parseRspValues(adm, (String) mapValue, ":", colValue, i);
                        InvokeLog.info(new StringBuilder("访问数据库映射结果:").append(mapValue).append(":").append(colValue).toString());
                    }
                }
                return null;
            } else {
                // The affected-row count is not read here.
                per.sql(sql, values.toArray());
            }
        } catch (SQLException e) {
            InvokeLog.info(String.format("访问数据库映射后语句:%s,", sql));
            String errorMsg = String.format("调用数据库出错,sql语句为:%s", sql);
            IllegalStateException ise = new IllegalStateException(errorMsg, e);
            InvokeLog.error(errorMsg, ise);
            throw ise;
        }
        return null;
    }
	/**
	 * An empty configID selects the manager's default data source. Otherwise the named source must
	 * exist, or the lookup is logged and rejected with IllegalArgumentException. The manager comes
	 * from Context.getCurrent().
	 */
	private IPersistence getPersistence(String configID){

        IPersistenceManager pm = Context.getCurrent().get(IPersistenceManager.class);
        IPersistence defaultPer = pm.getDefault();
        if (CommonUtils.isEmpty(configID)) {
            return defaultPer;
        } else{
            IPersistence persistence = pm.get(configID);
            if (CommonUtils.isNull(persistence)){
                String msg = String.format("未找到与rcdx中configID想匹配的数据源配置,可能是配置文件中未配置,也可能是rcdx中的configID与配置不一致,configID:%s", configID);
                IllegalArgumentException illegalArgumentException = new IllegalArgumentException(msg);
                InvokeLog.error(msg,illegalArgumentException);
                throw illegalArgumentException;
            }else{
                return persistence;
            }
        }
    }
	/**
	 * Writes colValue into adm along the path in admReg. It splits first on regex, then on dots,
	 * recursing one map level down per step. A NullPointerException from a missing intermediate
	 * node is caught and logged with the key; other exceptions propagate.
	 */
	private void parseRspValues(Map<String, Object> adm,
			String admReg, String regex, String colValue,int row) {
        //解析adm，赋值
		String key = admReg.split(regex)[0];
		try {
	        // With no text after the separator, nothing is written.
	        if(admReg.split(regex).length>1) {
				String value = admReg.split(regex)[1];
			    //evn.person.[].name、 evn.person.xx.name第二个点是.
				if(value.indexOf(".")>=0) {
			       	//获取【person.[]】中的【person】
					String subKey = value.split("\\.")[0];
				    //判断是否是数组，如果是数组先获取数组  person.[].name
				    if(subKey.contains("[]")) {
				       	//替换掉【person.[].name】中的【[]】
				    	subKey = subKey.replace("[]", "");
				      	   //获取子节点数组
				    	Object subList=((Map<String,Object>)adm.get(key)).get(subKey);
				       	 //如果不为空，用原来数组
				    	if(subList ==null) {
				    		subList = new ArrayList<Map<String, Object>>();
				    	}
				    	((Map<String,Object>)adm.get(key)).put(subKey, subList);

					    //evn.person1.[].data.[].id,evn.person1.[].data.[].name
				    	if(value.split("\\.").length>2) {
					    	 // The separator passed here is the escaped dot, as in the "\\."
					    	 // branch.
					    	 parseRspValues((Map<String, Object>)adm.get(key), value, "\\.", colValue,row);
					    }else {
					    	//evn.person1.[].name.suffix
					    	String subValue = value.split("\\.")[1];
					    	Map<String,Object> subMap = null;
			      	      	//如果子节点数组的子节点【row-row+1】不为空，赋值，否则创建子节点赋值。
					    	if(row<((List<Map<String,Object>>)subList).size()) {
					    		subMap =((List<Map<String,Object>>)subList).get(row);
					    		subMap.put(subValue, colValue);
								InvokeLog.debug(String.format("数据库多条数据每一条向%s中赋值,key:%s,value:%s",admReg ,subValue, colValue));
							}else {
			      	    				subMap = new HashMap<String, Object>();
			      	    				subMap.put(subValue, colValue);
			      	    			    ((List<Map<String,Object>>)subList).add(subMap);
			      	    		    	InvokeLog.debug(String.format("数据库多条数据向%s中赋值，创建一条%s,赋值,key:%s,value:%s",admReg ,row,subValue, colValue));
							}
			      	    			
					    }
			   	   	 }else {
			       	   //优先级高，先分割 evn.person1.dataa.[].id
			       	    	parseRspValues((Map<String, Object>)adm.get(key),value,"\\.", colValue,row);
			   	   }
				}else {
			     	  //evn.person.[]，没有.。
					if(value.endsWith("[]")) {
						String dmValueName=value.replace("[]", "");
						// The node is used as a List. If the key already holds a non-list value,
						// the cast throws ClassCastException, which the
						// NullPointerException catch does not handle.
						Object subList = adm.get(key);
						if(subList ==null) {
							subList= new ArrayList<Map<String, Object>>();
						}
						Map<String, Object> listMap = new HashMap<String,Object>();
						listMap.put(dmValueName, colValue);
						((List<Map<String,Object>>)subList).add(listMap);
						adm.put(key, subList);
					    //evn.person.[].name
					}else if(key.contains("[]")) {
						//没有.，则只有一层evn.data.[]
						if(key.indexOf(".")<0) {

						String subKey = admReg.split(":")[0];

					       	   //获取子节点数组 evn.person.[].name
						if(subKey.contains("[]")) {
					       	   //如果 key，数据节点已存在，使用
							Object subList = ((List<Map<String,Object>>)adm.get(key));
							if(subList ==null) {
								subList = new ArrayList<Map<String, Object>>();
								adm.put(key, subList);
							}
					       	   
					       	    //evn.qwe1.[].data.[].id,evn.qwe1.[].data.[].name
					       	    if(value.split("\\.").length>2) {
					       	    	 parseRspValues((Map<String, Object>)adm.get(key), value, ".", colValue,row);
					       	    }else {
					       	    	//evn.qwe1.[].data.[]
					       	    	String subValue = value;
					       	    	Map<String,Object> subMap = null;
				      	      	//如果子节点数组的子节点【row-row+1】不为空，赋值，否则创建子节点赋值。
					       	    	if(row<((List<Map<String,Object>>)subList).size()) {
					       	    		subMap =((List<Map<String,Object>>)subList).get(row);
					       	    		subMap.put(subValue, colValue);
								    	    InvokeLog.debug(String.format("数据库多条数据每一条向%s中赋值,key:%s,value:%s",admReg ,subValue, colValue));
									}else {
					      	    				subMap = new HashMap<String, Object>();
					      	    				subMap.put(subValue, colValue);
					      	    			    ((List<Map<String,Object>>)subList).add(subMap);
					      	    			InvokeLog.debug(String.format("数据库多条数据向%s中赋值，创建一条%s,赋值,key:%s,value:%s",admReg ,row,subValue, colValue));
									}
					      	    			
					       	    }
						}else {
					       	   //优先级高，先分割 evn.person1.dataa.[].id
					       	    parseRspValues((Map<String, Object>)adm.get(key),value,"\\.", colValue,row);
						}
					   }
			   		//evn.person.name
				   }else {
					   // In the plain case adm[key] is created as a map if missing and value is
					   // set inside it, so "evn:name" sets adm["evn"]["name"].
					   Object result = adm.get(key);
					   //如果key节点数据模型为空，先创建，再赋值。
		      	   		if( result== null) {
					   		result = new HashMap<String, Object>();
				   		}
		      	   		((Map<String, Object>)result).put(value, colValue);
		      	   		adm.put(key, result);
				   }
			    	
			    }
	      }
		} catch (NullPointerException e) {
			InvokeLog.error(String.format("DB_RCD中缺少数据模型%s",key));
		}
	}
	public static void main(String[] args) {
		
	}
	
}
