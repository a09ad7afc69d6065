/*
 * Zips a file or directory tree into one archive, or extracts an archive into a directory, as
 * chosen by the operation argument. call validates the two paths and dispatches. zip opens the
 * output streams and hands them to compress, which walks the tree recursively and writes one entry
 * per file and per empty directory. unzip opens the input streams and hands them to decompress,
 * which writes each entry under the destination after checking that its resolved path stays inside
 * it, creating missing parent directories through fileProber. Any exception ends at the callback's
 * exception handler, and success carries no output arguments.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.file;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Editor;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.logiclet.constants.StringConstants;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * @description：压缩/解压文件组件（zip格式）
 */
@Logiclet(caption = "服务端文件压缩", name = "ServerFileCompress", group = "文件操作类组件/服务端文件操作组件/服务端文件压缩", 
	level = Level.PLATFORM, inArgs = {
		@Parameter(caption = "操作类型", name = "operation", required = false, editor = Editor.COMBO,
				editorArgs="zip,unzip", description = "类型:String，可选'zip'(压缩)和'unzip'(解压)"),
		@Parameter(caption = "源文件全路径", name = "sourceFile", required = false, 
				description = "类型:String，需要压缩或解压的文件路径"),
		@Parameter(caption = "文件全路径", name = "destinationFile", required = false, 
				description = "类型:String，压缩或解压后文件的存放路径") 
	}, 
	outArgs = {},
	out = { @End(caption = "压缩或解压成功", name = End.EndType.SUCCESS) })
public class ServerFileCompress implements ILogiclet {

	// The prefix is empty, so top-level entry names start with the source's own name.
	private static final String BASE_DIR = "";
	// The zip format uses "/" in entry names on every platform, and a trailing one marks a
	// directory entry.
	private static final String PATH = "/";
	private static final int BUFFER = 1024;

	@Override
	public void call(Map<String, Object> inputParams, Callback<ProcessResult> callback) {
		String operation = null;
		String srcPath = null;
		String destPath = null;
		try {
			operation = (String) inputParams.get("operation");
			srcPath = (String) inputParams.get("sourceFile");
			destPath = (String) inputParams.get("destinationFile");
		} catch (ClassCastException e) {
			// 向外抛出参数错误
			callback.handleException(e);
			return;
		}
		// 检查文件路径是否为空
		if (StringConstants.isEmpty(srcPath) || StringConstants.isEmpty(destPath)) {
			callback.handleException(new NullPointerException("文件路径为空"));
			return;
		}
		try {
			// Any operation other than "zip" or "unzip" is an error.
			if ("zip".equals(operation)) {
				zip(srcPath, destPath);
			} else if ("unzip".equals(operation)) {
				unzip(srcPath, destPath);
			} else {
				callback.handleException(new IllegalArgumentException("操作类型不正确，压缩为zip，解压为unzip"));
				return;
			}
		} catch (Exception e) {
			callback.handleException(e);
			return;
		}
		// 无异常
		ProcessResult lr = new ProcessResult();
		lr.setEnd("success");
		callback.call(lr);
		return;
	}
	
	/**压缩处理方法*/
	private void zip(String srcPath, String destPath) throws Exception {
		File srcFile = new File(srcPath);
		File destFile = new File(destPath);
		try (CheckedOutputStream cos = 
				new CheckedOutputStream(new FileOutputStream(destFile), new CRC32());
				ZipOutputStream zos = new ZipOutputStream(cos);) {
			
			// 执行压缩方法
			compress(srcFile, zos, BASE_DIR);
		} catch(IOException e) {
			// IO failures are passed to the caller, so an incomplete archive is not reported as
			// success.
			throw e;
		} 
	}
	
	private void compress(File srcFile, ZipOutputStream zos, String basePath) 
			throws IOException {
		// 如果是文件夹，则使用递归，进行文件遍历、压缩
		if (srcFile.isDirectory()) {
			File[] files = srcFile.listFiles();
			// listFiles returns null on an I/O error, and in that case the directory is left out
			// without any error.
			if (files != null) {
				// An empty directory would otherwise leave no trace in the archive, so it gets its
				// own entry ending in "/".
				if(files.length < 1) {
					ZipEntry entry = new ZipEntry(basePath + srcFile.getName() + PATH);
					zos.putNextEntry(entry);
					zos.closeEntry();
				}
				for (File file : files) {
					// Example: zipping directory "a" that holds "b.txt" and an empty "c" yields
					// the entries "a/b.txt" and "a/c/".
					compress(file, zos, basePath + srcFile.getName() + PATH);
				}
			}
		} else {
			// 如果是单个文件，则直接压缩保存
			try (BufferedInputStream bis = 
					new BufferedInputStream(new FileInputStream(srcFile));) {
				// A plain file given as the source is stored under just its name, because the base
				// path starts empty.
				ZipEntry entry = new ZipEntry(basePath + srcFile.getName());
				zos.putNextEntry(entry);
				
				int count;
				byte data[] = new byte[BUFFER];
				
				// read returns -1 at end of file, and only the count bytes actually read are
				// written, so the last short chunk is not padded.
				while ((count = bis.read(data, 0, BUFFER)) != -1) {
					zos.write(data, 0, count);
				}
				zos.closeEntry();
			}
		}
	}

	/**解压处理方法*/
	private void unzip(String srcPath, String destPath) throws Exception {
		File srcFile = new File(srcPath);
		File destFile = new File(destPath);
		try (CheckedInputStream cis = 
				new CheckedInputStream(new FileInputStream(srcFile), new CRC32());
				ZipInputStream zis = new ZipInputStream(cis);) {
			
			// 执行解压方法
			decompress(destFile, zis);
		} catch (IOException e) {
			// As in zip, IO errors are rethrown, so a partial extraction is not reported as
			// success.
			throw e;
		}
	}
	
	private void decompress(File destFile, ZipInputStream zis) throws IOException {
		ZipEntry entry = null;
		// 依次遍历输入流中的entry
		while ((entry = zis.getNextEntry()) != null) {
			// 获取每一entry的路径名
			String dir = destFile.getPath() + File.separator + entry.getName();
			// 为保证所有压缩文件夹全部解压得到,需递归创建文件夹
			File dirFile = new File(dir);
			// 防止entry名称中的"../"使文件写到目标目录之外
			if (!dirFile.toPath().toAbsolutePath().normalize()
					.startsWith(destFile.toPath().toAbsolutePath().normalize())) {
				// Path.startsWith compares whole name elements, so a sibling such as "out2" does
				// not pass for the destination "out".
				throw new IOException("压缩包条目路径非法：" + entry.getName());
			}
			// Parents must exist before a FileOutputStream can create the file, including for
			// archives that list no directory entries.
			fileProber(dirFile);
			if (entry.isDirectory()) {
				dirFile.mkdirs();
			} else {
				// (挨个)将读取的目标输出entry流
				try (BufferedOutputStream bos = 
						new BufferedOutputStream(new FileOutputStream(dirFile));) {
					int count;
					byte data[] = new byte[BUFFER];
					// On a ZipInputStream, read returns -1 at the end of the current entry rather
					// than the archive, so this loop copies exactly one entry.
					while ((count = zis.read(data, 0, BUFFER)) != -1) {
						bos.write(data, 0, count);
					}
				}
			}
			zis.closeEntry();
		}
	}
	
	private void fileProber(File dirFile){
		File parentFile = dirFile.getParentFile();
		// The recursion creates ancestors from the top down; a path with no parent ends it.
		if(parentFile != null && !parentFile.exists()){
			fileProber(parentFile);
			// mkdir runs after the recursive call, so ancestors are created from the top down and
			// each call only needs to make one level.
			parentFile.mkdir();
		}
	}
}
