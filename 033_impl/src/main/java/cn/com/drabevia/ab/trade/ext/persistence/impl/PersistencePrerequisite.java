/*
 * Brings database tables in line with bean mappings when the persistence service starts. start
 * registers the persistence service, lists the existing table names in upper case, then hands
 * checkTable that list together with each bean class declared through the checkTable extension
 * point or listed by the application service. checkTable reads the database type from the JDBC URL
 * and passes control to a MySQL or Oracle routine. That routine builds column definitions from the
 * bean fields' MappingInfo and either creates the table and fills it with initial records, or
 * alters existing columns and the primary key to match. A failure for one bean is logged and the
 * next bean is still checked.
 */
package cn.com.drabevia.ab.trade.ext.persistence.impl;

import cn.com.drabevia.ab.prerequisite.IPrerequisite;
import cn.com.drabevia.ab.resource.ResourcePlugin;
import cn.com.drabevia.ab.trade.core.service.IAppService;
import cn.com.drabevia.ab.trade.core.service.ServiceUtil;
import cn.com.drabevia.ab.trade.ext.persistence.IPersistence;
import cn.com.drabevia.ab.trade.ext.persistence.MappingInfo;
import cn.com.drabevia.ab.trade.ext.persistence.Record;
import cn.com.drabevia.ab.trade.local.service.ServiceRegistry;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * 持久化服务基础件.
 */
public class PersistencePrerequisite implements IPrerequisite {
	
	/**
	 * Id of the extension point whose elements declare beans to check; start also passes it to
	 * IAppService.getItems to get bean class names.
	 */
	private static final String EXTPOINT_CHECKTABLE = "cn.com.drabevia.ab.trade.ext.persistence.impl.checkTable";
	private static final Log logger = LogFactory.getLog(PersistencePrerequisite.class); 
	
	private static String getDBType(){
		IPersistence p = PersistenceAdapterFactory.getPersistence();
		String jdbcUrl = ((PersistenceDataSource)p.getDataSource()).getJdbcUrl();
		int firstColonIndex = jdbcUrl.indexOf(':');
		int secondColonIndex = jdbcUrl.indexOf(':',firstColonIndex + 1);
		String dbType = jdbcUrl.substring(firstColonIndex + 1,secondColonIndex);
		return dbType;
	}
	
	/**
	 * Dispatches on the exact, case-sensitive type text; any other type, including the db2 and
	 * sybase types that start can list, only logs a warning and leaves the table unchecked.
	 */
	private void checkTable(String name, Class<?> beanClass, List<String> existedTableList,List<Record> initialRecords) throws SQLException{
		String dbType = getDBType();
		if(dbType.equals("mysql")){
			checkTableForMySQL(name, beanClass, existedTableList, initialRecords);
		}else if(dbType.equals("oracle")){
			checkTableForOracle(name, beanClass, existedTableList, initialRecords);
		}else{
			logger.warn("不支持的数据类型:"+dbType);
		}
	}
	
	
	
	/**
	 * Derives the wanted schema from beanClass and reconciles it with MySQL. Only fields whose
	 * MappingInfo shares the category of the first mapped field take part, and the table is the
	 * one named by the first such field. The existed list is searched exactly, so the mapped table
	 * name must be upper case like the names start collects.
	 */
	private void checkTableForMySQL(String name, Class<?> beanClass, List<String> existedTableList,List<Record> initialRecords) throws SQLException{
		if(logger.isDebugEnabled())
			logger.debug("检查数据表:"+name);
		final Field[] fields = beanClass.getDeclaredFields();
		String table = null;
		String category = null;
		Map<String,String> columnSegmentMap = new LinkedHashMap<String,String>();	//存放列描述信息，属性名为大写
		Map<String,String> fieldColumnMap = new HashMap<String,String>();	//存放属性名对列名的映射关系
		List<String> keyList = new ArrayList<String>();
		for (Field f : fields) {
			final MappingInfo m = MappingInfo.getMappingInfo(f);
			if(m == null)	//当前属性没有映射信息，忽略
				continue;
			// Recorded before the category filter, so initial records may name fields of any
			// mapped category; only the first column of each mapping is used.
			fieldColumnMap.put(f.getName(), m.getColumns()[0]);
			
			if(category == null)
				category = m.getCategory();
			if(!category.equals(m.getCategory()))	//当前属性与需要检查的属性分类不匹配，忽略
				continue;
			if(table == null){
				table = m.getTable();
				// Appends the table to the label used in log messages, e.g. "order" becomes
				// "order(T_ORDER)".
				name += '(' + table + ')';
			}
			final StringBuffer sb = new StringBuffer(m.getColumns()[0]);
			if(f.getType() == String.class)
				sb.append(" VARCHAR(255)");
			else if(f.getType() == int.class)
				sb.append(" INT(11)");
			else{
				// Any field type other than String or int ends the whole check before any SQL
				// runs, so the table is neither created nor altered.
				logger.warn("不支持的持久化类型，bean:"+beanClass.getName()+f.getType());
				return;
			}
			// Key columns keep the declared field order, which is the order used in every PRIMARY
			// KEY clause.
			if(m.isPrimaryKey())
				keyList.add(m.getColumns()[0]);
			if(m.isRequisite() || m.isPrimaryKey())
				sb.append(" NOT NULL");
			columnSegmentMap.put(m.getColumns()[0], sb.toString());
		}
		
		if(existedTableList.contains(table)){	//存在需要检查的表
			if(logger.isDebugEnabled())
				logger.debug(name+"已经存在");
			boolean primaryKeyNeedChange = false;
			boolean primaryKeyExisted = false;
			IPersistence p = PersistenceAdapterFactory.getPersistence();
			// desc returns one row per column with field, type, null and key values; the column
			// name is upper-cased so it can match the keys of columnSegmentMap.
			List<Record> colDescList = p.sqlForList("desc "+table);
			for (Record colDesc : colDescList) {
				final String field = ((String)colDesc.get("field")).toUpperCase();
				final String type = (String)colDesc.get("type");
				final String nullable = (String)colDesc.get("null");
				final boolean currentKey = "PRI".equals(colDesc.get("key"));
				if(currentKey)
					primaryKeyExisted = true;
				//判断字段是否需要修改
				final String preparedDesc = columnSegmentMap.remove(field);
				final boolean preparedKey = keyList.contains(field);
				// Removing each matched column leaves in columnSegmentMap only the columns the
				// table lacks, which the next loop adds.
				if(preparedDesc == null){	//数据库中存在未绑定的字段
					logger.warn(name+"存在未绑定的列'"+field+"'，请联系数据库管理员确认整理!!!");
					if(currentKey)
						primaryKeyNeedChange = true;
					continue;
				}
				// Rebuilds the definition in the same form as the prepared one so plain string
				// equality decides; e.g. an int key reported as type int(11) with null NO gives
				// "ID INT(11) NOT NULL", equal to the prepared text, so no MODIFY is issued.
				final StringBuffer sb = new StringBuffer(field);
				sb.append(' ').append(type.toUpperCase());
				if("NO".equals(nullable))
					sb.append(" NOT NULL");
				final String currentDesc = sb.toString();
				if(!currentDesc.equals(preparedDesc)){	//当前描述与准备的描述不同，需要修改
					final StringBuffer sqlBuffer = new StringBuffer("ALTER TABLE ");
					sqlBuffer.append(table).append(" MODIFY ").append(preparedDesc);
					p.sql(sqlBuffer.toString());
					logger.info(name+"成功修改列("+currentDesc+")为("+preparedDesc+")");
				}
				// A column that is a key in the table but not in the mapping, or the reverse,
				// forces the key to be rebuilt.
				if(currentKey != preparedKey)
					primaryKeyNeedChange = true;
			}
			
			//添加新的字段
			for (Map.Entry<String,String> entry : columnSegmentMap.entrySet()) {
				final StringBuffer sqlBuffer = new StringBuffer("ALTER TABLE ");
				sqlBuffer.append(table).append(" ADD ").append(entry.getValue());
				p.sql(sqlBuffer.toString());
				logger.info(name+"成功添加列'"+entry.getKey());
				if(keyList.contains(entry.getKey()))
					primaryKeyNeedChange = true;
			}
			
			// Runs after all MODIFY and ADD statements so every column in keyList exists before
			// ADD PRIMARY KEY; the old key is dropped first only when desc showed one.
			if(primaryKeyNeedChange){	//主键发生变化，删除和重建
				if(primaryKeyExisted){
					final StringBuffer sqlBuffer = new StringBuffer("ALTER TABLE ");
					sqlBuffer.append(table).append(" DROP PRIMARY KEY");
					p.sql(sqlBuffer.toString());
				}
				final StringBuffer sqlBuffer = new StringBuffer("ALTER TABLE ");
				sqlBuffer.append(table).append(" ADD PRIMARY KEY(");
				for (String key : keyList) 
					sqlBuffer.append(key).append(',');
				// Cuts the trailing comma, e.g. keys ID and CODE give "ADD PRIMARY KEY(ID,CODE)".
				sqlBuffer.setLength(sqlBuffer.length() - 1);
				sqlBuffer.append(')');
				p.sql(sqlBuffer.toString());
				logger.info(name+"成功修改主键为"+keyList.toString().replace('[', '(').replace(']', ')'));
			}
			return;
		}
		// Each segment is followed by a comma and the key clause ends with "),", so the single cut
		// below removes the last comma; e.g. segments "ID INT(11) NOT NULL" and "NAME
		// VARCHAR(255)" with key ID give "CREATE TABLE T(ID INT(11) NOT NULL,NAME
		// VARCHAR(255),primary key (ID))".
		StringBuffer sqlBuffer = new StringBuffer("CREATE TABLE ");
		sqlBuffer.append(table).append('(');
		for (String seg : columnSegmentMap.values()) 
			sqlBuffer.append(seg).append(',');
		if(!keyList.isEmpty()){
			sqlBuffer.append("primary key (");
			for (String key : keyList) 
				sqlBuffer.append(key).append(',');
			sqlBuffer.setLength(sqlBuffer.length() - 1);
			sqlBuffer.append("),");
		}
		sqlBuffer.setLength(sqlBuffer.length() - 1);
		sqlBuffer.append(")");
		IPersistence p = PersistenceAdapterFactory.getPersistence();
		p.sql(sqlBuffer.toString());
		logger.info(name+"成功创建");
		// Initial records are inserted only here, right after the table is created, never into a
		// table that already existed. Their properties are bean field names translated to column
		// names; a record with any unknown property is logged and skipped as a whole, and the
		// others are still inserted.
		if(initialRecords != null){
			for (Record r : initialRecords) {
				final Record realRec = new Record(table);
				boolean complete = true;	//记录的所有属性均可映射时才插入
				for (String prop : r.getColumnList()) {
					if(!fieldColumnMap.containsKey(prop)){
						logger.warn(name+"无法添加初始记录，不存在属性"+prop+"，记录："+r);
						complete = false;
						break;
					}
					realRec.set(fieldColumnMap.get(prop), r.get(prop));
				}
				if(complete)
					p.insert(realRec);
			}
			if(!initialRecords.isEmpty())
				logger.info(name+"成功添加初始记录");
		}
	}
	
	/**
	 * Oracle counterpart of checkTableForMySQL with the same field scan and key handling, but with
	 * VARCHAR2(255) and NUMBER(20) columns, metadata read from user_tab_columns and
	 * user_constraints, and a changed column replaced instead of modified.
	 */
	private void checkTableForOracle(String name, Class<?> beanClass, List<String> existedTableList,List<Record> initialRecords) throws SQLException{
		if(logger.isDebugEnabled())
			logger.debug("检查数据表:"+name);
		final Field[] fields = beanClass.getDeclaredFields();
		String table = null;
		String category = null;
		Map<String,String> columnSegmentMap = new LinkedHashMap<String,String>();	//存放列描述信息，属性名为大写
		Map<String,String> fieldColumnMap = new HashMap<String,String>();	//存放属性名对列名的映射关系
		List<String> keyList = new ArrayList<String>();
		for (Field f : fields) {
			final MappingInfo m = MappingInfo.getMappingInfo(f);
			if(m == null)	//当前属性没有映射信息，忽略
				continue;
			fieldColumnMap.put(f.getName(), m.getColumns()[0]);
			
			if(category == null)
				category = m.getCategory();
			if(!category.equals(m.getCategory()))	//当前属性与需要检查的属性分类不匹配，忽略
				continue;
			if(table == null){
				table = m.getTable();
				name += '(' + table + ')';
			}
			final StringBuffer sb = new StringBuffer(m.getColumns()[0]);
			if(f.getType() == String.class)
				sb.append(" VARCHAR2(255)");
			else if(f.getType() == int.class)
				sb.append(" NUMBER(20)");
			else{
				logger.warn("不支持的持久化类型，bean:"+beanClass.getName()+f.getType());
				return;
			}
			if(m.isPrimaryKey())
				keyList.add(m.getColumns()[0]);
			if(m.isRequisite() || m.isPrimaryKey())
				sb.append(" NOT NULL");
			columnSegmentMap.put(m.getColumns()[0], sb.toString());
		}
		
		if(existedTableList.contains(table)){	//存在需要检查的表
			if(logger.isDebugEnabled())
				logger.debug(name+"已经存在");
			boolean primaryKeyNeedChange = false;
			boolean primaryKeyExisted = false;
			IPersistence persistence = PersistenceAdapterFactory.getPersistence();
			
			// The table name is placed inside the quoted literal and compared exactly, so it must
			// match the name as the Oracle dictionary stores it.
			String sql =  "select user_tab_columns.column_name,user_tab_columns.data_type,user_tab_columns.data_length,user_tab_columns.data_precision,user_tab_columns.nullable from user_tab_columns where table_name = '"
				+ table + "'";
			List<Record> colDescList = persistence.sqlForList(sql);
			for (Record colDesc : colDescList) {
				final String columnName = (String)colDesc.get("column_name");
				final String dataType = (String)colDesc.get("data_type");
				final String nullable = (String)colDesc.get("nullable");
				
				//判断是否是主键
				sql = "select constraint_type from user_constraints where constraint_type = 'P' and constraint_name in (select constraint_name from user_cons_columns where column_name = '"
					+ columnName + "' and table_name = '" + table + "')";
				// True only when the constraint query returns at least one row and the first row's
				// constraint_type is P; an empty result gives an empty string and so false.
				boolean currentKey = "P".equals(persistence.sqlForList(sql).size() == 0?"":persistence.sqlForList(sql).get(0).get("constraint_type"));
				
				
				if(currentKey)
					primaryKeyExisted = true;	//主键已存在
				
				//判断字段是否需要修改
				final String preparedDesc = columnSegmentMap.remove(columnName);
				// Column names are looked up as the dictionary returns them, without upper-casing,
				// so mapped column names must match that form.
				final boolean preparedKey = keyList.contains(columnName);
				if(preparedDesc == null){	//数据库中存在未绑定的字段
					logger.warn(name+"存在未绑定的列'"+columnName+"'，请联系数据库管理员确认整理!!!");
					if(currentKey)
						primaryKeyNeedChange = true;
					continue;
				}
				// Builds the current definition with the size in brackets, taken from
				// data_precision for NUMBER and data_length otherwise, e.g. VARCHAR2 with length
				// 255 and nullable N gives "NAME VARCHAR2(255) NOT NULL".
				final StringBuffer sb = new StringBuffer(columnName);
				sb.append(' ').append(dataType.toUpperCase());
				if("NUMBER".equalsIgnoreCase(dataType))
					sb.append('(').append(String.valueOf(colDesc.get("data_precision"))).append(')');
				else
					sb.append('(').append(String.valueOf(colDesc.get("data_length"))).append(')');
				if("N".equals(nullable))
					sb.append(" NOT NULL");
				final String currentDesc = sb.toString();
				if(!currentDesc.equals(preparedDesc)){	//当前描述与准备的描述不同，删除后重新添加该列
					StringBuffer sqlBuffer = new StringBuffer("ALTER TABLE ");
					sqlBuffer.append(table).append(" MODIFY ").append(preparedDesc);
					
					// The column is dropped and added again with the prepared definition, so any
					// values it held are gone and it moves to the end of the table.
					sqlBuffer = new StringBuffer("ALTER TABLE ");
					sqlBuffer.append(table).append(" DROP COLUMN ").append(columnName);
					persistence.sql(sqlBuffer.toString());
					sqlBuffer = new StringBuffer("ALTER TABLE ");
					sqlBuffer.append(table).append(" ADD ").append(preparedDesc);
					persistence.sql(sqlBuffer.toString());
					logger.info(name+"成功修改列("+currentDesc+")为("+preparedDesc+")");
				}
				if(currentKey != preparedKey)
					primaryKeyNeedChange = true;
			}
			
			//添加新的字段
			StringBuffer sqlBuffer;
			for (Map.Entry<String,String> entry : columnSegmentMap.entrySet()) {
				sqlBuffer = new StringBuffer("ALTER TABLE ");
				sqlBuffer.append(table).append(" ADD ").append(entry.getValue());
				persistence.sql(sqlBuffer.toString());
				logger.info(name+"成功添加列'"+entry.getKey());
				if(keyList.contains(entry.getKey()))
					primaryKeyNeedChange = true;
			}
			
			//判断主键
			if(primaryKeyNeedChange){	//主键发生变化，删除和重建
				// Same key rebuild as for MySQL: drop the existing key if one was found, then add
				// one over keyList.
				if(primaryKeyExisted){
					sqlBuffer = new StringBuffer("ALTER TABLE ");
					sqlBuffer.append(table).append(" DROP PRIMARY KEY");
					persistence.sql(sqlBuffer.toString());
				}
				sqlBuffer = new StringBuffer("ALTER TABLE ");
				sqlBuffer.append(table).append(" ADD PRIMARY KEY(");
				for (String key : keyList) 
					sqlBuffer.append(key).append(',');
				sqlBuffer.setLength(sqlBuffer.length() - 1);
				sqlBuffer.append(')');
				persistence.sql(sqlBuffer.toString());
				logger.info(name+"成功修改主键为"+keyList.toString().replace('[', '(').replace(']', ')'));
			}
			return;
		}
		// Same CREATE TABLE assembly and initial-record insertion as the MySQL routine, with
		// Oracle column types.
		StringBuffer sqlBuffer = new StringBuffer("CREATE TABLE ");
		sqlBuffer.append(table).append('(');
		for (String seg : columnSegmentMap.values()) 
			sqlBuffer.append(seg).append(',');
		if(!keyList.isEmpty()){
			sqlBuffer.append("primary key (");
			for (String key : keyList) 
				sqlBuffer.append(key).append(',');
			sqlBuffer.setLength(sqlBuffer.length() - 1);
			sqlBuffer.append("),");
		}
		sqlBuffer.setLength(sqlBuffer.length() - 1);
		sqlBuffer.append(")");
		IPersistence p = PersistenceAdapterFactory.getPersistence();
		logger.debug("sql:"+sqlBuffer.toString());
		p.sql(sqlBuffer.toString());
		logger.info(name+"成功创建");
		if(initialRecords != null){
			for (Record r : initialRecords) {
				final Record realRec = new Record(table);
				boolean complete = true;	//记录的所有属性均可映射时才插入
				for (String prop : r.getColumnList()) {
					if(!fieldColumnMap.containsKey(prop)){
						logger.warn(name+"无法添加初始记录，不存在属性"+prop+"，记录："+r);
						complete = false;
						break;
					}
					realRec.set(fieldColumnMap.get(prop), r.get(prop));
				}
				if(complete)
					p.insert(realRec);
			}
			if(!initialRecords.isEmpty())
				logger.info(name+"成功添加初始记录");
		}
	}
	
	/**
	 * Runs the whole schema check once at startup and always reports OK status; problems are only
	 * logged.
	 */
	public IStatus start(IProgressMonitor monitor) {
		logger.info("持久化服务开始启动...");
		// With the EnabledDB preference false (it defaults to true), start returns at once and the
		// persistence service is not registered.
		boolean enabledDB = Platform.getPreferencesService().getBoolean("cn.com.drabevia.ab.trade.ext.persistence", "EnabledDB", true, null);
		if(!enabledDB)
			return Status.OK_STATUS;
		long t0 = System.currentTimeMillis();
		// Registration happens before the table checks, so the service stays registered even if
		// listing the tables fails.
		ServiceRegistry.getInstance().registerService(IPersistence.class, PersistenceAdapterFactory.getPersistence());
		IPersistence p = PersistenceAdapterFactory.getPersistence();
		
		List<String> existedTableList = new ArrayList<String>();
		
		//获取现有的表列表
		try {
			// The first value of each row is taken as a table name and upper-cased; an unknown
			// type throws SQLException, which the catch turns into a warning and an early return
			// that skips every table check.
			String sql = null;
			String dbType = getDBType();
			if("mysql".equalsIgnoreCase(dbType)){
				sql = "show tables";
			}else if("oracle".equalsIgnoreCase(dbType)){
				sql = "select table_name from user_tables";
			}else if("db2".equals(dbType)){
				sql = "select name from sysibm.systables where type='T'";
			}else if ("sybase".equals(dbType))
			{
				sql = "sp_help";
			}
			else{
				throw new SQLException("不支持的数据库类型"+dbType);
			}
			List<Record> list = p.sqlForList(sql);
			for (Record r : list) 
				existedTableList.add(((String)r.getValueList().get(0)).toUpperCase());
		} catch (SQLException e) {
			logger.warn("无法列出数据库表名",e);
			return Status.OK_STATUS; 
		}
		IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint(EXTPOINT_CHECKTABLE);
		for (IExtension ext : point.getExtensions()) {
			for(IConfigurationElement element:ext.getConfigurationElements()){
				// Each configuration element yields a label, a bean class and initial records
				// built from initialRecord children whose property children give name/value pairs;
				// the records get an empty table name because checkTable copies their values into
				// new records for the mapped table.
				List<Record> initialRecords = new ArrayList<Record>();
				for (IConfigurationElement recordElement : element.getChildren("initialRecord")) {
					Record r = new Record("");
					for (IConfigurationElement propElement : recordElement.getChildren("property")) {
						r.set(propElement.getAttribute("name"), propElement.getAttribute("value"));
					}
					initialRecords.add(r);
				}
				String name = element.getAttribute("name");
				try {
					// The bean is instantiated only to get its class; an exception for one element
					// is logged and the next element is still checked.
					Object bean = element.createExecutableExtension("beanClass");
					checkTable(name, bean.getClass(), existedTableList, initialRecords);
				} catch (Exception e) {
					logger.error("检查数据表失败，表格："+name+"beanClass:"+element.getAttribute("beanClass"), e);
				}
			}
		}
		IAppService appService = ServiceUtil.getService(IAppService.class);
		// Class names registered with the application service under the same id are checked too,
		// labelled by their simple class name and without initial records.
		List<String> tableClassList = appService.getItems(EXTPOINT_CHECKTABLE);
		for (String talbeClass : tableClassList) {
			int lastDotIndex = talbeClass.lastIndexOf('.');
			String name = talbeClass.substring(lastDotIndex+1);
			
			try {
				final Class<?> beanClass = ResourcePlugin.getDefault().loadClass(talbeClass);
				checkTable(name, beanClass, existedTableList, null);
			} catch (Exception e) {
				logger.error("检查数据表失败，表格："+name+"beanClass:"+talbeClass, e);
			}
		}
		logger.info("持久化服务启动完毕,用时"+(System.currentTimeMillis() - t0)+"ms.");
		return Status.OK_STATUS;
	}

	/**
	 * Does nothing and returns OK status.
	 */
	public IStatus stop(IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

}
