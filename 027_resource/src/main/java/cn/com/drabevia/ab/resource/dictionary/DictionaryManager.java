/*
 * Keeps one shared dictionary built from a dictionary.jar in each project that has a project class
 * loader in the resource plugin. update compares each jar's file stamp with the stamp recorded at
 * the last load. On any change it rebuilds everything: each .abd entry becomes a DictionaryItem
 * keyed by its path without the extension, and each project gets a class loader over its jar. The
 * lookup methods strip one leading slash from the key and read these maps, so they find nothing
 * until update has run. Every public method except getInstance is synchronized on the single
 * instance, and each returns early while the preference turns the dictionary off.
 */
package cn.com.drabevia.ab.resource.dictionary;

import cn.com.drabevia.ab.resource.ProjectClassLoader;
import cn.com.drabevia.ab.resource.ResourcePlugin;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;

public class DictionaryManager {
	private static final String DICTIONARY_FILENAME = "dictionary.jar";

	/**
	 * Created eagerly; the private constructor leaves this as the only instance.
	 */
	private static DictionaryManager instance = new DictionaryManager();
	
	private final static Log logger = LogFactory.getLog(DictionaryManager.class);
	
	/**	
	 * 数据字典的管理器
	 * @return DictionaryManager
	 */
	public static DictionaryManager getInstance() {
		return instance;
	}

	/**
	 * 数据字典 string-->DictionaryItem
	 */
	private Map dictionary=new Hashtable();
	
	/**
	 * Maps each project to a URLClassLoader over its jar; loadItemClass finds it through the
	 * project of the matched item.
	 */
	private Map dictionaryClassLoaders=new HashMap();	
	/**
	 * Maps each project to its jar's file stamp at the last rebuild; update compares against
	 * these.
	 */
	private Map dictionaryStamps=new HashMap();

	/**
	 * 数据字典的管理器
	 */
	private DictionaryManager() {
	}


	/**
	 * 判断Dictionary中有这个key的实体，是否有这个方法名的数据
	 * @param dictionaryKey String  dictionary的key
	 * @param method String   方法名
	 * @return boolean 判断能否在Dictionaty的该key的实体中找到该方法名
	 */
	synchronized public boolean containsMethod(String dictionaryKey,String method){
		//未启用数据字典
		if(!isUseDisctionary()) return false;
		
		dictionaryKey=refineDictionaryKey(dictionaryKey);

		DictionaryItem e=(DictionaryItem)dictionary.get(dictionaryKey);
		if(e==null) return false;

		return e.containsMethod(method);
	}



	/**
	 * 从数据字典上得到属性值
	 * @param dictionaryKey String  dictionary的key
	 * @param propertyKey String   属性key
	 * @return Object 属性值
	 */
	synchronized public Object getProperty(String dictionaryKey,String propertyKey){
		//未启用数据字典
		if(!isUseDisctionary()) return null;
		dictionaryKey=refineDictionaryKey(dictionaryKey);

		DictionaryItem e=(DictionaryItem)dictionary.get(dictionaryKey);
		if(e==null) return null;
		return e.getProperty(propertyKey);
	}	
	
	/**
	 * 加载该key对应的项的类 
	 * @param dictionaryKey String
	 * @return Class
	 */
	public synchronized Class loadItemClass(String dictionaryKey){
		//未启用数据字典
		if(!isUseDisctionary()) return null;
		dictionaryKey=refineDictionaryKey(dictionaryKey);

		DictionaryItem e=(DictionaryItem)dictionary.get(dictionaryKey);
		if(e==null) return null;
		IProject project=e.getProject();
		ClassLoader classloader=(ClassLoader)dictionaryClassLoaders.get(project);
		// No loader exists when the jar location could not be turned into a URL, and then no class
		// is returned.
		if(classloader==null) return null;
		try {
			// For example, "/a/b/Form" is refined to "a/b/Form" and loads a.b.Form. "//x/Y" keeps
			// one slash, becomes ".x.Y", and loses the leading dot next.
			String className=dictionaryKey.replace('/','.');
			if(className.charAt(0)=='.')  className=className.substring(1);
			return classloader.loadClass(className);
		} catch (ClassNotFoundException e1) {
			return null;
		}
	}
	
	
	/**
	 * 对键值的处理
	 * @param key
	 * @return String
	 */
	private String refineDictionaryKey(String key){
		// Removes at most one leading slash. A null or empty key comes back unchanged, and a null
		// key then makes the Hashtable lookup throw NullPointerException.
		if(key==null||key.length()<=0) return key;
		if(key.charAt(0)=='/') return key.substring(1);
		return key;	
	}
	
	
	/**
	 * 更新数据字典
	 * @return false 没有更新
	 */
	synchronized public boolean update() {
		//未启用数据字典
		if(!isUseDisctionary()) return false;
		
		
		boolean existFile=false;
		ProjectClassLoader[] projectClassLoaders=ResourcePlugin.getDefault().getDefaultProjectClassLoaders();//得到projectClassLoader的数组
		//检查是否存在dictionary.jar文件，并且跟以前的文件是否相同
		boolean isUpdate=false;
		// Works on a copy so that matched projects can be removed. Anything left at the end had a
		// recorded stamp that was never matched, and it forces a rebuild.
		Map stamps=new HashMap(dictionaryStamps);//复制一份已有的时间戳
		for(int i=0;i<projectClassLoaders.length;i++){
			IProject project=projectClassLoaders[i].getProject();//通过ProjectClassLoader得到IProject
			IFile dictionaryFile=null;
			try {
				// Any failure while locating the file counts as the file being absent.
				dictionaryFile = ResourcePlugin.getDefault().getResourceFile("/"+project.getName()+"/"+DICTIONARY_FILENAME);
				existFile=dictionaryFile.exists();
			} catch (Throwable e) {
				existFile=false;
			}

			if(!existFile){
				// A missing jar matters only if it was loaded before.
				if(stamps.containsKey(project)){
					isUpdate=true;
					break;
				}
			}else{
				String stamp=ResourcePlugin.getDefault().getFileStamp(dictionaryFile);
				// On a first load nothing is recorded, so remove returns null and any non-null
				// stamp triggers a rebuild. A null stamp skips the remove, so a recorded entry
				// stays in the copy and forces a rebuild below.
				if(stamp!=null&&!stamp.equals(stamps.remove(project))){
					isUpdate=true;
					break;
				}
			}
		}
		if(!stamps.isEmpty()){
			isUpdate=true;
		}

		//不需要更新
		if(!isUpdate) return isUpdate;

		//开始更新
		dictionary.clear();
		// All three maps are cleared together so that items, loaders and stamps always describe
		// the same set of jars.
		dictionaryStamps.clear();
		dictionaryClassLoaders.clear();
		// Runs backwards so that index 0 is loaded last. When two jars hold the same entry name,
		// the earlier loader's item overwrites the other one.
		for(int i=projectClassLoaders.length-1;i>=0;i--){
			IProject project=projectClassLoaders[i].getProject();
			IFile dictionaryFile;
			
			try {
				dictionaryFile = ResourcePlugin.getDefault().getResourceFile("/"+project.getName()+"/"+DICTIONARY_FILENAME);
				if(!dictionaryFile.exists()) continue;
			} catch (FileNotFoundException e1) {
				continue;
			}

			// The stamp is recorded before reading, so a jar that fails to parse is not reread
			// until its stamp changes.
			dictionaryStamps.put(project,ResourcePlugin.getDefault().getFileStamp(dictionaryFile));
			try {			
				// The project's class loader is the parent, so class lookups try it first and then
				// the jar. If the URL is malformed, this project gets no loader.
				URLClassLoader loader=new URLClassLoader(new URL[]{dictionaryFile.getLocationURI().toURL()},projectClassLoaders[i]);
				dictionaryClassLoaders.put(project, loader);
			} catch (MalformedURLException e) {}

			//读入文件
			ZipFile dictionaryZipFile=null;
			try {
				//打开zip文件
				dictionaryZipFile=new ZipFile(dictionaryFile.getLocation().toFile());

				Enumeration em=dictionaryZipFile.entries();//得到zip里面所有的条目的集合
				while(em.hasMoreElements()){
					ZipEntry ze=(ZipEntry)em.nextElement();//访问zip中其中的一条
					if(ze.isDirectory()) continue;
					String name=ze.getName();
					if(!name.endsWith(".abd")) continue;
					// Drops the four characters of ".abd", so "a/b/Form.abd" is stored under
					// "a/b/Form".
					name=name.substring(0,name.length()-4);
					InputStream is=dictionaryZipFile.getInputStream(ze);//打开dictionary.jar（zip）中的abd文件的流
					DictionaryItem item=new DictionaryItem(project,is);
					dictionary.put(name, item);
				}//所有的dictionary.jar（zip）的成员已经读完
			}catch(Exception e){
				// A failure stops only this jar. Items already read from it stay, and the other
				// projects still load.
				logger.error("读取数据字典文件错误",e);
			}finally{
				if(dictionaryZipFile!=null){
					try {dictionaryZipFile.close();}  catch (IOException e) {}
				}
			}//读取zip文件的try
		}//所有的ProjectClassLoader的循环

		// Always true here, because the no-change case returned earlier.
		return isUpdate;
	}	
	
	/**
	 * 是否使用数据字典
	 * @return boolean
	 */
	private boolean isUseDisctionary(){
		// Reads the isUseDictionary preference through the Eclipse preferences service. Null
		// contexts use the service's default scope order, and an unset value counts as true.
		return Platform.getPreferencesService().getBoolean("cn.com.drabevia.ab.resource", "isUseDictionary", true, null);	
	}
}
