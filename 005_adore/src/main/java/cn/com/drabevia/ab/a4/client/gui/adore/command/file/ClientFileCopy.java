package cn.com.drabevia.ab.a4.client.gui.adore.command.file;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ClientFileCopy implements ICommandHandler {

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		String sfilePath = null;
		String dfilePath = null;
		try {
			sfilePath = command.stringParameter("sourceFile");
			dfilePath = command.stringParameter("destinationFile");
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}
		
		if (null == sfilePath || sfilePath.length() == 0 ||
				null == dfilePath || dfilePath.length() == 0) {
			callback.handleException(new NullPointerException("文件路径为空"));
			return;
		}
		
		// 原始对象
		File sourceFile = new File(sfilePath);
		if(!sourceFile.exists()){
			callback.handleException(new Exception("source file is not exists"+
		sourceFile.getAbsolutePath()));
			return;
		}
		// 目标对象
		File destinationPath = new File(dfilePath);
		// 复制文件
		if (sourceFile.isFile()) {
			if (destinationPath.isDirectory() && !destinationPath.exists()) {
				destinationPath.mkdirs();
			}
			try{
				copyFile(sourceFile, destinationPath);
			} catch(IOException e){
				callback.handleException(e);
				return;
			}
		}
		// 复制文件夹
		if (sourceFile.isDirectory()) {
			if (destinationPath.isDirectory() && !destinationPath.exists()) {
				destinationPath.mkdirs();
			}
			try{
				copyDirectory(sourceFile, destinationPath);
			} catch(IOException e){
				callback.handleException(e);
				return;
			}
		}
		
		CommandResult result = new CommandResult("success");
		callback.call(result);
	}
	
	/**
	 * 复制文件
	 * @param srcFile 源文件
	 * @param desPath 目标路径
	 * @throws IOException
	 */
	private void copyFile(File srcFile,File desPath)throws IOException{
		if (desPath.isFile()) {
			throw new IOException("the destination dir is not exists."+desPath.getAbsolutePath()+"is not a dir");
		}
		if(!desPath.exists()){
			// 判断文件夹是否存在,不存在直接创建
			desPath.mkdirs();
		}
		try(InputStream is= new FileInputStream(srcFile);){
			try(OutputStream os = new FileOutputStream(desPath+"/"+srcFile.getName())){
				byte[] buff = new byte[4096];
				int length = 0;
				while((length = is.read(buff))>0){
					os.write(buff, 0, length);
				}
			}
		}
	}
	
	/**
	 * 复制文件夹
	 * @param srcDir 源文件夹路径
	 * @param desDir 目标文件夹路径
	 * @throws IOException
	 */
	private void copyDirectory(File srcDir,File desDir) throws IOException{
		if (desDir.isFile()) {
			return;
		}
		if(!desDir.exists()){
			desDir.mkdirs();
		}
		File[] files = srcDir.listFiles();
		for(int i=0;i<files.length;i++){
			File file = files[i];
			// copy文件
			if(file.isFile()){
				copyFile(file, desDir);
			}
			// 递归进行文件夹的copy
			if (file.isDirectory()) {
				copyDirectory(file, new File(desDir, file.getName()));
			}
		}
	}
}
