/*
 * Stores a multipart upload on disk, and hands resumable uploads to
 * AgreeRuntimeController.cloudService unchanged. The upload path reads destDir, isAbsolutePath and
 * override from the request and resolves a relative destDir against the application directory.
 * uploadAuthentication then checks the directory and the file extension, and the target path is
 * checked to stay inside destDir. Finally any existing file is handled, missing parent directories
 * are created, and the content is transferred. Every failure is logged with request details and
 * thrown as RuntimeFileException with its own FileErrorCode.
 */
package cn.com.drabevia.ab.a5.runtime.controller;

import cn.com.drabevia.ab.a5.runtime.config.ApplicationContextProvider;
import cn.com.drabevia.ab.a5.runtime.controller.util.FileUtils;
import cn.com.drabevia.ab.a5.runtime.dynamic.mapping.AgreeDynamicMapping;
import cn.com.drabevia.ab.a5.runtime.exception.FileErrorCode;
import cn.com.drabevia.ab.a5.runtime.exception.RuntimeFileException;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;

import java.io.File;
import java.io.IOException;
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
import org.springframework.web.multipart.MultipartFile;

/**
 * 文件上传
 */
@RestController
public class FileUploadController {
    /**
     * 日志对象
     */
    private static final Log logger = LogFactory.getLog(FileUploadController.class);

    /**
     * 目标存放目录
     */
    private static final String DESTINATION_DIR = "destDir";

    /**
     * 是否绝对路径
     */
    private static final String IS_ABSOLUTE_PATH = "isAbsolutePath";

    /**
     * Used only by breakPointUpload, which passes the whole request and response through to it.
     */
    @Autowired
    private AgreeRuntimeController agreeRuntimeController;

    /**
     * 文件上传
     *
     * @param file    上传文件
     * @param request HttpServletRequest
     * @return 上传结果
     */
    @AgreeDynamicMapping(mappingKey = "uploadFile", isCloudService = false)
    @RequestMapping(value = "uploadFile", method = RequestMethod.POST)
    public Map<String, Object> upload(@RequestParam("file") MultipartFile file,
                                      HttpServletRequest request) {

        // 判断文件是否为空
        if (file.isEmpty()) {
            // 创建文件异常对象
            RuntimeFileException exception = new RuntimeFileException(
                    FileErrorCode.MULTIPARTFILE_IS_EMPTY, "上传文件不能为空!");
            // Logged before throwing so the request details from FileUtils.getErrorMsg are
            // recorded even if the caller discards the exception.
            logger.error(FileUtils.getErrorMsg(request, exception.getMessage()), exception);
            // 抛出异常信息
            throw exception;
        }

        // 获取目标存放目录
        String destDir = request.getParameter(DESTINATION_DIR);

        // 获取参数：是否绝对路径
        String isAbsolutePathStr = request.getParameter(IS_ABSOLUTE_PATH);
        // 是否绝对路径
        boolean isAbsolutePath = !"false".equalsIgnoreCase(isAbsolutePathStr);

        // 获取参数：文件是否覆盖
        String isOverrideStr = request.getParameter("override");
        // 是否覆盖标志
        boolean isOverride = "true".equalsIgnoreCase(isOverrideStr);

        /*
         * 非绝对路径需要根据当前的根目录拼成绝对路径
         */
        if (!isAbsolutePath) {
            // Only an isAbsolutePath of "false" (any case) takes this branch. For example,
            // upload/in becomes upload/in under the directory returned by
            // CommonUtils.getApplicationDirectory().
            destDir = new File(CommonUtils.getApplicationDirectory(), destDir).getAbsolutePath();
        }

        // Logs the directory after any resolution, so the logged value is the one the checks below
        // use.
        logger.info("上传的文件路径为:" + destDir);
        // 目标存放目录为空时抛出自定义异常
        if (CommonUtils.isEmpty(destDir)) {
            // 创建文件异常对象
            RuntimeFileException exception = new RuntimeFileException(
                    FileErrorCode.DEST_DIR_IS_EMPTY, "文件上传目标位置不能为空!");
            // 打印错误日志
            logger.error(FileUtils.getErrorMsg(request, exception.getMessage()), exception);
            // 抛出异常信息
            throw exception;
        }

        // 文件上传前鉴权
        uploadAuthentication(file, request, destDir);

        // 获取文件MIME类型
        String contentType = file.getContentType();
        // 获取上传文件的原名
        String origFileName = file.getOriginalFilename();
        // 获取文件大小（Byte为单位）
        Long fileSize = file.getSize();

        // IllegalStateException and IOException from the transfer become FILE_EXCEPTION. The
        // RuntimeFileExceptions thrown inside are not caught here and propagate with their own
        // codes.
        try {
            // 目录以分隔符结尾
            if (!destDir.endsWith("/")) {
                // Makes plain concatenation produce a child path: /data/in plus a.txt gives
                // /data/in/a.txt rather than /data/ina.txt.
                destDir += File.separator;
            }
            // The name comes from the client. A name such as ../x.txt normalizes to a path outside
            // destDir and is refused by the check below.
            String target = destDir + origFileName;
            // 目标文件必须位于目标存放目录之内
            if (!isWithinDirectory(target, destDir)) {
                // 创建文件异常对象
                RuntimeFileException exception = new RuntimeFileException(
                        FileErrorCode.PERMISSION_DENY, origFileName + "无上传权限!");
                // 打印错误日志
                logger.error(FileUtils.getErrorMsg(request, exception.getMessage()), exception);
                // 抛出异常信息
                throw exception;
            }

            // 封装上传文件保存的目标对象
            File targetFile = new File(target);
            // 判断文件是否存在
            if (targetFile.exists()) {
                // Without override=true an existing file is kept and the upload is refused. With
                // it, the old file is deleted before the new one is written.
                if (!isOverride) {
                    // 创建文件异常对象
                    RuntimeFileException exception = new RuntimeFileException(
                            FileErrorCode.TARGET_FILE_EXIST, "要上传的文件["+origFileName+"]已经存在!");
                    // 打印警告日志
                    logger.warn(exception.getMessage());
                    // 抛出异常信息
                    throw exception;
                } else {
                    // 文件存在先删除
                    targetFile.delete();
                }
            }

            // 判断上传的目标目录是否存在
            if (!targetFile.getParentFile().exists()) {
                // 子目录不存在先创建目录
                targetFile.getParentFile().mkdirs();
            }
            // 上传文件
            file.transferTo(targetFile);
        } catch (IllegalStateException | IOException e) {
            // 创建文件异常对象
            RuntimeFileException exception = new RuntimeFileException(
                    FileErrorCode.FILE_EXCEPTION, "文件上传失败!", e);
            // 打印错误日志
            logger.error(FileUtils.getErrorMsg(request, exception.getMessage()), exception);
            // 抛出异常信息
            throw exception;
        }

        // 文件上传成功信息
        String msg = String.format(file.getClass().getName() + "方式文件上传成功！\n文件名:%s," +
                        "文件类型:%s,文件大小:%s Bytes", origFileName,
                contentType, fileSize);
        // 日志打印
        logger.info(FileUtils.getErrorMsg(request, msg));
        // Success result. The message also reports the MultipartFile implementation class, file
        // name, content type and size.
        return FileUtils.packResult(FileErrorCode.SUCCESS_CODE.getCode(), msg);
    }

    /**
     * 文件云服务断点续传上传接口
     *
     * @param request  HttpServletRequest
     * @param response HttpServletResponse
     * @return 断点上传结果
     */
    @AgreeDynamicMapping(mappingKey = "breakPointUpload", isCloudService = true)
    @RequestMapping(value = "breakPointUpload", method = RequestMethod.POST)
    public String breakPointUpload(HttpServletRequest request, HttpServletResponse response) {
        // The third argument is passed as null. The return value of cloudService is sent back
        // as-is.
        return agreeRuntimeController.cloudService(request, response, null);
    }


    /**
     * 文件上传前鉴权
     *
     * @param file    上传文件
     * @param request HttpServletRequest
     * @param targetDir 目标存放目录（相对路径已拼成绝对路径）
     */
    private void uploadAuthentication(MultipartFile file, HttpServletRequest request, String targetDir) {
        // 文件上传访问权限控制配置
        boolean enableControl = ApplicationContextProvider.getApplicationContext().getEnvironment().getProperty("agree.upload.enableUpload", Boolean.class, false);
        // Comma-separated list of allowed directories or exact paths, read fresh from the
        // environment on each call.
        String uploadPath = ApplicationContextProvider.getApplicationContext().getEnvironment().getProperty("agree.upload.uploadPath");
        // Comma-separated list of allowed extensions, without dots, compared case-insensitively.
        String uploadType = ApplicationContextProvider.getApplicationContext().getEnvironment().getProperty("agree.upload.uploadType");
        // Text after the last dot: report.PDF gives PDF. A name with no dot yields the whole name,
        // because lastIndexOf returns -1 and the substring starts at 0.
        String suffix = file.getOriginalFilename().substring(file.getOriginalFilename().lastIndexOf(".") + 1);
        // 获取目标存放目录
        String destDir = request.getParameter(DESTINATION_DIR);

        // 判断是否可以上传
        if (enableControl) {
            //校验路径权限
            boolean flag = false;
            // The list check uses the destDir request parameter as sent, not targetDir. A null
            // uploadPath leaves flag false, so every upload is refused while control is enabled.
            if (uploadPath != null) {
                String[] uploadPaths = uploadPath.split(",");
                for (int i = 0; i < uploadPaths.length; i++) {
                    File f = new File(uploadPaths[i]);
                    if (f.isDirectory()) {
                        // An existing directory entry allows any destDir at or beneath it,
                        // compared by whole path elements.
                        if (isWithinDirectory(destDir, uploadPaths[i])) {
                            flag = true;
                            break;
                        }
                    } else {
                        // A non-directory entry allows only a destDir equal to it after
                        // normalization.
                        if (normalizePath(destDir).equals(normalizePath(uploadPaths[i]))) {
                            flag = true;
                            break;
                        }
                    }
                }
            }
            //判断路径权限
            if (!flag) {
                // 创建文件异常对象
                RuntimeFileException exception = new RuntimeFileException(
                        FileErrorCode.PERMISSION_DENY, destDir + "无上传权限!");
                // 打印错误日志
                logger.error(FileUtils.getErrorMsg(request, exception.getMessage()), exception);
                // 抛出异常信息
                throw exception;
            }
            // 校验文件类型
            flag = false;
            // A null uploadType leaves flag false, so every file type is refused while control is
            // enabled. For example, the entry pdf allows a.PDF.
            if (uploadType != null) {
                String[] uploadTypes = uploadType.split(",");
                for (int i = 0; i < uploadTypes.length; i++) {
                    if (suffix.equalsIgnoreCase(uploadTypes[i])) {
                        flag = true;
                        break;
                    }
                }
            }
            if (!flag) {
                // 创建文件异常对象
                RuntimeFileException exception = new RuntimeFileException(
                        FileErrorCode.PERMISSION_DENY, file.getOriginalFilename() + "不支持的文件类型!");
                // 打印错误日志
                logger.error(FileUtils.getErrorMsg(request, exception.getMessage()), exception);
                // 抛出异常信息
                throw exception;
            }
        } else if (!CommonUtils.isInApplicationDirectory(new File(targetDir))) {
            // 未开启访问权限控制时只能上传到应用目录之内
            RuntimeFileException exception = new RuntimeFileException(
                    FileErrorCode.PERMISSION_DENY, destDir + "无上传权限!");
            // 打印错误日志
            logger.error(FileUtils.getErrorMsg(request, exception.getMessage()), exception);
            // 抛出异常信息
            throw exception;
        }
    }

    /**
     * 规范化路径
     *
     * @param path 路径
     * @return 规范化后的绝对路径
     */
    private static Path normalizePath(String path) {
        // Relative input resolves against the working directory; ".." and "." are removed by text
        // alone, without following links.
        return Paths.get(path).toAbsolutePath().normalize();
    }

    /**
     * 判断路径是否位于指定目录之内
     *
     * @param path 路径
     * @param base 目录
     * @return 是否位于目录之内
     */
    private static boolean isWithinDirectory(String path, String base) {
        return normalizePath(path).startsWith(normalizePath(base));
    }


}
