package cn.com.drabevia.ab.a4.client.gui.adore.command.file;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class ClientFileReadLines implements ICommandHandler {

	@Override
	public void handleCommand(Command command, final Callback<CommandResult> callback) throws Exception {
		String filePath = null;
		int startLines = 0;
		int endLines = 0;
		try{
			filePath = command.stringParameter("filePath");
			startLines = (Integer)command.getParameter("startLines");
			endLines = (Integer)command.getParameter("endLines");
		}catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}
		
		if (filePath == null || filePath.length() == 0) {
			callback.handleException(new NullPointerException("文件路径为空"));
			return;
		}
		final File file = new File(filePath);
		if (!file.exists()) {
			callback.handleException(new Exception("the file is not exists" + file.getAbsolutePath()));
			return;
		}
		
		if (startLines < 0 || startLines > endLines) {
			callback.handleException(new RuntimeException("读取行数不合法,起始行小于0或起始行大于结束行。"));
			return;
		}
		
		final StringBuffer sb = new StringBuffer(); 
		try {
			try (FileInputStream fis = new FileInputStream(file);
			    InputStreamReader isr = new InputStreamReader(fis);
			    BufferedReader reader = new BufferedReader(isr);) {
				String line = "";
				int i = 0;
			    while ((line = reader.readLine()) != null ) {
			    	if ( ++i>= startLines && i <= endLines ) {
			    		sb.append(line+"\r\n");
			    	}
			    }
			}
		} catch (FileNotFoundException e) {
			callback.handleException(e);
			return;
		} catch (IOException e) {
			callback.handleException(e);
			return;
		}	    
		
		final CommandResult result = new CommandResult("success");
		result.addMore("readLineContent", sb.toString());

		callback.call(result);
	}
	
}
