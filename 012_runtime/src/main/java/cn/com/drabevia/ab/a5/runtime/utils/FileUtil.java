/*
 * Static helpers for file system work: creating directories and files, recursive delete and copy,
 * reading files and streams into bytes or strings, writing strings, reading one property,
 * splitting paths and parsing hex text into bytes. Readers and writers call a private validator
 * first, so a missing file, a directory or a file without the needed permission fails with an
 * IOException before any stream opens. The writer's validator also creates missing parent
 * directories. Copying file bytes is delegated to IOUtil.copy.
 */
package cn.com.drabevia.ab.a5.runtime.utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * 文件读写操作的工具方法
 */
public class FileUtil {

    /**
     * The private constructor leaves only the static methods for use.
     */
    private FileUtil() {
    }

    /**
     * 创建目录
     *
     * @param dir 目标目录
     * @return 是否创建了目录（目录已存在时返回false）
     */
    public static boolean mkdirs(File dir) {
        // An existing directory returns false; if a regular file sits at the path, File.mkdirs
        // reports false as well.
        if (dir.exists() && dir.isDirectory()) {
            return false;
        }
        return dir.mkdirs();
    }


    /**
     * 创建文件
     *
     * @param fileName 文件名称
     * @param file     文件
     * @throws IOException 父文件夹不存在无法创建文件
     */
    public static void fileCreator(String fileName, File file) throws IOException {
        // A name alone is turned into a File and passed back with a null name so the second branch
        // does the work; when both arguments are given, neither branch runs and nothing is
        // created.
        if (fileName != null && file == null) {
            file = new File(fileName);
            fileCreator(null, file);
        }

        if (fileName == null && file != null && !file.exists()) {
            File dir = file.getParentFile();
            // getParentFile is null for a bare relative name, which is created directly.
            if (dir != null && !dir.exists()) {
                // Parents are made first, then the recursive call finds the parent present and
                // reaches createNewFile.
                dir.mkdirs();
                fileCreator(null, file);
            } else {
                file.createNewFile();
            }
        }
    }

    /**
     * 删除文件
     *
     * @param path 文件路劲
     * @return 删除结果
     * @throws IOException IO 异常
     */
    public static boolean deleteFile(String path) throws IOException {
        Path fullPath = Paths.get(path);
        boolean result = true;
        // 递归删除文件夹
        if (Files.isDirectory(fullPath)) {
            File file = fullPath.toFile();
            File[] files = file.listFiles();
            for (File f : files) {
                result = deleteFile(f.getAbsolutePath());
            }
        }
        // 如果文件不存在，删除成功
        if (!Files.exists(fullPath)) return true;
        try {
            // Files.delete throws with a reason; File.delete is then tried as a fallback, and
            // false is returned only if that fails too.
            Files.delete(fullPath);
        } catch (IOException e) {
            if (!fullPath.toFile().delete()) {
                result = false;
            }
        }
        return result;
    }

    /**
     * 复制文件,文件夹，文件路径文件
     *
     * @param srcFile 源文件
     * @param outFile 输出文件
     * @throws IOException 拷贝失败
     */
    public static void copy(File srcFile, File outFile) throws IOException {
        // A null or missing source, or a null target, is a silent no-op.
        if (srcFile == null || !srcFile.exists() || outFile == null) return;
        // A regular file has its bytes copied after the target's parents are made; a directory is
        // recreated and walked, so copying dir a that holds b.txt to out yields out/b.txt.
        if (srcFile.isFile()) {
            if (outFile.getParentFile() != null) outFile.getParentFile().mkdirs();
            IOUtil.copy(new FileInputStream(srcFile), new FileOutputStream(outFile));
            return;
        }
        outFile.mkdirs();
        for (final File file : srcFile.listFiles()) {
            copy(file, new File(outFile, file.getName()));
        }
    }


    /**
     * 只复制文件夹下文件,不包括子文件夹
     *
     * @param srcFile 源文件
     * @param outFile 输出文件
     * @throws IOException 拷贝失败
     */
    public static void copyFilesOnly(File srcFile, File outFile) throws IOException {
        // A non-directory source does nothing, and only direct child files are copied, so
        // subdirectories are skipped.
        if (!srcFile.isDirectory()) return;
        if (!outFile.exists()) {
            outFile.mkdir();
        }
        File[] files = srcFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isFile()) {
                copy(file, new File(outFile, file.getName()));
            }
        }
    }

    /**
     * 从输入流中读取数据，并返回二进制数组
     *
     * @param in 文件输入流
     * @return 二进制数组
     * @throws IOException IO 异常
     */
    public static byte[] readFully(InputStream in) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Reads 1024-byte chunks until read returns -1 and leaves closing the stream to the
        // caller.
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) != -1) {
            baos.write(buf, 0, len);
        }
        return baos.toByteArray();
    }

    /**
     * 从文件中读取文件流
     *
     * @param file 文件
     * @return 文件byte
     * @throws IOException 文件不存在、文件不可读
     */
    public static byte[] readFully(File file) throws IOException {
        // Validation comes first, so a missing file raises FileNotFoundException rather than a
        // stream error.
        fileReadableValidate(file);

        try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(file))) {
            return readFully(in);
        }
    }

    /**
     * 从文件中读取文件流
     *
     * @param fileName 文件全路径
     * @return 文件byte
     * @throws IOException 文件不存在、文件不可读
     */
    public static byte[] readFully(String fileName) throws IOException {
        return readFully(new File(fileName));
    }

    /**
     * 读取文件为String
     *
     * @param file     文件
     * @param encoding 字符集
     * @return String
     * @throws IOException 文件不存在、文件不可读
     */
    public static String readFileToString(File file, String encoding) throws IOException {
        fileReadableValidate(file);

        try (InputStream in = new FileInputStream(file)) {
            StringWriter sw = new StringWriter();
            // Decodes with the named charset in 2048-char chunks; an unknown charset name fails
            // here with an IOException subclass.
            InputStreamReader reader = new InputStreamReader(in, encoding);
            char[] buffer = new char[2048];
            int n = 0;
            while (-1 != (n = reader.read(buffer))) {
                sw.write(buffer, 0, n);
            }
            sw.flush();
            String data = sw.toString();
            sw.close();
            return data;
        }
    }

    /**
     * 向文件中写入数据
     *
     * @param file     文件
     * @param data     数据
     * @param encoding 字符集
     * @throws IOException 文件不可写
     */
    public static void writeStringToFile(File file, String data, String encoding) throws IOException {
        // Validation may create missing parent directories, and FileOutputStream then creates or
        // truncates the file, so null data leaves an empty file; a null encoding uses the platform
        // default charset.
        fileWritableValidate(file);

        try (OutputStream out = new FileOutputStream(file)) {
            if (data != null) {
                if (encoding == null) {
                    out.write(data.getBytes());
                } else {
                    out.write(data.getBytes(encoding));
                }
            }
        }
    }

    /**
     * 获取配置文件值,配置文件采用UTF8编码
     *
     * @param propertiesPath 配置文件路径
     * @param key            key
     * @return value(不存在返回 "")
     * @throws IOException 文件不存在
     */
    public static String readProperties(String propertiesPath, String key) throws IOException {
        Properties propertie = new UTF8Properties();
        // 使用 UTF8Properties 才可以解析中文
        FileInputStream inputFile = new FileInputStream(propertiesPath);
        propertie.load(inputFile);
        inputFile.close();
        // An absent key returns "", so callers cannot tell it apart from a key set to an empty
        // value.
        if (propertie.containsKey(key)) {
            return propertie.getProperty(key);
        } else {
            return "";
        }
    }

    /**
     * 获取文件名称
     *
     * @param filePath 文件路径
     * @return 文件名称
     */
    public static String getFileName(String filePath) {
        if (filePath == null || "".equals(filePath.trim())) {
            return "";
        } else {
            // A forward slash wins, and a backslash is looked for only when there is none;
            // "a/b/c.txt" gives "c.txt", and "c.txt" gives itself.
            int startIndex = filePath.lastIndexOf('/');
            if (startIndex < 0) {
                startIndex = filePath.lastIndexOf('\\');
            }
            if (startIndex < 0) {
                startIndex = 0;
            } else {
                startIndex += 1;
            }
            return filePath.substring(startIndex);
        }
    }

    /**
     * 获取文件夹名称
     *
     * @param filePath 文件路径
     * @return 文件名称
     */
    public static String getFolderName(String filePath) {
        if (filePath == null || "".equals(filePath.trim())) {
            return "";
        } else {
            // Cuts before the last separator, so "a/b/c.txt" gives "a/b"; a path with no separator
            // is returned whole, so "c.txt" gives "c.txt".
            int endIndex = filePath.lastIndexOf('/');
            if (endIndex < 0) {
                endIndex = filePath.lastIndexOf('\\');
            }
            if (endIndex < 0) {
                endIndex = filePath.length();
            }
            return filePath.substring(0, endIndex);
        }
    }


    /**
     * 按字节流读取文件，不适合读取大文件
     *
     * @param fileName 文件名称
     * @return 文件数据
     * @throws IOException 读取文件异常
     */
    public static byte[] readHexFile(String fileName) throws IOException {
        byte[] src = null;
        try (ByteArrayOutputStream out = new ByteArrayOutputStream();
             InputStream in = new FileInputStream(new File(fileName));) {
            // Each accepted character is paired with the next one and parsed as base 16;
            // whitespace or end-of-stream after it makes a one-digit byte, so "4a 7" gives 0x4A
            // then 0x07, and other characters are skipped.
            while (in.available() > 0) {
                int b = in.read();
                if ((b >= 'a' && b <= 'f')
                        || (b >= '.' && b <= '9')
                        || (b >= 'A' && b <= 'F')) {

                    int b1 = in.read();
                    if ((b1 != '\r') && (b1 != ' ') && (b1 != '\n')
                            && (b1 != '\t') && (b1 != '\f') && (b1 != -1)) {

                        String str = "" + (char) b + (char) b1;
                        int num = Integer.parseInt(str, 16);
                        out.write(num);
                    } else {
                        String str = "" + (char) b;
                        int num = Integer.parseInt(str, 16);
                        out.write(num);
                    }
                }
            }
            src = out.toByteArray();
            out.reset();
        }
        return src;
    }

    //****************************private method******************************

    private static void fileReadableValidate(File file) throws IOException {
        // Existence is checked first, so a missing path gets FileNotFoundException and a directory
        // or unreadable file gets a plain IOException.
        if (file.exists()) {
            //文件存在
            if (file.isDirectory()) {
                throw new IOException("File[" + file + "]" + "exists but is a directory");
            }
            if (!file.canRead()) {
                throw new IOException("File[" + file + "]" + "cannot be read");
            }
        } else {
            //文件不存在
            throw new FileNotFoundException("File[" + file + "]" + "does not exist");
        }
    }

    private static void fileWritableValidate(File file) throws IOException {
        if (file.exists()) {
            //文件存在
            if (file.isDirectory()) {
                throw new IOException("File[" + file + "]" + "exists but is a directory");
            }
            if (!file.canWrite()) {
                throw new IOException("File[" + file + "]" + "cannot be written to");
            }

        } else {
            //文件不存在
            File parent = file.getParentFile();
            // Parents are created only when absent, and a failure to create them is an error; a
            // bare name with no parent passes.
            if (parent != null &&  !parent.exists() &&  !parent.mkdirs()) {
                throw new IOException("File[" + file + "]" + "could not be created");
            }
        }
    }

}
