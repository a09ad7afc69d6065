/*
 * Keeps a "<name>.version" file beside each upload target to record the last version written
 * there. isOldVersion decides whether a target needs updating, and compareVersion applies it
 * across parallel lists, dropping entries already up to date. refreshVersion and
 * batchRefreshVersion write the version files using the same path rule. I/O errors are logged,
 * never thrown.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.ftp;

import cn.com.drabevia.ab.a5.runtime.utils.FileUtil;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 版本号文件的比较与刷新
 *
 */
public class VersionUtil {
    private static final Log logger = LogFactory.getLog(VersionUtil.class);

    /**
     * 版本比较,如果版本号为空、版本号文件不存在、读取失败或与已记录的版本不同,返回true,否则返回false
     */
    public static boolean isOldVersion(String version, String destPath, String srcPath) {

        if (version == null || "".equals(version.trim())) {
            return true;
        }
        String destFileName = FileUtil.getFileName(destPath);
        String destFolder = destPath;
        // A target name without a dot is taken to be a folder, so the version file is named after
        // the source file. Otherwise the folder part of destPath is used with the target's own
        // name.
        if (destFileName.indexOf(".") < 0) {
            destFileName = FileUtil.getFileName(srcPath);
        } else {
            destFolder = FileUtil.getFolderName(destPath);
        }
        //版本号文件放在目标文件所在目录下,以*.version方式命名
        File versionFile = new File(destFolder + "/" + destFileName + ".version");

        if (!versionFile.exists()) {
            return true;
        }
        try {
            // The whole file is decoded as UTF-8 and compared exactly, with no trimming. A stored
            // value with a trailing newline therefore counts as a different version.
            String oldVersion = new String(FileUtil.readFully(versionFile), "utf-8");
            if (version.equals(oldVersion)) {
                return false;
            } else {
                return true;
            }
        } catch (IOException e) {
            // A read failure falls through to true, so the file is treated as needing an update.
            logger.error(e.getMessage(), e);
        }
        return true;
    }

    /**
     * The three lists must be parallel and at least as long as versions, or get(i) throws. They
     * are changed in place, and after the loop they hold only the entries that still need
     * updating.
     */
    public static void compareVersion(List<String> versions, List<String> destPaths, List<String> srcPaths) {
        if (versions == null || versions.size() < 1) {
            return;
        }
        // iterate backwards so removals do not shift the entries still to be checked
        for (int i = versions.size() - 1; i >= 0; i--) {
            if (!isOldVersion(versions.get(i), destPaths.get(i), srcPaths.get(i))) {
                versions.remove(i);
                destPaths.remove(i);
                srcPaths.remove(i);
            }
        }
    }

    /**
     * This must use the same path rule as isOldVersion, or the file written here would not be the
     * one checked later.
     */
    public static void refreshVersion(String version, String destPath, String srcPath) {
        String destFileName = FileUtil.getFileName(destPath);
        String destFolder = destPath;
        if (destFileName.indexOf(".") < 0) {
            destFileName = FileUtil.getFileName(srcPath);
        } else {
            destFolder = FileUtil.getFolderName(destPath);
        }
        File versionFile = new File(destFolder + "/" + destFileName + ".version");

        // FileWriter overwrites any existing version file, and it cannot create missing parent
        // folders. That failure is only logged.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(versionFile))) {
            writer.write(version);
            writer.flush();
        } catch (IOException ioe) {
            logger.error(ioe.getMessage(), ioe);
        }
    }

    public static void batchRefreshVersion(List<String> versions, List<String> destPaths, List<String> srcPaths) {

        if (versions == null || versions.size() < 1) {
            return;
        }
        // Every entry is written, whether or not it changed. A failure on one entry does not stop
        // the others.
        for (int i = 0; i < versions.size(); i++) {
            refreshVersion(versions.get(i), destPaths.get(i), srcPaths.get(i));
        }
    }
}
