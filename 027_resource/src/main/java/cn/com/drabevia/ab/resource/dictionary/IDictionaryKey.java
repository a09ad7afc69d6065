package cn.com.drabevia.ab.resource.dictionary;

/**
 * Declares three public string constants; none of the dictionary classes here read them.
 */
public interface IDictionaryKey {
	//数据键值
	public final static String DICYIONARY_UPDATE_SERVER="dictionaryUpdateServer";
	
	public final static String DICTIONARY_UPDATE_CLIENT="dictionaryUpdateClient";
	
	public final static String UPDATE="update";
}
