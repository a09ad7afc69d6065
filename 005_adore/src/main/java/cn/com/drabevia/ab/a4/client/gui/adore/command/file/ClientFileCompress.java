package cn.com.drabevia.ab.a4.client.gui.adore.command.file;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ClientFileCompress implements ICommandHandler {
	private static final String BASE_DIR = "";
	private static final String PATH = "/";
	private static final int BUFFER = 1024;

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		String operation = null;
		String srcPath = null;
		String destPath = null;
		try {
			operation = command.stringParameter("operation");
			srcPath = command.stringParameter("sourceFile");
			destPath = command.stringParameter("destinationFile");
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}

		if (null == srcPath || srcPath.length() == 0 ||
				null == destPath || destPath.length() == 0) {
			callback.handleException(new NullPointerException("文件路径为空"));
			return;
		}

		try {
			if ("zip".equals(operation)) {
				zip(srcPath, destPath);
			} else if ("unzip".equals(operation)) {
				unzip(srcPath, destPath);
			}
		} catch (Exception e) {
			callback.handleException(e);
			return;
		}

		CommandResult result = new CommandResult("success");
		callback.call(result);
	}


	private void zip(String srcPath, String destPath) throws Exception {
		File srcFile = new File(srcPath);
		File destFile = new File(destPath);
		CheckedOutputStream cos = new CheckedOutputStream(new FileOutputStream(destFile), new CRC32());
		ZipOutputStream zos = new ZipOutputStream(cos);
		try {
			compress(srcFile, zos, BASE_DIR);
		} finally {
			zos.flush();
			zos.close();
		}
	}

	private void compress(File srcFile, ZipOutputStream zos, String basePath) throws Exception {
		if (srcFile.isDirectory()) {
			File[] files = srcFile.listFiles();
			// 当压缩目录为空时
			if (files.length < 1) {
				ZipEntry entry = new ZipEntry(basePath + srcFile.getName() + PATH);
				zos.putNextEntry(entry);
				zos.closeEntry();
			}
			for (File file : files) {
				compress(file, zos, basePath + srcFile.getName() + PATH);
			}

		} else {
			// 当压缩单个文件时
			ZipEntry entry = new ZipEntry(basePath + srcFile.getName());
			zos.putNextEntry(entry);
			try (FileInputStream fis = new FileInputStream(srcFile);
					BufferedInputStream bis = new BufferedInputStream(fis);) {
				int count;
				byte data[] = new byte[BUFFER];
				while ((count = bis.read(data, 0, BUFFER)) != -1) {
					zos.write(data, 0, count);
				}
			}
			zos.closeEntry();
		}

	}

	private void unzip(String srcPath, String destPath) throws Exception {
		File srcFile = new File(srcPath);
		File destFile = new File(destPath);
		CheckedInputStream cis = new CheckedInputStream(new FileInputStream(srcFile), new CRC32());
		ZipInputStream zis = new ZipInputStream(cis);
		try {
			decompress(destFile, zis);
		} finally {
			zis.close();
		}

	}


	private void decompress(File destFile, ZipInputStream zis) throws Exception {
		ZipEntry entry = null;
		while ((entry = zis.getNextEntry()) != null) {
			String dir = destFile.getPath() + File.separator + entry.getName();
			File dirFile = new File(dir);
			// 条目不能解压到目标目录之外
			if (!dirFile.getCanonicalFile().toPath().startsWith(destFile.getCanonicalFile().toPath())) {
				throw new IOException("压缩包条目路径非法：" + entry.getName());
			}
			// 创建父目录
			checkFile(dirFile);
			if (entry.isDirectory()) {
				dirFile.mkdirs();
			} else {
				decompressFile(dirFile, zis);
			}
			zis.closeEntry();
		}
	}

	private void checkFile(File dirFile) {

		File parentFile = dirFile.getParentFile();
		if (!parentFile.exists()) {
			parentFile.mkdirs();
		}
	}

	private void decompressFile(File dirFile, ZipInputStream zis) throws Exception {
		try (FileOutputStream fos = new FileOutputStream(dirFile);
				BufferedOutputStream bos = new BufferedOutputStream(fos);) {
			byte data[] = new byte[BUFFER];
			int count;
			while ((count = zis.read(data, 0, BUFFER)) != -1) {
				bos.write(data, 0, count);
			}
		}
	}

}
