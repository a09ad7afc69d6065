/*
 * Deletes and unzips files inside the workspace directory that CommonUtils.getWorkspaceDir
 * returns. Both endpoints first pass the caller's relative path through resolveWorkspaceFile,
 * which rejects any canonical path outside the workspace. Unzipping then extracts every entry into
 * the workspace root and checks each entry's canonical path the same way through checkEntryPath.
 * Replies are shaped by packResult as {"OutArgs":{"errorcode":..,"msg":..}} with FileErrorCode
 * codes. IOExceptions in delete and any exception in unzip become FILE_EXCEPTION replies.
 */
package cn.com.drabevia.ab.a5.runtime.controller;

import cn.com.drabevia.ab.a5.runtime.exception.FileErrorCode;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;
import cn.com.drabevia.ab.a5.runtime.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.lang.Nullable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 文件处理
 */
@RestController
public class FileController {
    private static final Log logger = LogFactory.getLog(FileController.class);
    /**
     * Size of the chunk used when copying each entry's bytes to disk.
     */
    private static final int BUFFER_SIZE = 8192;
    /**
     * Used to decode entry names when the charset argument is absent, blank or unsupported.
     */
    private static final Charset defaultCharset = Charset.forName("GBK");

    /**
     * 删除文件
     * @param filePath
     * @return
     */
    @RequestMapping("/deleteFile")
    public Map<String, Object> delete(String filePath) {
        Map<String, Object> result = null;
        try {
            // A path such as "../x.zip" resolves outside the workspace and throws IOException,
            // which is reported as FILE_EXCEPTION with that message.
            File srcFile = resolveWorkspaceFile(filePath);
            // The boolean from FileUtil decides between the success reply and the failure reply,
            // and both echo the caller's path as given.
            boolean del = FileUtil.deleteFile(srcFile.getAbsolutePath());
            if(del){
                String msg = String.format("Success to delete the file, fileName: %s", filePath);
                result = packResult(FileErrorCode.SUCCESS_CODE.getCode(), msg);
            }else{
                String msg = String.format("Fail to delete the file, fileName: %s", filePath);
                result = packResult(FileErrorCode.FILE_EXCEPTION.getCode(), msg);
            }
        } catch (IOException e) {
            result = packResult(FileErrorCode.FILE_EXCEPTION.getCode(),e.getMessage());
        }
        return result;
    }

    /**
     * 解压文件
     * @param filePath
     *      压缩文件名字 （test/111.zip）
     * @param charset
     *      目标压缩文件编码
     * @return
     */
    @RequestMapping("/unzipFile")
    public Map<String,Object> unzip(String filePath, @Nullable String charset){
        Map<String,Object> result = new HashMap<>();
        try {
            File srcFile = resolveWorkspaceFile(filePath);
            long start = System.currentTimeMillis();
            // Entries are extracted into the workspace root, not into the archive's own folder.
            // For "test/111.zip", an entry "a.txt" lands in workspace/a.txt, not in
            // workspace/test/a.txt.
            Map<String,Object> unzip = unzipFile(srcFile.getAbsolutePath(),
                    CommonUtils.getWorkspaceDir().getAbsolutePath(),
                    charset);
            logger.info(String.format("unzip cost %s ms", System.currentTimeMillis() - start));
            result.putAll(unzip);
        }catch (Exception e){
            logger.error(e.getMessage(), e);
            result = packResult(FileErrorCode.FILE_EXCEPTION.getCode(), e.getMessage());
        }
        logger.info(result);
        return result;
    }

    private Map<String, Object> unzipFile(String srcPath, String destPath, String charsetName) throws Exception {
        File srcFile = new File(srcPath);
        // The existence check runs first and then the ".zip" suffix check. The suffix check is
        // case-sensitive, so "A.ZIP" is rejected.
        if (!srcFile.exists()) {
            throw new RuntimeException(srcFile.getPath() + "所指文件不存在");
        }
        if(!srcFile.getName().endsWith(".zip")){
            throw new IllegalArgumentException(srcFile.getAbsolutePath() + "文件不是zip文件，不合法");
        }
        Charset charset;
        try {
            if (charsetName == null || charsetName.trim().isEmpty()) {
                charset = defaultCharset;
            } else {
                charset = Charset.forName(charsetName);
            }
        } catch (UnsupportedCharsetException ex) {
            charset = defaultCharset;
        }
        // The chosen charset decodes entry names, so a wrong charset garbles the names of the
        // extracted files.
        try (ZipFile zipFile = new ZipFile(srcFile, charset)) {
            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                if (entry.isDirectory()) {
                    String dirPath = destPath + "/" + entry.getName();
                    File dir = new File(dirPath);
                    // The check runs before mkdirs, so an entry such as "../out/" is rejected
                    // before any directory is created. The exception stops the whole extraction,
                    // and entries already written stay on disk.
                    checkEntryPath(destPath, dir);
                    dir.mkdirs();
                } else {
                    // 表示文件
                    File targetFile = new File(destPath + "/" + entry.getName());
                    checkEntryPath(destPath, targetFile);
                    // 父目录不存在时先创建
                    if (!targetFile.getParentFile().exists()) {
                        targetFile.getParentFile().mkdirs();
                    }
                    // 创建文件
                    targetFile.createNewFile();
                    try (InputStream is = zipFile.getInputStream(entry);) {
                        // 文件写出
                        try (FileOutputStream fos = new FileOutputStream(targetFile)) {
                            int len;
                            byte[] buf = new byte[BUFFER_SIZE];
                            while ((len = is.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                            }
                        }
                    } catch (IOException e) {
                        throw e;
                    }
                }
            }
            // Success is reported only after every entry has been written.
            return packResult(FileErrorCode.SUCCESS_CODE.getCode(), "Unzip file success");
        }
    }

    /**
     * 解析工作目录下的文件，确保其位于工作目录内
     */
    private File resolveWorkspaceFile(String filePath) throws IOException {
        File baseDir = CommonUtils.getWorkspaceDir();
        File target = new File(baseDir, filePath);
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // Equality allows the workspace itself. The separator suffix stops a sibling from passing:
        // with base /data/ws, "../ws2/a.zip" resolves to /data/ws2/a.zip, which starts with
        // "/data/ws" but not "/data/ws/", so it is rejected.
        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
            throw new IOException("文件路径不合法：" + filePath);
        }
        return target;
    }

    /**
     * 确保压缩条目解压后的路径位于目标目录内
     */
    private void checkEntryPath(String destPath, File target) throws IOException {
        // Canonical paths resolve "..", so an entry named "../../x" is compared by where it really
        // lands, using the same prefix rule as resolveWorkspaceFile.
        String destDir = new File(destPath).getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (!targetPath.equals(destDir) && !targetPath.startsWith(destDir + File.separator)) {
            throw new IllegalArgumentException("压缩条目路径不合法：" + target.getPath());
        }
    }

    /**
     * 填充response的返回body
     *
     * @param code 特殊错误码
     * @param message 错误信息
     * @return
     */
    private Map<String, Object> packResult(String code, String message) {
        // The code and message are nested one level down under "OutArgs" instead of sitting at the
        // top level.
        Map<String, Object> data = new HashMap<>();
        data.put("errorcode", code);
        data.put("msg", message);
        Map<String, Object> outArgs = new HashMap<>();
        outArgs.put("OutArgs", data);
        return outArgs;
    }
}
