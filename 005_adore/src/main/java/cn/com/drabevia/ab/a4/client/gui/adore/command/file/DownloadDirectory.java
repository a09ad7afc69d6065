package cn.com.drabevia.ab.a4.client.gui.adore.command.file;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.resource.ResourceClientUtil;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.ab.a5.runtime.utils.IOUtil;
import cn.com.drabevia.ab.a5.runtime.utils.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DownloadDirectory implements ICommandHandler{

	private static final Log logger = LogFactory.getLog(DownloadDirectory.class);
	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		String remoteDirPath = command.stringParameter("remoteDirPath");
		String localDirPath = command.stringParameter("localDirPath");
		
		if(remoteDirPath == null || remoteDirPath.trim().length() == 0 || localDirPath == null || localDirPath.trim().length() == 0){
			callback.handleException(new NullPointerException("remotePath或者localPath为空"));
			return;
		}
		
		File localFile = new File(localDirPath+".zip");
				
		String tempPath = remoteDirPath.trim().startsWith("/")? remoteDirPath : "/".concat(remoteDirPath);
		URL url = ResourceClientUtil.getURL(tempPath,"zipAndDownloadDirectory");
		if(!localFile.getParentFile().exists()){
			localFile.getParentFile().mkdirs();
		}
		InputStream inputStream = url.openStream();
		OutputStream outputStream = new FileOutputStream(localFile);
		IOUtil.copy(inputStream, outputStream);

		ZipUtil.unZip(localFile.getAbsolutePath(), localDirPath + tempPath.substring(tempPath.lastIndexOf(tempPath.contains("/") ? "/" : "\\")));
		if (!localFile.delete()) {
			logger.error(localFile.getName()+"文件删除失败。");
		}
		CommandResult result = new CommandResult("success");
		callback.call(result);
	}

	
}
