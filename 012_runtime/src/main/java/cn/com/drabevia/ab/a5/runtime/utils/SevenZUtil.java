/*
 * Compresses a file or directory tree into a 7z archive and extracts one into a directory. zip7z
 * collects every path with PublicZipUtil.getFiles, names entries through
 * PublicZipUtil.getEntryName relative to the source's parent, and writes file bodies in 2048-byte
 * chunks. unzip7z reads entries in sequence and rejects any whose canonical path is not inside the
 * target directory. It then writes directories and files to disk.
 */
package cn.com.drabevia.ab.a5.runtime.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;

/**
 * 7z 压缩/解压缩工具
 */
public class SevenZUtil {

    /**
     * 
     * @param sourcePath 压缩文件路径
     * @param targetDir 压缩包路径
     * @throws IOException
     */
    public static void zip7z(String sourcePath, String targetDir) throws IOException {

        File sourceFile = new File(sourcePath);
        if (!sourceFile.exists()) {
            throw new IllegalStateException("入参压缩路径文件不存在");
        }
        // SevenZOutputFile writes the archive headers when it is closed, so the archive is
        // finished only when this try block exits.
        try (SevenZOutputFile sevenZOutput = new SevenZOutputFile(new File(targetDir))) {
            SevenZArchiveEntry entry = null;
            File file;
            String name;
            String rootPath = sourceFile.getParent();
            List<String> files = PublicZipUtil.getFiles(sourcePath);
            for (int i = 0; i < files.size(); i++) {
                file = new File(files.get(i));
                name = PublicZipUtil.getEntryName(file, rootPath);
                // createArchiveEntry takes the directory flag and last-modified time from the
                // file.
                entry = sevenZOutput.createArchiveEntry(file, name);
                sevenZOutput.putArchiveEntry(entry);
                if (!file.isDirectory()) {
                    int len = -1;
                    try (BufferedInputStream instream = new BufferedInputStream(new FileInputStream(files.get(i)))) {
                        byte[] buffer = new byte[2048];
                        while ((len = instream.read(buffer)) > 0) {
                            sevenZOutput.write(buffer, 0, len);
                        }
                    }
                    sevenZOutput.closeArchiveEntry();
                }
            }
        }
    }

    /**
     * 
     * @param zipFilePath 解压文件
     * @param saveFileDir 解压缩文件路径
     * @throws IOException
     */
    @SuppressWarnings("all")
    public static void unzip7z(String zipFilePath, String saveFileDir) throws IOException {
        String saveFilePath = null;
        // Entry names are appended by concatenation, so the directory string is made to end in a
        // separator first.
        if ((!saveFileDir.endsWith("\\")) && (!saveFileDir.endsWith("/"))) {
            saveFilePath = saveFileDir + File.separator;
        } else {
            saveFilePath = saveFileDir;
        }
        File dir = new File(saveFilePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(zipFilePath);
        if (!file.exists()) {
            throw new IllegalStateException("入参解压缩路径文件不存在");
        }
        // getNextEntry moves the read position of SevenZFile to the next entry's data and returns
        // null when no entries remain.
        try (SevenZFile sevenZFile = new SevenZFile(file)) {
            ArchiveEntry archiveEntry = null;
            while ((archiveEntry = sevenZFile.getNextEntry()) != null) {
                String entryFileName = archiveEntry.getName();
                String entryFilePath = saveFilePath + entryFileName;

                File entryFile = new File(entryFilePath);
                // With dir /out, an entry "../x" resolves to /x, which does not start with
                // "/out/", so extraction stops with an IOException. Because the separator is
                // required, an entry resolving to /out itself is rejected too.
                if (!entryFile.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    throw new IOException("解压条目路径超出目标目录: " + entryFileName);
                }
                if (archiveEntry.isDirectory()) {
                    entryFile.mkdirs();
                } else {
                    // Parent directories are created here so a file entry can be written even when
                    // no directory entry for its folder comes before it.
                    File parentDir = entryFile.getParentFile();
                    if (parentDir != null && !parentDir.exists()) {
                        parentDir.mkdirs();
                    }
                    try (OutputStream os = new BufferedOutputStream(new FileOutputStream(entryFile))) {
                        byte[] buffer = new byte[2048];
                        int len = -1;
                        // sevenZFile.read returns -1 at the end of the current entry, so only that
                        // entry's bytes are copied.
                        while ((len = sevenZFile.read(buffer)) != -1) {
                            os.write(buffer, 0, len);
                        }
                    }
                }
            }
        }
    }
}
