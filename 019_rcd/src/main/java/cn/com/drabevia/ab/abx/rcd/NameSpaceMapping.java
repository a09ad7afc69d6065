package cn.com.drabevia.ab.abx.rcd;

import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.SessionData;
import cn.com.drabevia.ab.a5.runtime.packagejson.NameSpaceBean;
import cn.com.drabevia.ab.a5.runtime.resource.ResourceDocumentTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Copies values between a session model and a plain map, with keys translated by namespace
 * mappings of the form "modelPath:field" -> valueKey.
 */
public class NameSpaceMapping {

	/**
	 * 批量读取方式，可以通过多个命名空间，先配置的映射优先
	 * 注意：如果valueMap中不存在命名空间中配置的变量，则不会写入指定的模型列表
	 * 注意：如果模型列表（keyList）中不存在了命名空间中配置的变量，则不会写入指定的模型列表
	 * 
	 * @param valueMap 输入value Map 
	 * @param nameMappingList 命名空间映射关系
	 * @param modelPath 模型路径(需要模型已完成创建,只做拷贝)
	 * @param keyList 需要写入的模型数据的模型列表，如果为null，则不对此做过滤
	 * @throws IOException
	 */
	private void doReadMap(Map<String, Object> valueMap,List<Map<String, String>> nameMappingList,String modelPath,List<String> keyList) throws IOException {
		// The model at modelPath must already exist in the session ADM; otherwise the put below
		// throws NullPointerException.
		Map<String, Object> model = (Map<String, Object>) Context.getCurrent().get(SessionData.class)
				.getAdm().get(modelPath);
		
		// A concurrent map is needed because entries are added from a parallel stream.
		Map<String, String> mergedNameMapping = new ConcurrentHashMap<String, String>();
		for (Map<String, String> mapping : nameMappingList) {
			// Order across lists is kept by the outer loop, so an earlier mapping list wins
			// through putIfAbsent. Within one list keys are unique, so the parallel stream does
			// not change the result.
			mapping.entrySet().parallelStream().forEach(entry -> {
				// Only entries for this model are kept. Example: with modelPath "m", "m:name"
				// passes and "n:name" is dropped.
				if(entry.getKey().startsWith(modelPath + ":"))
					mergedNameMapping.putIfAbsent(entry.getKey(), entry.getValue());
			});
		}
		
		mergedNameMapping.forEach((fullKey, valueKey) -> {
			// Example: "m:name" gives key "name".
			String key = fullKey.substring(fullKey.indexOf(':') + 1);
			// Null values are skipped, so an existing model value is never cleared by a missing
			// input.
			if (valueMap.get(valueKey) != null && (keyList == null || keyList.contains(key))) {
				model.put(key, valueMap.get(valueKey));
			}
		});
	}

	/**
	 * 批量写入方式，可以通过多个命名空间，先配置的映射优先
	 * 注意：如果模型中不存在命名空间中配置的变量，则不会写入valueMap
	 * 注意：如果模型列表（keyList）中不存在了命名空间中配置的变量，则不会写入valueMap
	 * 
	 * @param valueMap 输出value Map 
	 * @param nameMappingList 命名空间映射关系
	 * @param modelPath 模型路径(需要模型已完成创建)
	 * @param keyList 需要读取的模型数据的模型列表，如果为null，则不对此做过滤
	 * @throws IOException
	 */
	private void doWriteMap(Map<String, Object> valueMap,List<Map<String, String>> nameMappingList,String modelPath,List<String> keyList) throws IOException {
		// The model must already exist at modelPath, or model.get below throws
		// NullPointerException.
		Map<String, Object> model = (Map<String, Object>) Context.getCurrent().get(SessionData.class)
				.getAdm().get(modelPath);
		
		// Built the same way as in doReadMap: first mapping list wins for a duplicated key.
		Map<String, String> mergedNameMapping = new ConcurrentHashMap<String, String>();
		for (Map<String, String> mapping : nameMappingList) {
			mapping.entrySet().parallelStream().forEach(entry -> {
				if(entry.getKey().startsWith(modelPath + ":"))
					mergedNameMapping.putIfAbsent(entry.getKey(), entry.getValue());
			});
		}
		
		mergedNameMapping.forEach((fullKey, valueKey) -> {
			String key = fullKey.substring(fullKey.indexOf(':') + 1);
			// Null model fields are not copied, so valueMap keeps any value it already has for
			// that key.
			if (model.get(key) != null && (keyList == null || keyList.contains(key))) {
				valueMap.put(valueKey, model.get(key));
			}
		});
	}

	/**
	 * Throws NullPointerException if the namespace document is not found.
	 */
	private Map<String, String> getNameSpaceMapping(String nameSpace) throws IOException {
		NameSpaceBean nameSpaceBean = Context.getCurrent()
				.get(ResourceDocumentTable.class).getDocument(nameSpace, NameSpaceBean.class);
		return nameSpaceBean.getMapping();
	}

	/**
	 * readMap-通过命名空间将传入的map的值赋值给同名的模型（数组）
	 * 
	 * @param valueMap 输入value Map 
	 * @param nameSpaceList 命名空间(重复配置的key以先配置的为准)
	 * @param modelPath 模型路径
	 * @throws IOException
	 */
	public void readMap(Map<String,Object> valueMap, List<String> nameSpaceList,String modelPath) throws IOException {
		// A null keyList means no filtering.
		readMap(valueMap, nameSpaceList, modelPath, null);
	}
	
	/**
	 * readMap-通过命名空间将传入的map的值赋值给同名的模型（数组）
	 * 注意：如果valueMap中不存在命名空间中配置的变量，则不会写入指定的模型列表
	 * 注意：如果模型列表（keyList）中不存在了命名空间中配置的变量，则不会写入指定的模型列表
	 * 
	 * @param valueMap 输入value Map 
	 * @param nameSpaceList 命名空间(重复配置的key以先配置的为准)
	 * @param modelPath 模型路径
	 * @param keyList 需要写入的模型数据的模型列表，如果为null，则不对此做过滤
	 * @throws IOException
	 */
	public void readMap(Map<String,Object> valueMap, List<String> nameSpaceList,String modelPath,List<String> keyList) throws IOException {
		List<Map<String, String>> mappingList = new ArrayList<Map<String, String>>();
		// A null nameSpaceList throws NullPointerException here, unlike the five-argument
		// overload, which accepts null.
		for(String nameSpace : nameSpaceList) {
			mappingList.add(getNameSpaceMapping(nameSpace));
		}
		doReadMap(valueMap, mappingList, modelPath, keyList);
	}
	
	/**
	 * readMap-通过命名空间将传入的map的值赋值给同名的模型（数组）
	 * 
	 * @param valueMap 输入value Map 
	 * @param nameSpace 命名空间
	 * @param modelPath 模型路径
	 * @throws IOException
	 */
	public void readMap(Map<String,Object> valueMap, String nameSpace,String modelPath) throws IOException {
		readMap(valueMap, nameSpace, modelPath, null, null);
	}
	
	/**
	 * readMap-通过命名空间将传入的map的值赋值给同名的模型（数组）
	 * 注意：如果valueMap中不存在命名空间中配置的变量，则不会写入指定的模型列表
	 * 注意：如果模型列表（keyList）中不存在了命名空间中配置的变量，则不会写入指定的模型列表
	 * 
	 * @param valueMap 输入value Map 
	 * @param nameSpace 命名空间
	 * @param modelPath 模型路径
	 * @param keyList 需要写入的模型数据的模型列表，如果为null，则不对此做过滤
	 * @throws IOException
	 */
	public void readMap(Map<String,Object> valueMap, String nameSpace,String modelPath,List<String> keyList) throws IOException {
		readMap(valueMap, nameSpace, modelPath, keyList, null);
	}
	
	/**
	 * readMap-通过命名空间将传入的map的值赋值给同名的模型（数组）
	 * 
	 * @param valueMap 输入value Map 
	 * @param nameSpace 命名空间
	 * @param modelPath 模型路径
	 * @param keyList 需要写入的模型数据的模型列表，如果为null，则不对此做过滤
	 * @param mapping 命名空间-行内定义
	 * @throws IOException
	 */
	public void readMap(Map<String,Object> valueMap, String nameSpace,String modelPath,List<String> keyList,Map<String,String> mapping) throws IOException {
		List<Map<String, String>> nameMappingList = new ArrayList<Map<String, String>>();
		// The inline mapping is added first, so it takes precedence over the namespace.
		if (mapping != null) {
			nameMappingList.add(mapping);
		}
		if (nameSpace != null) {
			nameMappingList.add(getNameSpaceMapping(nameSpace));
		}
		doReadMap(valueMap, nameMappingList, modelPath, keyList);
	}
	
	/**
	 * readMap-通过命名空间(命名空间列表与行内定义)
	 * 
	 * @param valueMap 输入value Map 
	 * @param nameSpaces 命名空间
	 * @param modelPath 模型路径
	 * @param keyList 需要写入的模型数据的模型列表，如果为null，则不对此做过滤
	 * @param mapping 行内定义的映射(优先于命名空间)
	 * @throws IOException
	 */
	public void readMap(Map<String,Object> valueMap, List<String> nameSpaces,String modelPath,List<String> keyList,Map<String,String> mapping) throws IOException {
		List<Map<String, String>> nameMappingList = new ArrayList<Map<String, String>>();
		// The inline mapping is added first, so it overrides every namespace; earlier namespaces
		// override later ones.
		if (mapping != null) {
			nameMappingList.add(mapping);
		}
		if(nameSpaces != null) {
			for(String nameSpace:nameSpaces) {
				nameMappingList.add(getNameSpaceMapping(nameSpace));
			}
		}
		doReadMap(valueMap, nameMappingList, modelPath, keyList);
	}
	
	/**
	 * writeMap-通过命名空间将模型的值赋值给传入的map的key-value（数组）
	 * 
	 * @param valueMap 输出value Map 
	 * @param nameSpaceList 命名空间(重复配置的key以先配置的为准)
	 * @param modelPath 模型路径
	 * @throws IOException
	 */
	public void writeMap(Map<String,Object> valueMap, List<String> nameSpaceList,String modelPath) throws IOException {
		writeMap(valueMap, nameSpaceList, modelPath, null);
	}
	
	/**
	 * writeMap-通过命名空间将模型的值赋值给传入的map的key-value（数组）
	 * 注意：如果模型中不存在命名空间中配置的变量，则不会写入valueMap
	 * 注意：如果模型列表（keyList）中不存在了命名空间中配置的变量，则不会写入valueMap
	 * 
	 * @param valueMap 输出value Map 
	 * @param nameSpaceList 命名空间(重复配置的key以先配置的为准)
	 * @param modelPath 模型路径
	 * @param keyList 需要写入的模型列表的模型数据，如果为null，则不对此做过滤
	 * @throws IOException
	 */
	public void writeMap(Map<String,Object> valueMap, List<String> nameSpaceList,String modelPath,List<String> keyList) throws IOException {
		List<Map<String, String>> mappingList = new ArrayList<Map<String, String>>();
		// A null list throws NullPointerException here.
		for(String nameSpace : nameSpaceList) {
			mappingList.add(getNameSpaceMapping(nameSpace));
		}
		doWriteMap(valueMap, mappingList, modelPath, keyList);
	}
	
	/**
	 * writeMap-通过命名空间将模型的值赋值给传入的map的key-value
	 * 
	 * @param valueMap 输出value Map 
	 * @param nameSpace 命名空间
	 * @param modelPath 模型路径
	 * @throws IOException
	 */
	public void writeMap(Map<String,Object> valueMap, String nameSpace,String modelPath) throws IOException {
		writeMap(valueMap, nameSpace, modelPath, null, null);
	}
	
	/**
	 * writeMap-通过命名空间将模型的值赋值给传入的map的key-value
	 * 注意：如果模型中不存在命名空间中配置的变量，则不会写入valueMap
	 * 注意：如果模型列表（keyList）中不存在了命名空间中配置的变量，则不会写入valueMap
	 * 
	 * @param valueMap 输出value Map 
	 * @param nameSpace 命名空间
	 * @param modelPath 模型路径
	 * @param keyList 需要写入的模型列表的模型数据，如果为null，则不对此做过滤
	 * @throws IOException
	 */
	public void writeMap(Map<String,Object> valueMap, String nameSpace,String modelPath,List<String> keyList) throws IOException {
		writeMap(valueMap, nameSpace, modelPath, keyList, null);
	}
	
	/**
	 * writeMap-通过命名空间将模型的值赋值给传入的map的key-value
	 * 
	 * @param valueMap 输出value Map 
	 * @param nameSpace 命名空间
	 * @param modelPath 模型路径
	 * @param keyList 需要写入的模型列表的模型数据，如果为null，则不对此做过滤
	 * @param mapping 命名空间-行内定义
	 * @throws IOException
	 */
	public void writeMap(Map<String,Object> valueMap, String nameSpace,String modelPath,List<String> keyList,Map<String,String> mapping) throws IOException {
		List<Map<String, String>> nameMappingList = new ArrayList<Map<String, String>>();
		// The inline mapping goes first and so wins over the namespace.
		if (mapping != null) {
			nameMappingList.add(mapping);
		}
		if (nameSpace != null) {
			nameMappingList.add(getNameSpaceMapping(nameSpace));
		}
		doWriteMap(valueMap, nameMappingList, modelPath, keyList);
	}
	
	/**
	 * writeMap-通过命名空间将模型的值赋值给传入的map的key-value 
	 * 
	 * @param valueMap 输出value Map 
	 * @param nameSpaces 命名空间
	 * @param modelPath 模型路径
	 * @param keyList 需要写入的模型列表的模型数据，如果为null，则不对此做过滤
	 * @param mapping 行内定义的映射(优先于命名空间)
	 * @throws IOException
	 */
	public void writeMap(Map<String,Object> valueMap, List<String> nameSpaces,String modelPath,List<String> keyList,Map<String,String> mapping) throws IOException {
		List<Map<String, String>> nameMappingList = new ArrayList<Map<String, String>>();
		// The inline mapping has priority, followed by the namespaces in list order.
		if (mapping != null) {
			nameMappingList.add(mapping);
		}
		if (nameSpaces != null) {
			for (String nameSpace : nameSpaces) {
				nameMappingList.add(getNameSpaceMapping(nameSpace));
			}
		}
		doWriteMap(valueMap, nameMappingList, modelPath, keyList);
	}

}
