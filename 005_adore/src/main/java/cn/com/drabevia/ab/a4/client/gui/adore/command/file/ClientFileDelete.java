package cn.com.drabevia.ab.a4.client.gui.adore.command.file;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.io.File;
import java.util.List;

public class ClientFileDelete implements ICommandHandler {
	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		Object input = command.getParameter("filePath");
		if (input == null) {
			callback.handleException(new NullPointerException("文件路径为空"));
			return;
		} else {
			boolean flag = true;
			if (input instanceof String) {
				String filePath = (String) input;
				File file = new File(filePath);
				if (file.exists()) {
					flag = delFile(file);
				}
			} else if (input instanceof List) {
				List<?> allFile = (List<?>) input;
				for (int i = 0; i < allFile.size(); i++) {
					String filePath = null;
					filePath = String.valueOf(allFile.get(i));
					if (filePath != null) {
						File file = new File(filePath);
						if (file.exists()) {
							boolean on = delFile(file);
							if (!on) {
								flag = on;
							}
						}
					}
				}
			} else {
				callback.handleException(new RuntimeException("入参不合法，入参形式应为String或List<String>"));
				return;
			}
			
			
			CommandResult result = null;
			if (flag) {
				result = new CommandResult("success");
			} else {
				result = new CommandResult("false");
			}
			callback.call(result);
		}
	}

	private boolean delFile(File file){ 
		
		if(file.isFile()){ 
            return file.delete(); 
		} 

		File[] files = file.listFiles(); 
		for (int i = 0; i < files.length; i++) { 
			File s = files[i]; 
	       	delFile(s); 
		}
		return file.delete(); 
	}
}
