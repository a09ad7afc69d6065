/*
 * Reads a value from a server-side resource file whose reader is chosen at run time from the
 * fileType argument. call checks the arguments, defaults the charset to GBK, and uses reflection
 * to invoke the public method named fileType plus "FileRead" with the file, charset and key; the
 * returned object goes out under "result". propertiesFileRead is the only such reader here: it
 * loads the file as properties and returns either all of them or one value. Missing arguments, a
 * missing file, an unknown type and any reader failure all go to the callback's exception handler.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.file;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Editor;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Logiclet(caption="读取服务端配置资源文件",
name="ReadServerResourceFile",group="文件操作类组件/服务端文件操作组件/读取服务端配置资源文件",
level=Level.PLATFORM,
inArgs={
		@Parameter(caption="文件类型",name="fileType",editor=Editor.COMBO,editorArgs="properties",required=false,description="类型:String，目前只有\"properties\""),
		@Parameter(caption="文件路径",name="filePath",required=false,description="类型:string，需要读取的客户端资源文件路径"),
		@Parameter(caption="编码类型",name="charset",editor=Editor.COMBO,editorArgs="UTF-8,GBK",required=false,description="类型:String，可选择\"UTF-8\",\"GBK\""),
		@Parameter(caption="待读取key",name="key",required=false,description="类型:String，对应于文件包含的key值")
		},

outArgs={@Parameter(caption="读取文件结果",name="result",required=false,description="类型:Object，读取文件key对应得值")},
out = { @End(caption = "执行成功", name = End.EndType.SUCCESS) }
)
public class ReadServerResourceFile implements ILogiclet{
	
	private static final Log logger = LogFactory.getLog(ReadServerResourceFile.class);
	
	//key标识，读取所有
	private static final String ALL = "_all";


	@Override
	public void call(Map<String, Object> inArgMap,
			Callback<ProcessResult> callback) {
		String fileType = null;
		String filePath= null;
		String charset= null;
		String key = null;
		try {
			// A non-String argument makes the cast throw ClassCastException, which is reported and
			// ends the call.
			fileType = (String) inArgMap.get("fileType");
			filePath = (String) inArgMap.get("filePath");
			charset = (String) inArgMap.get("charset");
			key = (String) inArgMap.get("key");
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}
		// Only fileType and filePath are required here; key may still be null and is passed on as
		// it is.
		if(fileType!=null && filePath!=null){
			
			if(charset==null){
				charset="GBK";
			}
			
			//获取文件
			File file = new File(filePath);
			if (!file.exists()) {
				callback.handleException(new FileNotFoundException("文件未找到"));
				return;
			}
			// For fileType "properties" this gives "propertiesFileRead"; any other value finds no
			// method and ends in NoSuchMethodException.
			String methodName = fileType+"FileRead";
			ReadServerResourceFile resRead = new ReadServerResourceFile();
			Object result = null;
			//反射调用对应读取方法
			try {
				// getMethod finds only public methods whose parameter types are exactly File,
				// String, String, so a reader must be declared that way to be reachable.
				Method method = resRead.getClass().getMethod(methodName, File.class, String.class,String.class);
				// An unknown type or a failing reader is logged here and reported to the callback.
				result = method.invoke(resRead, file, charset,key);
				
			} catch (NoSuchMethodException e) {
				logger.error(e.getMessage(), e);
				callback.handleException(e);
				return;
			}catch (Exception e){
				logger.error(e.getMessage(),e);
				callback.handleException(e);
				return;
			}

			//设置结果
			Map<String, Object> map = new HashMap<String, Object>();
			ProcessResult lr = new ProcessResult();
			map.put("result", result);
			lr.setOutArgMap(map);
			lr.setEnd("success");
			callback.call(lr);
		}else{
			callback.handleException(new NullPointerException("入参为空"));
		}
	}
	
	public Object propertiesFileRead(File file,String charset,String key){
		
		// 读取Properties文件
		Properties prop = new Properties();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			// A load failure is logged and passed on, so the caller reports it.
			prop.load(new InputStreamReader(fis,charset));
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			// The RuntimeException reaches call wrapped in an InvocationTargetException and is
			// caught by its general handler.
			throw new RuntimeException(e);
		}finally{
			if(fis!=null){
				try {
					fis.close();
				} catch (IOException e) {
					logger.error(e.getMessage(), e);
				}
			}
		}
		
  
		// key为_all时返回全部属性，否则返回key对应的值
		if(ALL.equals(key)){
			return prop;
		}
		// Calling get with a null key throws a NullPointerException, and the caller catches,
		// logs and reports it.
		return (String)prop.get(key);
	}

}
