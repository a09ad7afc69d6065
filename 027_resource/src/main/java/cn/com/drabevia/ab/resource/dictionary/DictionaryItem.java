/*
 * Parses one dictionary entry from a GBK-encoded CSV stream into a feature name, method names and
 * typed properties, tied to its project. The first line gives the feature and then the methods.
 * Each later non-blank line with at least three fields gives a key, a type name and value text,
 * which ValueUtil converts. All parsing happens in the constructor, and the getters only read what
 * it stored.
 */
package cn.com.drabevia.ab.resource.dictionary;

import cn.com.drabevia.commons.csv.CsvUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;

public class DictionaryItem {

	/**
	 * 数据存放
	 */
	private Map data=new Hashtable();
	

	private String feature;
	private List methods=new ArrayList();
	
	private IProject project;
	
	/**
	 * 构造封装成一个实体
	 * @param project 所属工程
	 * @param is dictionary文件中的输入流
	 * @throws IOException  如果一个I/O异常发生
	 */
	public DictionaryItem(IProject project,InputStream is)  throws IOException{
		this.project=project;
		
		try {

			BufferedReader reader=new BufferedReader(new InputStreamReader(is,"GBK"));

			//读第一行
			String line=reader.readLine();

			String []split=CsvUtil.csvToStringArray(line);
			if(split==null||split.length<1) throw new IOException("0022 数据字典格式错误");

			this.feature=split[0].trim();
			for(int i=1;i<split.length;i++){
				methods.add(split[i].trim());
			}

			//读其余各行
			while((line=reader.readLine())!=null){
				line=line.trim();
				if(line.length()==0) continue;
				split=CsvUtil.csvToStringArray(line);
				// Lines with fewer than three fields are skipped silently, and a repeated key
				// keeps the value from its last line.
				if(split.length>2){
					String key=split[0].trim();
					Object value=ValueUtil.getValueObject(split[1].trim(),split[2].trim());

					//含逗号或点号且未加引号的picture值用双引号括起
					if("picture".equals(key)){
						String s=(String) value;
						// Only an unquoted value with a comma or dot after its first character is
						// quoted, so 0.00 becomes "0.00" while .5 stays unchanged. The cast needs
						// picture's type to yield a String.
						if(s.indexOf('"')<0&&(s.indexOf(',')>0||s.indexOf('.')>0)){
							value='"'+s+'"';
						}
					}
					this.data.put(key, value);
				}
			}

		} finally {
			// Closes the stream even when a format error or conversion failure escapes.
			is.close();
		}
	}

	/**
	 * 该数据字典条目有以该方法名为键值的数据
	 * @param method
	 * @return boolean
	 */
	public boolean containsMethod(String method){
		return methods.contains(method);
	}
	
	/**
	 * @return 返回 feature。
	 */
	public String getFeature() {
		return feature;
	}
	
	/**
	 * @param propertyKey 属性key
	 * @return Object 属性值
	 */
	public Object getProperty(String propertyKey){
		return data.get(propertyKey);
	}
	
	public IProject getProject() {
		return project;
	}
}
