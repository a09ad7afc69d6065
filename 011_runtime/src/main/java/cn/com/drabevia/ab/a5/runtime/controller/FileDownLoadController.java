/*
 * Sends a file from local disk as the response to a POST, either whole or, when isBreakpoint is
 * "true" and a usable Range header is present, as one byte range with status 206. Before any bytes
 * go out, the path must pass one of two checks. When download control is enabled and a path list
 * is configured, the path is matched against that list; otherwise the file must lie inside the
 * application directory. After that the file must exist. Both copy loops call the injected
 * RateLimitConfig before each write. The returned map carries the success code, even when a ranged
 * transfer stops on an IOException.
 */
package cn.com.drabevia.ab.a5.runtime.controller;

import cn.com.drabevia.ab.a5.runtime.config.ApplicationContextProvider;
import cn.com.drabevia.ab.a5.runtime.config.RateLimitConfig;
import cn.com.drabevia.ab.a5.runtime.controller.util.FileUtils;
import cn.com.drabevia.ab.a5.runtime.dynamic.mapping.AgreeDynamicMapping;
import cn.com.drabevia.ab.a5.runtime.exception.FileErrorCode;
import cn.com.drabevia.ab.a5.runtime.exception.RuntimeFileException;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 文件下载
 */
@RestController
public class FileDownLoadController {
    /**
     * 日志对象
     */
    private static final Log logger = LogFactory.getLog(FileDownLoadController.class);

    /**
     * 是否绝对路径
     */
    private static final String IS_ABSOLUTE_PATH = "isAbsolutePath";

    /**
     * 是否断点续传：范围请求
     */
    private static final String IS_BREAKPOINT = "isBreakpoint";

    /**
     * 限速配置类
     */
    @Autowired
    private RateLimitConfig rateLimitConfig;

    /**
     * 文件下载
     *
     * @param filePath 文件路径
     * @param request  HttpServletRequest
     * @param response HttpServletResponse
     */
    @AgreeDynamicMapping(mappingKey = "downloadFile", isCloudService = false)
    @RequestMapping(value = "downloadFile", method = RequestMethod.POST)
    public Map<String, Object> downLoad(@RequestParam("filePath") String filePath,
                                        HttpServletRequest request, HttpServletResponse response) {
        // 文件下载访问权限控制配置
        boolean enableControl = ApplicationContextProvider.getApplicationContext().getEnvironment().getProperty("agree.download.enableDownload", Boolean.class, false);
        // Comma-separated list of allowed files or directories. When it is null, the list check is
        // skipped even if control is enabled, and the application-directory rule below applies
        // instead.
        String downloadPath = ApplicationContextProvider.getApplicationContext().getEnvironment().getProperty("agree.download.downloadPath");

        // 判断是否可以下载该文件
        if (CommonUtils.isEmpty(filePath)) {
            // 创建文件异常对象
            RuntimeFileException exception = new RuntimeFileException(
                    FileErrorCode.DEST_DIR_IS_EMPTY, "下载文件路径不能为空!");
            // 打印错误日志
            logger.error(FileUtils.getErrorMsg(request, exception.getMessage()), exception);
            // 抛出异常信息
            throw exception;
        }
        // 如果开启访问权限控制
        if (enableControl && (downloadPath != null)) {
            // Entries are used exactly as split, without trimming. The comparison uses filePath as
            // received, before any isAbsolutePath resolution, so normalizePath resolves a relative
            // value against the process working directory.
            String[] downloadPaths = downloadPath.split(",");
            //是否可以下载文件
            boolean flag = false;
            for (int i = 0; i < downloadPaths.length; i++) {
                File f = new File(downloadPaths[i]);
                // An entry that is an existing directory allows everything beneath it. Any other
                // entry, whether a file or a path that does not exist, only allows that exact
                // path.
                if (f.isDirectory()) {
                    // Path.startsWith compares whole name elements, so an entry /data/out allows
                    // /data/out/a.txt but not /data/output/a.txt; ".." segments are removed before
                    // comparing.
                    if (normalizePath(filePath).startsWith(normalizePath(downloadPaths[i]))) {
                        flag = true;
                        break;
                    }
                } else {
                    // Exact match after normalization, so /data/./f.txt and /data/f.txt count as
                    // the same path.
                    if (normalizePath(filePath).equals(normalizePath(downloadPaths[i]))) {
                        flag = true;
                        break;
                    }
                }
            }
            // Reached when no entry matched, including when every entry is blank or the list is
            // empty after splitting.
            if (!flag) {
                // 创建文件异常对象
                RuntimeFileException exception = new RuntimeFileException(
                        FileErrorCode.PERMISSION_DENY, downloadPath + "文件无权限下载!");
                // 打印错误日志
                logger.error(FileUtils.getErrorMsg(request, exception.getMessage()), exception);
                // 抛出异常信息
                throw exception;
            }
        }

        // 获取参数：是否绝对路径
        String isAbsolutePathStr = request.getParameter(IS_ABSOLUTE_PATH);
        // 布尔类型
        boolean isAbsolutePath = !"false".equalsIgnoreCase(isAbsolutePathStr);

        /*
         * 非绝对路径需要根据当前的根目录拼成绝对路径
         */
        if (!isAbsolutePath) {
            // Only an isAbsolutePath value of "false" (any case) takes this branch; a missing
            // parameter counts as absolute. For example, logs/app.log becomes logs/app.log under
            // the directory returned by CommonUtils.getApplicationDirectory().
            filePath = new File(CommonUtils.getApplicationDirectory(), filePath).getAbsolutePath();
        }
        // 针对要下载的文件构造file实例
        File file = new File(filePath);
        // 未按配置控制访问权限时只能下载应用目录之内的文件
        if ((!enableControl || downloadPath == null) && !CommonUtils.isInApplicationDirectory(file)) {
            // 创建文件异常对象
            RuntimeFileException exception = new RuntimeFileException(
                    FileErrorCode.PERMISSION_DENY, filePath + "文件无权限下载!");
            // 打印错误日志
            logger.error(FileUtils.getErrorMsg(request, exception.getMessage()), exception);
            // 抛出异常信息
            throw exception;
        }

        /*
         * 校验文件是否存在
         * 若不存在则抛出自定义异常并返回提示信息
         */
        if (!file.exists()) {
            // 创建文件异常对象
            RuntimeFileException exception = new RuntimeFileException(
                    FileErrorCode.TARGET_FILE_NOT_EXIST, filePath + "文件不存在!");
            // 打印错误日志
            logger.error(FileUtils.getErrorMsg(request, exception.getMessage()), exception);
            // 抛出异常信息
            throw exception;
        }

        // 获取参数：是否断点续传
        String isBreakpointStr = request.getParameter(IS_BREAKPOINT);
        // 是否断点续传
        boolean isBreakpoint = "true".equalsIgnoreCase(isBreakpointStr);

        // 断点续传仅在带有合法Range请求头时生效，否则按普通方式下载
        if (isBreakpoint) {
            // When the header is absent or lacks "bytes=" or "-", this block writes nothing and
            // control falls through to the plain whole-file download below.
            String range = request.getHeader("Range");
            long start = 0;
            // The defaults cover the whole file, so a range string that yields no usable numbers
            // still sends the full content with status 206.
            long end = file.length() - 1;
            if (range != null && range.contains("bytes=") && range.contains("-")) {
                // 查找=号所在位置-bytes="="后的位置，从下标0开始计算
                int index = range.lastIndexOf("=") + 1;
                // 获取=号之后的范围内容
                range = range.substring(index).trim();
                // split drops trailing empty strings, so "100-" gives one element, "0-499" gives
                // two, and a multi-range value such as "0-1,5-9" gives three. The three-element
                // case matches no branch and keeps the defaults.
                String[] nodes = range.split("-");
                try {
                    if (nodes.length == 1) {
                        // 两种可能只有start,例如bytes=index 或者只有end,例如bytes=-index
                        // 以-结尾表明，这种情况只有start
                        if (range.endsWith("-")) {
                            // Open-ended form "100-": send from offset 100 to the last byte.
                            start = Integer.valueOf(nodes[0]);
                        } else if (range.startsWith("-")) {
                            end = Integer.valueOf(nodes[0]);
                        }
                    } else if (nodes.length == 2) {
                        // Both bounds given. For "0-499" on a 1234-byte file, start is 0, end is
                        // 499, and the header below reads "bytes 0-499/1234".
                        start = Integer.valueOf(nodes[0]);
                        end = Integer.valueOf(nodes[1]);
                    }
                } catch (NumberFormatException e) {
                    // Any bound that is not a parseable int resets to the whole file rather than
                    // rejecting the request.
                    start = 0;
                    end = file.length() - 1;
                }

                // Inclusive range length, so 0-499 gives 500 bytes.
                long length = end - start + 1;
                String fileType = request.getServletContext().getMimeType(file.getName());
                response.setHeader("Accept-Ranges", "bytes");
                // 范围请求响应状态码206
                response.setStatus(206);
                // 根据上面处理的结果设置响应头
                response.setHeader("Content-Disposition", "Attachment;filename=" + file.getName());
                response.setHeader("Content-Type", fileType);
                response.setHeader("Content-Length", String.valueOf(length));
                // Total size after the slash is always the full file length, not the range length.
                response.setHeader("Content-Range", "bytes " + start + "-" + end + "/" + file.length());
                int byteLen = 4096; // 字节数
                // 判断最后一次的大小，不够byteLen
                if (byteLen > length) {
                    // The buffer never exceeds the range, so a 100-byte range allocates 100 bytes
                    // instead of 4096.
                    byteLen = (int) length;
                }
                long transmitted = 0; // 传输的长度
                // 创建文件法输出流
                try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(response.getOutputStream());) {
                    //随机读取文件
                    try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");) {
                        // 读取缓冲区
                        byte[] bytes = new byte[byteLen];
                        // 每次读取的字节数
                        int byteLength = 0;
                        // Positions the reader at the first requested byte so the loop copies only
                        // the range.
                        randomAccessFile.seek(start);
                        // Math.min keeps the final read from going past end. The loop stops once
                        // length bytes are sent or the file ends first.
                        while (transmitted < length && (byteLength = randomAccessFile.read(bytes, 0, (int) Math.min(byteLen, length - transmitted))) != -1) {
                            // Passes the buffer size to the limiter before each chunk is written.
                            rateLimitConfig.rateLimit(byteLen);
                            bufferedOutputStream.write(bytes, 0, byteLength);
                            transmitted += byteLength;
                        }
                        bufferedOutputStream.flush();
                        // Commits the response after the buffered stream has pushed its bytes to
                        // the servlet output.
                        response.flushBuffer();
                    }
                    // 返回下载成功结果
                    String msg = String.format("%s文件下载成功!", file.getAbsolutePath());
                    return FileUtils.packResult(FileErrorCode.SUCCESS_CODE.getCode(), msg);
                } catch (IOException e) {
                    // 下载过程中断，打印日志
                    logger.error(FileUtils.getErrorMsg(request, e.getMessage()), e);
                    // transmitted holds only the bytes written before the failure, so the caller
                    // can see how far the transfer got.
                    String msg = String.format("%s文件下载中断，本次下载大小为%sbyte", file.getAbsolutePath(), transmitted);
                    return FileUtils.packResult(FileErrorCode.SUCCESS_CODE.getCode(), msg);
                }
            }
        }

        // 设置响应头，控制浏览器下载该文件
        response.setContentType("application/octet-stream");
        // 设置文件长度
        response.setHeader("Content-Length", String.valueOf(file.length()));
        // 设置下载文件名
        response.setHeader("Content-Disposition", "Attachment;filename=" + file.getName());
        // 创建文件法输入流
        try (FileInputStream in = new FileInputStream(file);
             // 创建缓冲区将输入流包装起来
             BufferedInputStream buf = new BufferedInputStream(in);
             // 创建文件输出流
             OutputStream out = response.getOutputStream()) {
            // 定义一个缓冲区
            byte[] buff = new byte[rateLimitConfig.getBufferSize()];
            // 读取文件的字节流
            int length = 0;
            // Buffer size comes from rateLimitConfig. Each chunk is throttled, written, then
            // flushed, so the client receives data as it is read instead of at the end.
            while ((length = buf.read(buff)) > 0) {
                rateLimitConfig.rateLimit();
                out.write(buff, 0, length);
                out.flush();
            }
            // Any exception in opening, reading or writing is wrapped as FILE_EXCEPTION and
            // rethrown, so this success result is reached only after a full copy.
            response.flushBuffer();
        } catch (Exception e) {
            // 创建文件异常对象
            RuntimeFileException exception = new RuntimeFileException(
                    FileErrorCode.FILE_EXCEPTION, "文件下载出现异常!", e);
            // 打印错误日志
            logger.error(FileUtils.getErrorMsg(request, exception.getMessage()), exception);
            // 抛出异常信息
            throw exception;
        }

        // 返回下载成功结果
        String msg = String.format(file.getClass().getName() + "文件%s下载成功!", file.getName());
        // The message begins with the runtime class name of file, java.io.File, followed by the
        // file name.
        return FileUtils.packResult(FileErrorCode.SUCCESS_CODE.getCode(), msg);
    }

    /**
     * 规范化路径
     *
     * @param path 路径
     * @return 规范化后的绝对路径
     */
    private static Path normalizePath(String path) {
        // Relative input resolves against the working directory; normalize removes "." and ".." by
        // text alone, without following symbolic links or touching the disk.
        return Paths.get(path).toAbsolutePath().normalize();
    }


}
