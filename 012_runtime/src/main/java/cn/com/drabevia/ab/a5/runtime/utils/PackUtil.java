/*
 * Packs a file or directory tree into a tar or cpio archive and unpacks such archives into a
 * directory, using Apache Commons Compress streams. pack lists every path under the source with
 * PublicZipUtil.getFiles, names each entry through PublicZipUtil.getEntryName, and streams file
 * bodies into the archive. unpack walks the archive entry by entry and rejects any entry whose
 * canonical path leaves the target directory, using checkEntryPath. It then creates directories or
 * copies the entry's bytes to disk.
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
import org.apache.commons.compress.archivers.cpio.CpioArchiveEntry;
import org.apache.commons.compress.archivers.cpio.CpioArchiveInputStream;
import org.apache.commons.compress.archivers.cpio.CpioArchiveOutputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.utils.IOUtils;

/**
 * 打包/解包工具 (tar/cpio)
 */
public class PackUtil {

    /**
     * 
     * @param sourcesPath 包pack入的文件路径
     * @param targetDir 包pack入后包路径
     * @param type 包pack入后的包格式 tar/cpio
     * @return
     * @throws IOException
     */
    public static File pack(String sourcesPath, String targetDir, String type) throws IOException {
        File sourcesFile = new File(sourcesPath);
        if (!sourcesFile.exists()) {
            throw new IllegalStateException("入参打包路径文件不存在");
        }
        // Entry names are computed against the source's parent directory, not the source itself.
        String rootPath = sourcesFile.getParent();
        List<String> paths = PublicZipUtil.getFiles(sourcesPath);
        List<File> sources = new ArrayList<File>();
        for (String path : paths) {
            File file = new File(path);
            sources.add(file);
        }
        File target = new File(targetDir);
        // Only the exact string "tar" selects tar; any other type, including "cpio" or a
        // misspelling, writes cpio, and a null type throws NullPointerException here.
        if (type.equals("tar")) {
            try (FileOutputStream out = new FileOutputStream(target);
                TarArchiveOutputStream taos = new TarArchiveOutputStream(out)) {
                // POSIX long-file mode stores names longer than the 100-byte tar header field in
                // PAX extended headers instead of failing with an exception.
                taos.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
                for (File source : sources) {
                    TarArchiveEntry tarArchiveEntry = new TarArchiveEntry(source,
                        PublicZipUtil.getEntryName(source, rootPath));
                    taos.putArchiveEntry(tarArchiveEntry);
                    // A directory entry carries no body, so it is closed straight after being put;
                    // opening a FileInputStream on a directory would fail.
                    if (source.isDirectory()) {
                        taos.closeArchiveEntry();
                        continue;
                    }
                    // Each file is copied in full before closeArchiveEntry, which expects exactly
                    // the size recorded in the entry when it was built from the file.
                    try (FileInputStream in = new FileInputStream(source)) {
                        IOUtils.copy(in, taos);
                    }
                    taos.closeArchiveEntry();
                }
            }
        } else {
            // Mirrors the tar branch entry for entry; cpio needs no long-name mode.
            try (FileOutputStream out = new FileOutputStream(target);
                CpioArchiveOutputStream taos = new CpioArchiveOutputStream(out)) {
                for (File source : sources) {
                    CpioArchiveEntry archiveEntry = new CpioArchiveEntry(source,
                        PublicZipUtil.getEntryName(source, rootPath));
                    taos.putArchiveEntry(archiveEntry);
                    if (source.isDirectory()) {
                        taos.closeArchiveEntry();
                        continue;
                    }
                    try (FileInputStream in = new FileInputStream(source)) {
                        IOUtils.copy(in, taos);
                    }
                    taos.closeArchiveEntry();
                }
            }
        }
        // The archive is complete here because try-with-resources has already closed the archive
        // stream.
        return target;
    }

    /**
     * 
     * @param tarFilePath 包unpack文件
     * @param saveFileDir 包unpack路径
     * @param type 包类型 tar/cpio
     * @throws IOException
     */
    @SuppressWarnings("all")
    public static void unpack(String tarFilePath, String saveFileDir, String type) throws IOException {

        // Entry names are appended by plain concatenation, so the directory string must end in a
        // separator: "out" becomes "out/" on Unix and "out\" on Windows, while "out/" is kept as
        // is.
        String saveFilePath = null;
        if ((!saveFileDir.endsWith("\\")) && (!saveFileDir.endsWith("/"))) {
            saveFilePath = saveFileDir + File.separator;
        } else {
            saveFilePath = saveFileDir;
        }
        // The output directory is created before the archive's existence is checked, so it is left
        // behind when that check throws.
        File dir = new File(saveFilePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(tarFilePath);
        if (!file.exists()) {
            throw new IllegalStateException("入参解包路径文件不存在");
        }
        // Only "tar" and "cpio" are handled; any other type extracts nothing and returns normally.
        if (type.equals("tar")) {
            try (InputStream fileIn = new FileInputStream(file);
                TarArchiveInputStream tarIn = new TarArchiveInputStream(fileIn)) {
                ArchiveEntry archiveEntry = null;

                // getNextEntry skips any unread rest of the previous entry and returns null at the
                // end of the archive.
                while ((archiveEntry = tarIn.getNextEntry()) != null) {
                    String entryFileName = archiveEntry.getName();
                    String entryFilePath = saveFilePath + entryFileName;

                    File entryFile = new File(entryFilePath);
                    // The containment check runs before anything is created or written for the
                    // entry, so an entry such as "../x" throws before touching the file system.
                    checkEntryPath(dir, entryFile);
                    PublicZipUtil.fileProber(entryFile);

                    // Tar directories are recognised only by a trailing slash in the entry name.
                    if (entryFileName.endsWith("/")) {
                        entryFile.mkdirs();
                    } else {
                        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(entryFile))) {
                            byte[] buffer = new byte[2048];
                            int len = -1;
                            // read on the archive stream returns -1 at the end of the current
                            // entry, not of the archive, so this loop copies exactly one entry's
                            // body.
                            while ((len = tarIn.read(buffer)) != -1) {
                                os.write(buffer, 0, len);
                            }
                        }
                    }
                }
            }
        }
        if (type.equals("cpio")) {
            try (InputStream fileIn = new FileInputStream(file);
                CpioArchiveInputStream tarIn = new CpioArchiveInputStream(fileIn)) {
                ArchiveEntry archiveEntry = null;
                while ((archiveEntry = tarIn.getNextEntry()) != null) {
                    String entryFileName = archiveEntry.getName();
                    String entryFilePath = saveFilePath + entryFileName;

                    File entryFile = new File(entryFilePath);
                    checkEntryPath(dir, entryFile);
                    PublicZipUtil.fileProber(entryFile);

                    // For cpio the entry's directory flag is checked as well as a trailing slash.
                    if (archiveEntry.isDirectory() || entryFileName.endsWith("/")) {
                        entryFile.mkdirs();
                    } else {
                        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(entryFile))) {
                            byte[] buffer = new byte[2048];
                            int len = -1;
                            while ((len = tarIn.read(buffer)) != -1) {
                                os.write(buffer, 0, len);
                            }
                        } catch (IOException ex) {
                            // A read or write failure is rethrown as a new IOException carrying
                            // the original as its cause.
                            throw new IOException(ex);
                        }
                    }
                }
            }
        }
    }

    /**
     * Canonical paths resolve "." and ".." segments and symbolic links, so with dir /out an entry
     * "a/../../etc/p" resolves to /etc/p and is rejected.
     */
    private static void checkEntryPath(File dir, File entryFile) throws IOException {
        String base = dir.getCanonicalPath();
        String path = entryFile.getCanonicalPath();
        // Appending the separator stops a sibling such as /out2/f from passing the prefix test
        // against /out; a path equal to dir itself is allowed.
        if (!path.equals(base) && !path.startsWith(base + File.separator)) {
            throw new IOException("解包条目路径超出目标目录: " + entryFile.getName());
        }
    }
}
