/*
 * Takes one chunk per multipart request and builds chunked uploads on disk. call gets the request
 * from the current Context and parses it with Commons FileUpload. It reads upload metadata from
 * the JSON form field named data, then handles the part named file. That part is either stored
 * whole by saveFile, or stored as a numbered chunk by saveTempFile; once the chunk numbers cover
 * the total size, mergeTemFile joins the chunks. Each path built from client values passes through
 * checkWithin before use. The true end means the complete file is on disk and its path is in path;
 * false means only a chunk was stored.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.file;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import log.cn.com.agree.ab.a5.runtime.FlowLog;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Logiclet(caption = "断点续传文件上传组件", group = "文件操作类组件/服务端文件操作组件/断点续传文件上传组件", name = "UploadFileForBreakPoint", level = Level.PLATFORM,
  inArgs = {@Parameter(caption = "文件上传目标根目录", name = "destDirPath", required = false, description = "类型:String,文件上传目标根目录")},
  outArgs = {@Parameter(caption = "文件上传路径(文件合并成功时，才有值)", name = "path", required = true, description = "类型:String,文件上传路径(文件合并成功时，才有值)"),
      @Parameter(caption = "返回信息", name = "msg", required = true, description = "类型:String,返回信息"),
      @Parameter(caption = "form-data的表单条目", name = "jsonObj", required = true, description = "类型:String,form-data的表单条目")},
  out = {@End(name = End.EndType.TRUE, caption = "文件上传成功"), @End(name = End.EndType.FALSE, caption = "临时文件上传成功")})
public class UploadFileForBreakPoint implements ILogiclet {
    private static final Log logger= LogFactory.getLog(UploadFileForBreakPoint.class);
    private static final String DESTIANTION_DIR = "destDirPath";
    // Parts up to 3 MiB stay in memory while the request is parsed; larger parts are buffered as
    // files in the temp repository set below.
    private static final int MEMORY_THRESHOLD = 3 * 1024 * 1024;
    // A single part over 40 MiB, or a whole request over 50 MiB, makes parseRequest throw, and the
    // outer catch passes that to the callback.
    private static final int MAX_FILE_SIZE = 40 * 1024 * 1024;
    private static final int MAX_REQUEST_SIZE = 50 * 1024 * 1024;

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        try {
            logger.debug("UploadFile 开始");
            // The request comes from the thread's current Context, not from inArgMap. Outside an
            // HTTP call it is null, and the final else branch reports that.
            final HttpServletRequest req = Context.getCurrent().get(HttpServletRequest.class);
            if (req != null) {
                if (!ServletFileUpload.isMultipartContent(req)) {
                    callback.handleException(new Exception("Error: 表单必须包含 enctype=multipart/form-data"));
                    return;
                }
                String destDir = (String) inArgMap.get(DESTIANTION_DIR);
                if (CommonUtils.isEmpty(destDir)) {
                    IllegalArgumentException exception = new IllegalArgumentException("UploadFileForBreakPoint需要传入文件上传目标根目录!");
                    logger.error("UploadFileForBreakPoint需要传入文件上传目标根目录!", exception);
                    callback.handleException(exception);
                    return;
                }

                // 构造一个文件上传处理对象
                File tmpFile = new File(destDir,"temp");
                // destDir/temp is the repository for parts above MEMORY_THRESHOLD, and it is
                // created before parsing so the factory has a place to write them.
                if(!tmpFile.exists()){
                	tmpFile.mkdirs();
                }
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                // Today's date in yyyyMMdd form is the default day folder; a non-empty time value
                // in the data field replaces it.
                String time = simpleDateFormat.format(new Date(System.currentTimeMillis()));
                DiskFileItemFactory factory = new DiskFileItemFactory();
                factory.setSizeThreshold(MEMORY_THRESHOLD);
                factory.setRepository(tmpFile);
                ServletFileUpload upload = new ServletFileUpload(factory);
                // 设置最大文件字节数
                upload.setFileSizeMax(MAX_FILE_SIZE);
                // 设置整个请求的最大值
                upload.setSizeMax(MAX_REQUEST_SIZE);
                //设置编码格式
                upload.setHeaderEncoding("UTF-8");

                // These stay empty strings until the data field is parsed, so the data part must
                // come before the file part. Otherwise Long.valueOf("") throws
                // NumberFormatException, which the outer catch reports.
                String blockSize = "";
                String totalSize = "";
                String blockCount = "";
                String fileName = "";
                String serial = "";
                String relativePath = "";

                String jsonObj = "";
                // 分析请求
                List<FileItem> formItems = upload.parseRequest(req);
                // The callback is called only inside the file branch, and each call is followed by
                // return, so one file part is handled per request. A request with no part named
                // file ends the loop without a callback call.
                if (formItems != null && !formItems.isEmpty()) {
                    for (FileItem item : formItems) {
                        String fieldName = item.getFieldName();
                        /*
                         * 处理上传的文件
                         */
                        if (!item.isFormField()) {
                        	
                        	// File parts under any other field name are skipped.
                        	if(!"file".equals(fieldName)) continue;
                        	
                            // 去掉扩展名，作为存放片段的目录名
                            String directoryName = fileName.lastIndexOf('.') != -1?fileName.substring(0,fileName.lastIndexOf('.')):fileName;
                            
                            if(relativePath ==null || relativePath.equals("")) {
                            	relativePath = "default";
                            }
                            // 按相对路径和日期分文件夹存储
                            File uploadDir = new File(destDir,relativePath + File.separatorChar + time);
                            // The layout is
                            // destDir/relativePath/time/serial/name-without-extension. Each level
                            // is checked because relativePath, serial and fileName come from the
                            // client, so a value such as ../x is rejected with an IOException
                            // before any folder is created.
                            checkWithin(new File(destDir), uploadDir);
                            if (!uploadDir.exists()) {
                                uploadDir.mkdirs();
                            }
                            // 再按流水号和文件名分文件夹存储
                            File directory = new File(uploadDir, serial + File.separator +  directoryName);
                            checkWithin(uploadDir, directory);
                            FlowLog.info("文件片段开始上传，上传的完整路径为：" + directory.getAbsolutePath());
                            if (!directory.exists()) {
                                directory.mkdirs();
                            }
                            logger.debug("-----fileName:"+fileName);

                            // The direct save happens only when blockSize is strictly larger than
                            // totalSize. For example, blockSize 5242880 with totalSize 1000 saves
                            // at once, while equal sizes take the chunk path and merge right after
                            // chunk 1.
                            if(Long.valueOf(blockSize) > Long.valueOf(totalSize)){    //单文件，直接保存
                            	String realFilePath = saveFile(directory,fileName,item);
                            	ProcessResult lr = new ProcessResult();
                            	lr.put("msg", "{\"msg\":\"文件上传成功\"}");
                            	lr.put("jsonObj", jsonObj);
                            	lr.put("path", realFilePath);
                        	    lr.setEnd("true");
                        	    callback.call(lr);
                        	    return;
                            }else{
                            	//保存临时文件
                            	saveTempFile(directory, fileName, item, blockCount);
                            	// blockCount is used as the number of the chunk just stored. With
                            	// blockSize 2 MiB and totalSize 5 MiB, chunks 1 and 2 give 2 and 4
                            	// MiB and end false; chunk 3 gives 6 MiB, which is at least 5 MiB,
                            	// so the merge runs.
                            	if(Long.valueOf(blockCount)*Long.valueOf(blockSize) >= Long.valueOf(totalSize)){   //所有片段已经传完，寻找所有文件合并
                            		//调用文件合并
                                	String realFilePath = mergeTemFile(directory, fileName,Long.valueOf(totalSize));
                                	ProcessResult lr = new ProcessResult();
                                	lr.put("msg", "{\"msg\":\"文件上传成功\"}");
                                	lr.put("jsonObj", jsonObj);
                                	lr.put("path", realFilePath);
                            	    lr.setEnd("true");
                            	    callback.call(lr);
                            	    return;
                            	}else{
                            		ProcessResult lr = new ProcessResult();
                            		lr.put("msg", "{\"msg\":\"临时文件上传成功\"}");
                            		lr.put("jsonObj", jsonObj);
                            	    lr.setEnd("false");
                            	    callback.call(lr);
                            	    return;
                            	}
                            }
                            
                        } else {
                        	// Only the form field named data is read; other plain fields are
                        	// skipped.
                        	if(!item.isFormField() || !"data".equals(fieldName)) continue;
                        	
                        	String value = item.getString("utf-8");
                        	// The data field must be a JSON object. getString returns null for a
                        	// missing key, so a missing relativePath becomes default when the file
                        	// part is handled.
                        	JSONObject data = JSON.parseObject(value);
                        	blockSize = data.getString("blockSize");
                        	totalSize = data.getString("totalSize");
                        	blockCount = data.getString("blockCount");
                        	fileName = data.getString("fileName");
                        	serial = data.getString("serial");
                        	relativePath = data.getString("relativePath");
                        	String recTime = data.getString("time");
                        	if(!CommonUtils.isEmpty(recTime)) time = recTime;
                        	// jsonObj is the data object serialised again, and it is echoed in
                        	// every result under jsonObj.
                        	jsonObj = data.toJSONString();
                        }
                    }
                }
            }else{
                callback.handleException(new NullPointerException("HttpServletRequest不能为空"));
            }
        } catch (Exception e) {
        	// Any failure in parsing, path checks, I/O or number conversion is logged and passed
        	// to the callback instead of an end.
        	logger.error(e.getMessage(), e);
            callback.handleException(e);
        }
    }

	// Writes one chunk into directory, named as the part of fileName after its last backslash plus
	// .tmp and the chunk number; for example, C:\docs\a.txt with blockCount 3 becomes a.txt.tmp3.
	// The body is collected in memory and written to the file in one call after the loop.
	private void saveTempFile(File directory, String fileName, FileItem item,String blockCount) throws IOException {
		//去掉最后一个反斜杠之前的部分，加上.tmp和块序号作为临时文件名
    	String tempfileName = fileName.substring(fileName.lastIndexOf('\\') + 1)+".tmp"+blockCount;
    	final File storeFile = new File(directory, tempfileName);
    	checkWithin(directory, storeFile);
    	try(
    			InputStream in = item.getInputStream();
    			ByteArrayOutputStream baos = new ByteArrayOutputStream();
    			FileOutputStream fsStream = new FileOutputStream(storeFile);
			){
    		byte revData[] = new byte[1024];
    		int nRead = 0;
    		// 读到流末尾时，去掉最后的一到两个字节
    		while((nRead = in.read(revData)) != -1){
    			int remaining = in.available();
    			if(remaining == 1 && nRead >= 1){
    				baos.write(revData,0,nRead - 1);
    			}else if(remaining == 0 && nRead >= 2){
    				baos.write(revData,0,nRead - 2);
    			}else if(remaining == 0 && nRead == 1){
    				continue;
    			}else
    				baos.write(revData,0,nRead);
    		}
    		byte[] byteArray = baos.toByteArray();
    		// After the loop nRead is always -1, so this throws whenever no bytes are left after
    		// trimming, for example for a part of two bytes or fewer.
    		if(nRead < 0 && byteArray.length == 0) throw new IOException("没有接受到数据");
    		fsStream.write(byteArray);
    		fsStream.flush();
    	}
	}

	// Stores a single-request upload under its full fileName and creates any subfolders named
	// inside fileName. It returns the absolute path for the path output.
	private String saveFile(File directory,String fileName, FileItem item) throws Exception {
		final File storeFile = new File(directory, fileName);
		checkWithin(directory, storeFile);
		File parentFile = storeFile.getParentFile();
		if(!parentFile.exists()) parentFile.mkdirs();
		item.write(storeFile);
		return storeFile.getAbsolutePath();
	}

	// Joins every file in directory whose name starts with fileName into directory/fileName and
	// checks the result against totalSize. The chunks are deleted only after that check passes, so
	// on a size mismatch they remain and the IOException lists their names.
	private String mergeTemFile(File directory, final String fileName, long totalSize) throws FileNotFoundException, IOException {
		logger.debug("UploadFileForBreakPoint 临时文件开始合并");
		final File realFile = new File(directory, fileName);
		checkWithin(directory, realFile);
		// A merged file left by an earlier attempt would match the prefix filter below and be
		// copied into the new one, so it is removed first.
		if(realFile.exists()) realFile.delete();
		
		File[] tmpFiles = directory.listFiles(new FilenameFilter() {
	
					@Override
					public boolean accept(File dir, String name) {
						return name.startsWith(fileName);
					}
				});
		// Sorting by path length first puts numeric suffixes in numeric order, so a.txt.tmp2 comes
		// before a.txt.tmp10, which a plain string compare would reverse. Names of equal length
		// fall back to lexicographic order.
		Arrays.sort(tmpFiles, new Comparator<File>() {

			@Override
			public int compare(File o1, File o2) {
				String o1Path = o1.getAbsolutePath();
				String o2Path = o2.getAbsolutePath();
				if(o1Path.length() - o2Path.length() > 0)
					return 1;
				else if(o1Path.length() - o2Path.length() < 0)
					return -1;
				else
					return o1Path.compareTo(o2Path);
			}
		});
		
		try(FileOutputStream fStream = new FileOutputStream(realFile)){
			for(File file :tmpFiles){
				// Each chunk is read whole into memory, so peak memory follows the largest chunk,
				// not the whole file.
				byte[] bytes = Files.readAllBytes(file.toPath());
				fStream.write(bytes);
				fStream.flush();
			}
		}
		if(totalSize != realFile.length()) {
			StringBuilder sb = new StringBuilder();
			for(File file:tmpFiles){
				sb.append(file.getName());
				sb.append("，");
			}
			String msg = String.format("传输大小不正确，总大小应为：%s，合并后实际文件大小为：%s，合并的临时文件列表为：【%s】",totalSize,realFile.length(), sb.toString());
			FlowLog.info(msg);
			throw new IOException(msg);
		}
		for(File file:tmpFiles){
			file.delete();
		}
		return realFile.getAbsolutePath();
	}

	// Resolves both paths canonically, which removes . and .. segments. The target is accepted
	// only if it equals base or lies under base plus a separator; for example, base /data/up
	// rejects /data/upload because the prefix is /data/up/.
	private static void checkWithin(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
			throw new IOException("路径超出目录范围：" + target.getPath());
		}
	}
}
