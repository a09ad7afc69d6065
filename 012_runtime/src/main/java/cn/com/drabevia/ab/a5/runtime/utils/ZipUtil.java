/*
 * Packs the paths listed by PublicZipUtil.getFiles for a source path into a zip archive, and
 * extracts a zip archive into a directory, through Commons Compress zip streams with 2048-byte
 * copy buffers. doZip writes one entry per listed path, named by PublicZipUtil.getEntryName from
 * the file and the source's parent directory. unZip walks the entries in stream order, checks each
 * target path against the output directory before writing, and creates directories as needed.
 */
package cn.com.drabevia.ab.a5.runtime.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.compress.utils.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ZipUtil {

	private static final Log logger = LogFactory.getLog(ZipUtil.class);
	/**
     *
     *  sourcePath 将要进行压缩的文件路径。-如aa.txt
     *  targetDir 压缩生成的路径。需要包括文件名
     */
    public static void doZip(String sourcePath, String targetDir) throws IOException {
        File sourceFile = new File(sourcePath);
        if (!sourceFile.exists()) {
            throw new IllegalStateException("入参压缩路径文件不存在");
        }
        // targetDir is the archive file path itself, and its parent directory must already exist.
        // An ArchiveException is only logged, after which doZip returns normally, while an
        // IOException propagates.
        try (ZipArchiveOutputStream zipArchiveOutputStream = (ZipArchiveOutputStream) new ArchiveStreamFactory().createArchiveOutputStream("zip", new FileOutputStream(targetDir));) {


            //设置编码
            zipArchiveOutputStream.setEncoding("utf-8");
            // Each listed path becomes one entry, converted to File objects first and kept in the
            // same order.
            List<String> sourcePathList = PublicZipUtil.getFiles(sourcePath);
            String rootPath = new File(sourcePath).getParent();

            List<File> files = new ArrayList<>();

            for (String path : sourcePathList) {
                File file = new File(path);
                files.add(file);
            }

            for (File file : files) {

                ZipArchiveEntry zipEntry =
                   new ZipArchiveEntry(PublicZipUtil.getEntryName(file, rootPath));
                zipArchiveOutputStream.putArchiveEntry(zipEntry);
                // ZipArchiveEntry treats a name ending in "/" as a directory; such entries are
                // opened and closed with no data.
                if (zipEntry.isDirectory()) {
                    zipArchiveOutputStream.closeArchiveEntry();
                    continue;
                }
                try (FileInputStream fileInputStream = new FileInputStream(file)) {
                    //最后一个参数为复制时的缓冲区大小
                    IOUtils.copy(fileInputStream, zipArchiveOutputStream, 2048);
                }
                // Each file's stream is closed before its entry is, and every entry must be closed
                // before the next putArchiveEntry.
                zipArchiveOutputStream.closeArchiveEntry();
            }
        } catch (ArchiveException e) {
            logger.error(e);

        }

    }


    /**
     * 解压软件包
     *  zipFilePath 需要被解压的文件
     *  saveFileDir  存放的文件位置
     * @throws IOException
     */
    public static void unZip(String zipFilePath, String saveFileDir) throws IOException {
        // 保证解压目录以分隔符结尾
        String saveFilePath = null;
        // For example, "/data/out" gets a separator appended, so an entry named "a/b.txt" resolves
        // to "/data/out/a/b.txt".
        if (!saveFileDir.endsWith("\\") && !saveFileDir.endsWith("/")) {
            saveFilePath = saveFileDir + File.separator;
        } else {
            saveFilePath = saveFileDir;
        }
        File dir = new File(saveFilePath);
        if (!dir.exists()) {// 判断文件路径是否存在,不存在则重新生成一个
            dir.mkdirs();
        }
        File file = new File(zipFilePath);
        if (!file.exists()) {
            throw new IllegalStateException("入参解压缩路径文件不存在");
        }
        // The canonical form resolves ".." and links, so entry paths are compared with the real
        // output directory.
        String basePath = dir.getCanonicalPath();
        try (InputStream is = new FileInputStream(file); ZipArchiveInputStream zais = new ZipArchiveInputStream(is);) {
            ArchiveEntry archiveEntry = null;
            // 对压缩包中的每一个文件进行解压缩
            while ((archiveEntry = zais.getNextEntry()) != null) {
                // 得到压缩包中的每一个文件名
                String entryFileName = archiveEntry.getName();
                String entryFilePath = saveFilePath + entryFileName;
                File entryFile = new File(entryFilePath);
                // 拒绝跳出解压目录的条目路径
                String entryCanonicalPath = entryFile.getCanonicalPath();
                // An entry must resolve to the output directory or below it: with base /data/out,
                // "../x.txt" resolves to /data/x.txt and throws IOException. Appending the
                // separator stops a sibling such as /data/outer from passing the prefix test.
                // Entries extracted before a rejected one stay on disk.
                if (!entryCanonicalPath.equals(basePath) && !entryCanonicalPath.startsWith(basePath + File.separator)) {
                    throw new IOException("压缩包条目路径非法: " + entryFileName);
                }
                // Directory entries are recognised by the trailing slash of the name and only
                // create the directory.
                if (entryFileName.endsWith("/")) {// 判断是否以“/”结束，如果是，则该文件是一个空目录，则重新新建目录在压缩文件路径下
                    entryFile.mkdirs();
                    continue;
                }
                // 开始写文件
                File parentDir = entryFile.getParentFile();
                // Parent directories are created because an archive may list a file before, or
                // without, its directory entry.
                if (parentDir != null && !parentDir.exists()) {
                    parentDir.mkdirs();
                }
                try (OutputStream os = new BufferedOutputStream(new FileOutputStream(entryFile));) {
                    byte[] buffer = new byte[2048];
                    int len = -1;
                    // zais.read returns -1 at the end of the current entry, not of the archive, so
                    // each loop copies a single entry's data.
                    while ((len = zais.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                }

            }
        }
    }

}
