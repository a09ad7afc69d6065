/*
 * Lists every non-directory file beneath the directory named by the fileName parameter, at any
 * depth, and sends their full paths to the callback under fileList. The path is checked first: it
 * must be non-empty, must exist and must be a directory, and each failed check goes to
 * handleException. The walk is done by the recursive getAllFiles, which appends into one list that
 * handleCommand creates and passes in.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.file;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * </p>遍历本地client文件目录</p>
 */

public class ListClientFile implements ICommandHandler {

	/*
	 * 
	 * @see
	 * cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler#handleCommand
	 * (cn.com.drabevia.ab.a5.runtime.trade.Command,
	 * cn.com.drabevia.ab.a5.runtime.realm.Callback)
	 */
	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback)
			throws Exception {
		// This list is the single accumulator filled by every level of the recursion, and it is
		// also the list that gets returned.
		List<String> fileNames = new ArrayList<>();// 保存文件名
		String relativePath = null;// 要列出的文件夹名称
		try {
			relativePath = command.stringParameter("fileName");
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}
		if (relativePath == null || relativePath.length() == 0) {
			callback.handleException(new NullPointerException("文件路径为空"));
			return;
		}
		File file = new File(relativePath);
		// 判断文件是否存在
		if (!file.exists()) {
			callback.handleException(new Exception("the file is not exists"
					+ file.getAbsolutePath()));
			return;
		}
		// 判断是否是目录
		else if (!file.isDirectory()) {
			callback.handleException(new Exception(
					"the file is not a directory" + file.getAbsolutePath()));
			return;
		} else {
			// Starts from the absolute path, so every collected entry is absolute as well.
			List<String> fileList = getAllFiles(file.getAbsolutePath(),
					fileNames, callback);
			CommandResult result = new CommandResult("success");
			result.addMore("fileList", fileList);
			callback.call(result);
		}
	}

	/**
	 * 
	 * <p>Title: getAllFiles</p> <p>Description: 列出文件夹下所有文件</p>
	 * 
	 * @param path
	 * @param fileNames
	 * @param callback
	 * @return
	 */
	private List<String> getAllFiles(String path, List<String> fileNames,
			Callback<CommandResult> callback) {
		// Depth-first walk that builds child paths as path plus the separator plus the name.
		// Directories add nothing themselves, so an empty directory contributes no entries. Each
		// non-directory is appended once, in the order file.list() returns names.
		File file = new File(path);
		List<String> filePath = null;
		if (!file.exists()) {
			callback.handleException(new Exception("the file is not exists"
					+ file.getAbsolutePath()));
		}

		if (file.isDirectory()) {
			// The returned value of each recursive call is ignored, because every call adds to the
			// same shared fileNames list.
			filePath = Arrays.asList(file.list());
			for (String str : filePath) {
				getAllFiles(path + File.separatorChar + str, fileNames, callback);
			}
			return fileNames;
		} else {
			// Example: for a/x.txt and a/b/y.txt, starting at /r/a collects /r/a/x.txt and
			// /r/a/b/y.txt.
			fileNames.add(path);
			return fileNames;
		}
	}
}
