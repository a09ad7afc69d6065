/*
 * Runs the SQL statement configured on an RCD against a data source and maps result rows into
 * maps. Each entry point pulls the %{name} placeholders out of the statement and resolves each one
 * through the request mapping, as a literal, a sessionMeta field or a colon expression read from a
 * data model. It replaces each placeholder with a ? for binding and keeps a copy with the values
 * inlined for logging. Statements starting with select or SELECT go through sqlForList, and their
 * columns are written out by setColumnMap and parseRspValues; any other statement goes through
 * sql, and only its affected-row count is used. executeForSearch adds a count query and row-number
 * paging driven by RCDSearchParameters.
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
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import log.cn.com.agree.ab.a5.runtime.InvokeLog;

/**
 * Has no fields: every call reads its inputs from the RCD, the current Context or the passed
 * parameters.
 */
public class CDBExecuter implements IRCDExecuter{

	/**
	 * Synchronous path that resolves parameters from the current session's data model and session
	 * meta. For selects it returns one map per result row; for other statements it returns an
	 * empty list.
	 */
	@Override
	public Object execute(ABXRCD rcd) {
		
		List<Map<String, Object>> dbResp = new ArrayList<Map<String,Object>>();
		List<Object> dbResptest = new ArrayList<Object>();
		Map<String,Object> dumpAdmMap = new HashMap<String, Object>();
		
		// Requires a SessionData in the current Context: its data model serves colon expressions
		// and its SessionMeta serves sessionMeta. references.
		SessionData sd = Context.getCurrent().get(SessionData.class);
		AgreeDataModel<String, Object> adm = sd.getAdm();
		SessionMeta sm = sd.getSessionMeta();
		
		
		/** 1、获取访问数据库语句、动态设置值、动态设置键 **/
		String sql = rcd.getMeta().getCdbMeta().getSql();
		InvokeLog.info(String.format("访问数据库未映射语句:%s", sql));
		
		// The reluctant group captures the text between %{ and the next }, so "where a=%{x} and
		// b=%{y}" yields args [x, y] in order of appearance.
		Pattern p = Pattern.compile("[%][{](.*?)}");  
	    Matcher m = p.matcher(sql);  
	    
	    List<String> args = new ArrayList<String>();
	    while(m.find()){  
	           args.add(m.group(1));  
	    }
	    
	    // logSql gets the resolved values inline and is only logged; sql gets ? markers, and
	    // values holds the bound parameters in the same order.
	    String logSql = sql;
	    List<String> values = new ArrayList<String>();
	    for(int i=0;i<args.size();i++){
	    	
	    	// Each req entry must be a map with a String "field" expression and a Boolean "ignore"
	    	// flag; a missing entry or flag fails here with an exception before any database
	    	// access.
	    	Map<String,Object> argsMap = (Map<String,Object>)rcd.getMeta().getCdbMeta().getReq().get(args.get(i));
	    	String admReg = (String)argsMap.get("field");
	    	boolean nullIgnore = (boolean)argsMap.get("ignore");
	    	
			String regex = "";
			String admValue = "";
			// Both the ASCII ':' and the full-width '：' mark a data-model expression. Anything
			// else is either sessionMeta.<field> or a literal bound as-is, e.g. field ACTIVE binds
			// the string ACTIVE.
			if(!admReg.contains(":") && !admReg.contains("：")){
				if(admReg.startsWith("sessionMeta.")){
					try {
						// getMeta throws for an unknown field name, and that is wrapped so the
						// whole call aborts with IllegalStateException.
						admValue = getMeta(sm, admReg);
					} catch (Exception e) {
						IllegalStateException ise = new IllegalStateException("数据库访问获取sessionMeta表达式解析错误", e);
						InvokeLog.error("数据库访问获取sessionMeta表达式解析错误",ise);
						throw ise;
					}
				}
				else
					admValue = admReg;
			}
			else{
				// The ASCII colon is chosen when both forms occur.
				if(admReg.contains(":"))
					regex = ":";
				else
					regex = "：";
				
				admValue = getReqADMValue(adm,admReg,regex);
			}
			
			// A null value becomes an empty string only for statements starting with insert or
			// INSERT; otherwise it is logged and null itself is bound.
			if(admValue==null){
				if(sql.startsWith("insert") || sql.startsWith("INSERT")){
					admValue = "";
				}
				else{
					InvokeLog.error("表达式参数为null，缺少数据模型："+admReg+",为空时忽略："+nullIgnore);
				}
			}
			
			values.add(admValue);
			// String.replace swaps every occurrence of the placeholder, and String.valueOf prints
			// a null value as "null" in the logged statement.
			logSql = logSql.replace("%{"+args.get(i)+"}", String.valueOf(values.get(i)));
			sql = sql.replace("%{"+args.get(i)+"}", "?");
		}
		
		InvokeLog.info(String.format("访问数据库映射后语句:%s,", logSql));
		InvokeLog.info(String.format("访问数据库映射后语句:%s,", sql));
		
		// The data source is looked up only after every parameter resolved, so an expression error
		// aborts before getPersistence runs.
		IPersistence per = this.getPersistence(rcd.getConfigID());
		
		/** 2、访问数据库 **/
		try{
			//查询
			if(sql.startsWith("select") || sql.startsWith("SELECT")){
				
				//参数
				Map<String,Object> rsp = rcd.getMeta().getCdbMeta().getRsp();

				//数据库访问
				List<Record> recordList = per.sqlForList(sql, values.toArray());
				// The row index i is passed to parseRspValues so that list paths write row i into
				// list element i.
				for(int i=0;i<recordList.size();i++){
					Record record = recordList.get(i);
					
					// 创建map用于存储res的key-value映射
					Map<String,Object> columnMap = new HashMap<String,Object>();
					
					// rsp maps a column name to a JSON string whose "field" is the target path,
					// e.g. NAME -> {"field":"cust:name"} puts the row's NAME value under
					// columnMap[cust][name].
					for(Entry<String, Object> entry : rsp.entrySet()){
						
						String mapKey = entry.getKey();
						String mapValueObj = entry.getValue().toString();
						Map<String,Object> parseObject = JSONObject.parseObject(mapValueObj,Map.class);
						
						String colValue = record.get(mapKey);
						
						setColumnMap(columnMap, (String)parseObject.get("field"),colValue);
						parseRspValues(dumpAdmMap, (String)parseObject.get("field"), ":", colValue , i);
					}
					dbResp.add(columnMap);
				}
				dbResptest.add(0, dumpAdmMap);
				dbResptest.add(recordList.size());
				// Only the per-row maps are returned to the caller.
				return dbResp;
			}
			else{
				//其他
				int sqlNum = per.sql(sql, values.toArray());
				// The first space-separated token of the statement, e.g. UPDATE, labels the
				// affected-row count in the log.
				InvokeLog.info(String.format("执行%s影响的数据条数%s", sql.split(" ")[0].toString(), sqlNum));
				return dbResp;
			}
		}
		catch(SQLException e){
			// SQLException is logged with the parameterized statement and rethrown as
			// IllegalStateException with the cause attached; runtime exceptions from the casts and
			// parsing above propagate unchanged.
			InvokeLog.info(String.format("访问数据库映射后语句:%s,", sql));
			String errorMsg = String.format("调用数据库出错,sql语句为:%s",sql);
			IllegalStateException ise = new IllegalStateException(errorMsg,e);
			InvokeLog.error(errorMsg, ise);
			throw ise;
		}
		
	}
	
	/**
	 * Works on the passed SessionData instead of the Context's, though the data source still comes
	 * from the current Context. Here req entries are plain expression strings, with no sessionMeta
	 * lookup and no insert case, and select results go straight into that session's data model. It
	 * always returns null.
	 */
	@Override
	public Object executeAsync(ABXRCD rcd, SessionData sessionData) {
		AgreeDataModel<String, Object> adm = sessionData.getAdm();
		
		/** 1、获取访问数据库语句、动态设置值、动态设置键 **/
		String sql = rcd.getMeta().getCdbMeta().getSql();
		InvokeLog.info(String.format("访问数据库未映射语句:%s", sql));
		
		Pattern p = Pattern.compile("[%][{](.*?)}");  
	    Matcher m = p.matcher(sql);  
	    
	    List<String> args = new ArrayList<String>();
	    while(m.find()){  
	           args.add(m.group(1));  
	    }
	    
	    String logSql = sql;
	    List<String> values = new ArrayList<String>();
	    for(int i=0;i<args.size();i++){
	    	// Each req value is cast straight to a String expression, unlike the field/ignore maps
	    	// of execute.
	    	String admReg = (String)rcd.getMeta().getCdbMeta().getReq().get(args.get(i));
			String regex = "";
			String admValue = "";
			if(!admReg.contains(":") && !admReg.contains("：")){
				admValue = admReg;
			}
			else{
				if(admReg.contains(":"))
					regex = ":";
				else
					regex = "：";
				
				admValue = getReqADMValue(adm,admReg,regex);
			}
			
			// A null value is only logged and then bound as null.
			if(admValue==null){
				InvokeLog.error("表达式参数为null，缺少数据模型："+admReg);
			}
			
			values.add(admValue);
			logSql = logSql.replace("%{"+args.get(i)+"}", String.valueOf(values.get(i)));
			sql = sql.replace("%{"+args.get(i)+"}", "?");
		}
		
		InvokeLog.info(String.format("访问数据库映射后语句:%s,", logSql));
		InvokeLog.info(String.format("访问数据库映射后语句:%s,", sql));
		IPersistence per = this.getPersistence(rcd.getConfigID());
		/** 2、访问数据库 **/
		try{
			//查询
			if(sql.startsWith("select") || sql.startsWith("SELECT")){
				// Each rsp value is itself the target expression, passed unchanged to
				// parseRspValues with ':' as the separator.
				Map<String,Object> rsp = rcd.getMeta().getCdbMeta().getRsp();

				//数据库访问
				List<Record> recordList = per.sqlForList(sql, values.toArray());
				for(int i=0;i<recordList.size();i++){
					Record record = recordList.get(i);
					for(Entry<String, Object> entry : rsp.entrySet()){
						String mapKey = entry.getKey();
						Object mapValue = entry.getValue();
						
						String colValue = record.get(mapKey);
						
						// Writes into the live data model, so list paths accumulate one element
						// per row across the loop.
						parseRspValues(adm, (String)mapValue, ":", colValue , i);
						InvokeLog.info("访问数据库映射结果:"+ mapValue + ":" + colValue);
					}
				}
			}
			else
				per.sql(sql, values.toArray());
		}
		catch(SQLException e){
			InvokeLog.info(String.format("访问数据库映射后语句:%s,", sql));
			String errorMsg = String.format("调用数据库出错,sql语句为:%s",sql);
			IllegalStateException ise = new IllegalStateException(errorMsg,e);
			InvokeLog.error(errorMsg, ise);
			throw ise;
		}
		
		return null;
	}
	
	/**
	 * Stores a column value in a row map: key "a:b" nests it as columnMap[a][b], creating the
	 * inner map on first use so that fields of one group share it. A key without ':' is stored
	 * flat, and only the first two colon parts are used, so "a:b:c" lands under [a][b].
	 */
	public void setColumnMap(Map<String,Object> columnMap,String admKey,Object admVal){
		if(admKey.contains(":")){
			String[] admArr = admKey.split(":");
			if(columnMap.get(admArr[0])==null){
				Map<String,Object> admMap = new HashMap<>();
				admMap.put(admArr[1], admVal);
				columnMap.put(admArr[0], admMap);
			}
			else
				((Map<String,Object>)columnMap.get(admArr[0])).put(admArr[1], admVal);
		}
		else
			columnMap.put(admKey, admVal);
	}
	
	/**
	 * Maps the text after "sessionMeta." to a SessionMeta getter, ignoring case, e.g.
	 * "sessionMeta.TaskKey" returns getTaskKey(). Unknown names throw, and both callers wrap that
	 * in IllegalStateException.
	 */
	private String getMeta(SessionMeta meta,String key) throws Exception{
		String fieldKey = key.split("sessionMeta.")[1];
		if(fieldKey.equalsIgnoreCase("tradeName"))
			return meta.getTradeName();
		else if(fieldKey.equalsIgnoreCase("stepKey"))
			return meta.getStepKey();
		else if(fieldKey.equalsIgnoreCase("taskKey"))
			return meta.getTaskKey();
		else if(fieldKey.equalsIgnoreCase("sessionID"))
			return meta.getSessionID();
		else if(fieldKey.equalsIgnoreCase("variableJson"))
			return meta.getVariableJson();
		else if(fieldKey.equalsIgnoreCase("tradeTitle"))
			return meta.getTradeTitle();
		else if(fieldKey.equalsIgnoreCase("moduleName"))
			return meta.getModuleName();
		else
			throw new Exception("表达式变量【"+fieldKey+"】不存在。请检查是否正确");
	}
	
	/**
	 * An empty configID selects the manager's default data source. Any other ID must be
	 * registered, or an IllegalArgumentException is logged and thrown.
	 */
	private IPersistence getPersistence(String configID){
		IPersistenceManager pm = Context.getCurrent().get(IPersistenceManager.class);
		IPersistence defaultPer = pm.getDefault();
		if(CommonUtils.isEmpty(configID)){
			return defaultPer;
		}
		else{
			IPersistence persistence = pm.get(configID);
			if(CommonUtils.isNull(persistence)){
				String msg = String.format("未找到与rcdx中configID想匹配的数据源配置,可能是配置文件中未配置," +
						"也可能是rcdx中的configID与配置不一致,configID:%s",configID);
				IllegalArgumentException illegalArgumentException = new IllegalArgumentException(msg);
				InvokeLog.error(msg, illegalArgumentException);
				throw illegalArgumentException;
			}
			return persistence;
		}
	}

	/**
	 * 将查询结果的列值按响应表达式写入数据模型
	 */
	private void parseRspValues(Map<String,Object> adm,String admReg,String regex,String colValue,int row){
		// key is the part before the first separator, so "cust:name" gives key cust and value
		// name. Recursive calls pass the regex "\\." so dotted paths are walked one segment at a
		// time.
		String key = admReg.split(regex)[0];
		try{
			//表达式参数值
			if(admReg.split(regex).length>1){

				String value = admReg.split(regex)[1];
				
				// For a dotted value, the first segment is a child of adm[key], which must already
				// be a map; otherwise the NullPointerException is caught below.
				if(value.indexOf(".")>=0){
					String subKey = value.split("\\.")[0];
					
					// A segment ending in [] names a per-row list in adm[key], created empty if
					// absent. E.g. "RT:R1[].x" with row 2 sets x in element 2 of adm[RT][R1], or
					// appends a new map when the list has no element at that index.
					if(subKey.contains("[]")){
						subKey = subKey.replace("[]", "");

						Object subList = ((Map)adm.get(key)).get(subKey);
						if(subList==null)
							subList = new ArrayList<Map<String,Object>>();
						
						((Map)adm.get(key)).put(subKey, subList);
						
						//假设表达式为  ModuleRT.R1[].x.xx
						if(value.split("\\.").length>2)
							parseRspValues((Map)adm.get(key), value, "\\.", colValue, row);
						else{
							String subValue = value.split("\\.")[1];
							Map<String,Object> subMap = null;
							
							if(row<((List)subList).size()){
								subMap = (Map<String, Object>) ((List)subList).get(row);
								subMap.put(subValue, colValue);
								
								InvokeLog.debug(String.format("数据库多条数据每一条向%s中赋值,key:%s,value:%s", 
										admReg , subValue , colValue));
							}
							else{
								subMap = new HashMap<String, Object>();
								subMap.put(subValue, colValue);
								((List)subList).add(subMap);
								
								InvokeLog.debug(String.format("数据库多条数据向%s中赋值，创建一条%s,赋值,key:%s,value:%s",
										admReg , row , subValue , colValue));
							}
						}
						
					}
					else{
						// A plain dotted segment recurses one level down, e.g. "RT:a.b" becomes
						// "a.b" inside adm[RT] and ends up setting adm[RT][a][b].
						parseRspValues((Map)adm.get(key), value, "\\.", colValue ,row);
					}
				
				}
				else{
					
					
					// "key:name[]" appends a new one-entry map {name: value} to list adm[key] on
					// every call, creating the list if needed, and ignores row; e.g. "rows:id[]"
					// over three rows gives three maps.
					if(value.endsWith("[]")){
						String dmValueName = value.replace("[]", "");
						
						Object subList = (List) adm.get(key);
					
						if(subList==null)
							subList = new ArrayList<Map<String,Object>>();
						
						Map<String,Object> listMap = new HashMap<String,Object>();
						listMap.put(dmValueName, colValue);
						((List)subList).add(listMap);
						adm.put(key, subList);
							
					}
					else{
						// Reached with a key such as "L[]", mainly in recursion: adm[key] is used
						// as a per-row list, created and stored if absent, and value is set in
						// element row, or in a new map appended when the list is shorter.
						if(key.contains("[]")){
							/** 如果表达式包含中括号 **/
							if(key.indexOf(".")<0){
								//kr.C[]
								String subKey = admReg.split(":")[0];
								
								if(subKey.contains("[]")){
									
									Object subList = (List) adm.get(key);
									
									if(subList==null){
										subList = new ArrayList<Map<String,Object>>();
										adm.put(key, subList);
									}
									
									//假设表达式为  ModuleRT.R1[].x.xx
									if(value.split("\\.").length>2)
										parseRspValues((Map)adm.get(key), value, ".", colValue, row);
									else{
										//假设表达式为  ModuleRT.R1[].x
										String subValue = value;
										Map<String,Object> subMap = null;
										
										if(row<((List)subList).size()){
											subMap = (Map<String, Object>) ((List)subList).get(row);
											subMap.put(subValue, colValue);
											
											InvokeLog.debug(String.format("数据库多条数据每一条向%s中赋值,key:%s,value:%s", 
													admReg , subValue , colValue));
										}
										else{
											subMap = new HashMap<String, Object>();
											subMap.put(subValue, colValue);
											((List)subList).add(subMap);
											
											InvokeLog.debug(String.format("数据库多条数据向%s中赋值，创建一条%s,赋值,key:%s,value:%s",
													admReg , row , subValue , colValue));
										}
									}
								}
								else{
									parseRspValues((Map)adm.get(key), value, "\\.", colValue, row);
								}
							}
						}
						else{
							
							// Plain "key:name" sets adm[key][name], creating adm[key] when absent;
							// e.g. "cust:name" with value v leaves adm[cust] = {name: v}.
							Object result = (Map) adm.get(key);
						
							if(result==null)
								result = new HashMap<String,Object>();
							
							((Map)result).put(value, colValue);
							adm.put(key, result);
						}
					}
				}

			}
		}
		catch(NullPointerException e){
			// A missing intermediate map shows up as NullPointerException. It is logged with the
			// top-level key, and this column's value is dropped while mapping goes on with the
			// next field.
			InvokeLog.error(String.format("DB_RCD中缺少数据模型%s", key));
		}
	}

	/**
	 * Reports through pars instead of returning a value. Colon expressions read a fresh data model
	 * filled from pars.getReqDBData(), and selects may be paged. Row maps go to
	 * pars.setRespDBData, and non-select statements also set pars.setUpdateCount.
	 */
	@Override
	public void executeForSearch(ABXRCD rcd, RCDSearchParameters pars) {
		List<Map<String, Object>> dbResp = new ArrayList<Map<String,Object>>();
		List<Object> dbResptest = new ArrayList<Object>();
		Map<String,Object> dumpAdmMap = new HashMap<String, Object>();
		
		SessionData sd = Context.getCurrent().get(SessionData.class);
		SessionMeta sm = sd.getSessionMeta();
		
		
		/** 1、获取访问数据库语句、动态设置值、动态设置键 **/
		String sql = rcd.getMeta().getCdbMeta().getSql();
		InvokeLog.info(String.format("访问数据库未映射语句:%s", sql));
		
		Pattern p = Pattern.compile("[%][{](.*?)}");  
	    Matcher m = p.matcher(sql);  
	    
	    List<String> args = new ArrayList<String>();
	    while(m.find()){  
	           args.add(m.group(1));  
	    }
	    
	    String logSql = sql;
	    List<String> values = new ArrayList<String>();
	    for(int i=0;i<args.size();i++){
	    	
	    	Map<String,Object> argsMap = (Map<String,Object>)rcd.getMeta().getCdbMeta().getReq().get(args.get(i));
	    	String admReg = (String)argsMap.get("field");
	    	boolean nullIgnore = (boolean)argsMap.get("ignore");
	    	
			String regex = "";
			String admValue = "";
			if(!admReg.contains(":") && !admReg.contains("：")){
				if(admReg.startsWith("sessionMeta.")){
					try {
						admValue = getMeta(sm, admReg);
					} catch (Exception e) {
						IllegalStateException ise = new IllegalStateException("数据库访问获取sessionMeta表达式解析错误", e);
						InvokeLog.error("数据库访问获取sessionMeta表达式解析错误",ise);
						throw ise;
					}
				}
				else
					admValue = admReg;
			}
			else{
				if(admReg.contains(":"))
					regex = ":";
				else
					regex = "：";
				
				// A new AgreeDataModel is built for each parameter and seeded through
				// getAdmDuplicate() with the request data, so colon expressions here read request
				// data rather than the session data model.
				AgreeDataModel<String, Object> admMap = new AgreeDataModel<>();
				admMap.getAdmDuplicate().putAll(pars.getReqDBData());
				
				admValue = getReqADMValue(admMap,admReg,regex);
			}
			
			if(admValue==null){
				if(sql.startsWith("insert") || sql.startsWith("INSERT")){
					admValue = "";
				}
				else{
					InvokeLog.error("表达式参数为null，缺少数据模型："+admReg+",为空时忽略："+nullIgnore);
				}
			}
			
			values.add(admValue);
			logSql = logSql.replace("%{"+args.get(i)+"}", String.valueOf(values.get(i)));
			sql = sql.replace("%{"+args.get(i)+"}", "?");
		}
		
		InvokeLog.info(String.format("访问数据库映射后语句:%s,", logSql));
		InvokeLog.info(String.format("访问数据库映射后语句:%s,", sql));
		
		IPersistence per = this.getPersistence(rcd.getConfigID());
		int updateCount = 0;
		
		/** 2、访问数据库 **/
		try{
			//查询
			if(sql.startsWith("select") || sql.startsWith("SELECT")){
				String pageSearchSql = null;
				// Paging applies only when both size and currentPage are non-negative; otherwise
				// the statement runs unpaged.
				if(pars.getSize() >= 0 && pars.getCurrentPage() >= 0){
					String countSql = getSqlByCount(sql);
					// The wrapped statement keeps its ? markers in the same order, so the same
					// values bind. The loop keeps the last row's count, normally from the single
					// count row.
					List<Record> countList = per.sqlForList(countSql, values.toArray());
					for(int i=0;i<countList.size();i++){
						Record record = countList.get(i);
						pars.setTotalCount(Integer.parseInt(record.get("abxno").trim()));
					}
					pageSearchSql = getSqlBySearchParameters(sql,pars);
					per = this.getPersistence(rcd.getConfigID());
				}
				else{
					pageSearchSql = sql;
				}
				
				
				//参数
				Map<String,Object> rsp = rcd.getMeta().getCdbMeta().getRsp();

				//数据库访问
				List<Record> recordList = per.sqlForList(pageSearchSql, values.toArray());
				for(int i=0;i<recordList.size();i++){
					Record record = recordList.get(i);
					
					// 创建map用于存储res的key-value映射
					Map<String,Object> columnMap = new HashMap<String,Object>();
					
					for(Entry<String, Object> entry : rsp.entrySet()){
						
						String mapKey = entry.getKey();
						String mapValueObj = entry.getValue().toString();
						Map<String,Object> parseObject = JSONObject.parseObject(mapValueObj,Map.class);
						
						String colValue = record.get(mapKey);
						
						setColumnMap(columnMap, (String)parseObject.get("field"),colValue);
						parseRspValues(dumpAdmMap, (String)parseObject.get("field"), ":", colValue , i);
					}
					dbResp.add(columnMap);
				}
				dbResptest.add(0, dumpAdmMap);
				dbResptest.add(recordList.size());
			}
			else{
				//其他
				updateCount = per.sql(sql, values.toArray());
				// The affected-row count is handed back through pars.
				pars.setUpdateCount(updateCount);
				InvokeLog.info(String.format("执行%s影响的数据条数%s", sql.split(" ")[0].toString(), updateCount));
			}
		}
		catch(SQLException e){
			InvokeLog.info(String.format("访问数据库映射后语句:%s,", sql));
			String errorMsg = String.format("调用数据库出错,sql语句为:%s",sql);
			IllegalStateException ise = new IllegalStateException(errorMsg,e);
			InvokeLog.error(errorMsg, ise);
			throw ise;
		}
		
		// Runs after both branches, so non-select statements leave an empty row list in pars.
		pars.setRespDBData(dbResp);
	}
	
	
	//在原始sql语句基础上加count(*)转换语句
	private String getSqlByCount(String sql){
		// E.g. "select * from t" becomes "select count(*) abxno from(select * from t)"; abxno is
		// the column executeForSearch reads the total from.
		return "select count(*) abxno from("+sql+")";
	}
	//在原始sql语句基础上加分页查询的sql语句
	private String getSqlBySearchParameters(String sql, RCDSearchParameters pars){
		int totalCount = pars.getTotalCount();
		int size = pars.getSize();		
		int totalPage = 0;
		// totalPage rounds up: totalCount 23 with size 10 gives 3 pages, and 20 gives 2.
		if(totalCount%size>0)
			totalPage = totalCount/size + 1;
		else
			totalPage = totalCount/size;
		pars.setTotalPage(totalPage);
		// currentPage counts from 1: page 2 with size 10 gives startNo 10 and endNo 20, which
		// selects rows 11 to 20.
		int startNo = (pars.getCurrentPage()-1)*size;
		int endNo = pars.getCurrentPage()*size;
		
		// The inner query caps rows at endNo with the ROWNUM pseudo-column and names the row
		// number abxrn, and the outer filter keeps rows after startNo; the ? markers survive for
		// binding.
		String coreSql = "select * from (select t.*,rownum abxrn from(" + sql + ") t  where rownum<=" + endNo + ") where abxrn>" + startNo;
		return coreSql;
	}

}
