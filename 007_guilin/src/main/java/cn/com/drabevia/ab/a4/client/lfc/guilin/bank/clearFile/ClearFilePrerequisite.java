/*
 * A startup prerequisite that deletes old files in the background. start launches a thread and
 * returns OK at once, so startup is not held up. After a three-minute delay the thread reads the
 * comma-separated directory list and the retention days from the adore preferences. Each directory
 * is resolved against the parent of the configuration location and scanned recursively, and files
 * older than the retention period are deleted. stop does nothing and keeps no reference to the
 * thread.
 */
package cn.com.drabevia.ab.a4.client.lfc.guilin.bank.clearFile;

import cn.com.drabevia.ab.a4.pub.prerequisite.IABProgressMonitor;
import cn.com.drabevia.ab.a4.pub.prerequisite.IPrerequisite;
import cn.com.drabevia.ab.a4.pub.prerequisite.Status;
import cn.com.drabevia.ab.a4.pub.runtime.ABPlatform;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.Platform;

public class ClearFilePrerequisite implements IPrerequisite {

    private final static Log logger = LogFactory.getLog(ClearFilePrerequisite.class);

    /**
     * 前置条件启动方法
     */
    @Override
    public Status start(IABProgressMonitor monitor) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // 延迟3分钟启动程序
                    Thread.sleep(3 * 60 * 1000);
                } catch (InterruptedException e) {
                    // An interrupt ends the delay early: the flag is restored and cleanup runs
                    // immediately.
                    Thread.currentThread().interrupt();
                }
                // 读取待清理目录与文件保留天数配置
                String FileNeedDeleteDir = Platform.getPreferencesService().getString("cn.com.drabevia.ab.a4.client.gui.adore", "FileNeedDeleteDir", null, null);
                int fileExitDays = Platform.getPreferencesService().getInt("cn.com.drabevia.ab.a4.client.gui.adore", "fileExitDays", -1, null);
                logger.info("FileNeedDeleteDir" + FileNeedDeleteDir);
                // Cleanup needs a non-blank directory list and a day count other than -1, the
                // default when the preference is missing. Otherwise the thread ends without
                // deleting anything.
                if (FileNeedDeleteDir != null && !"".equals(FileNeedDeleteDir.trim()) && fileExitDays != -1) {
                    logger.info("配置文件的目录" + FileNeedDeleteDir);
                    // Entries are used as written, without trimming, so spaces after commas become
                    // part of the path.
                    String[] paths = FileNeedDeleteDir.split(",");
                    File configDir = ABPlatform.getConfigurationLocation();
                    File bootDir = new File(configDir.getParent());
                    logger.info("基准路径" + bootDir.getPath());
                    for (String path : paths) {
                        clearFiles(new File(bootDir, path), fileExitDays);
                    }
                    return;
                }
            }
        }).start();
        return Status.OK_STATUS;
    }

    /**
     * 清除目录下超过保留天数的文件
     * 
     * @param dir 待清理目录
     * @param fileExitDays 文件保留天数
     */
    private void clearFiles(File dir, int fileExitDays) {
        // A missing path or a plain file is skipped silently.
        if (!dir.exists() || !dir.isDirectory()) {
            return;
        }

        List<File> files = new ArrayList<File>();
        files = getFiles(dir, files);
        logger.info("文件删除目录" + files.toString());
        for (File file : files) {
            // Existence is rechecked because the list was built earlier and a file may have gone
            // since.
            if (file.exists() && file.isFile()) {
                long newtime = System.currentTimeMillis();
                long txttime = file.lastModified();
                long time = newtime - txttime;
                // Age is measured in fractional days from the last-modified time. With
                // fileExitDays 7, a file 7.5 days old is deleted, while one exactly 7 days old is
                // kept.
                if (time / (1000 * 60 * 60 * 24F) > fileExitDays) {
                    try {
                        file.delete();
                    } catch (Exception e) {
                        logger.error(e.getMessage(), e);
                        e.printStackTrace();
                    }

                }
            }
        }

    }

    /**
     * 递归获取目录下所有的文件
     */
    public List<File> getFiles(File file, List<File> files) {
        // Recurses into subdirectories and appends every non-directory to the shared list, which
        // is returned. If listFiles yields null, for example because the directory is unreadable,
        // the files collected so far are returned. A non-directory argument is added itself.
        if (file.isDirectory()) {
            File fileDir[] = file.listFiles();
            if (fileDir == null) {
                return files;
            }
            for (int i = 0; i < fileDir.length; i++) {
                if (fileDir[i].isDirectory()) {
                    getFiles(fileDir[i], files);
                } else {
                    files.add(fileDir[i]);
                }
            }
            return files;
        } else {
            files.add(file);
            return files;
        }
    }

    /**
     * 前置条件停止方法
     */
    @Override
    public Status stop(IABProgressMonitor monitor) {
        // Nothing is stopped here, so a cleanup thread that is still running carries on.
        return Status.OK_STATUS;

    }
}
