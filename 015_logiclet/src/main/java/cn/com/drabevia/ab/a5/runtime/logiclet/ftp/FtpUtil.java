/*
 * Copies files between the local file system and an FTP server using Apache Commons Net's
 * FTPClient, either one file or a batch per connection. The four public entry points each pass a
 * DOWNLOAD or UPLOAD style code to one of two private drivers. Each driver creates a fresh client,
 * applies the encoding, port and data-connection mode, logs in and switches to binary type. It
 * then calls downOneFile or uploadOneFile for each path pair and turns any false result into an
 * IOException. No state is shared between calls: each client is created and closed inside its
 * driver, and closeFTPClient logs out before disconnecting.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.ftp;

import cn.com.drabevia.ab.a5.runtime.utils.FileUtil;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.net.ftp.FTPClient;

public class FtpUtil {

    /**
     * All methods are static, so the constructor is private to block instantiation.
     */
    private FtpUtil() {
    }

    private static final Log logger = LogFactory.getLog(FtpUtil.class);

    /**
     * Style code the drivers compare against; any other value, UPLOAD included, takes the upload
     * branch.
     */
    private static final int DOWNLOAD = 1;

    private static final int UPLOAD = 2;

    /**
     * 从FTP服务器下载文件
     *
     * @param ip                原FTP服务器
     * @param port              原FTP服务器端口号，小于0表示使用默认端口号
     * @param controlEncoding   远程服务器使用的文件名字符编码
     * @param dataConnectionMode 传输模式，ACTIVE表示主动模式，PASSIVE表示被动模式
     * @param username          原FTP服务器登录用户名
     * @param password          原FTP服务器登录密码
     * @param srcPath           需下载的文件路径，要求是绝对路径
     * @param destPath          下载后存放下载文件的文件或文件夹路径，要求是绝对路径
     * @param destPathIsFile    目标路径为文件还是文件夹，true是文件，false是文件夹，null则根据目标路径判断，含有.认为是文件路径，否则就是文件夹路径
     *
     */
    public static void downloadFile(String ip, int port, String controlEncoding, String dataConnectionMode,
                                    String username, String password,
                                    String srcPath, String destPath, Boolean destPathIsFile) throws IOException {
        // Each call opens, uses and closes its own connection for exactly one file.
        downloadOrUpload(ip, port, controlEncoding,
                dataConnectionMode, username, password,
                srcPath, destPath, destPathIsFile, DOWNLOAD);
    }

    /**
     * 【批量】从FTP服务器下载文件
     *
     * @param ip                原FTP服务器
     * @param port              原FTP服务器端口号，小于0表示使用默认端口号
     * @param controlEncoding   远程服务器使用的文件名字符编码
     * @param dataConnectionMode 传输模式，ACTIVE表示主动模式，PASSIVE表示被动模式
     * @param username          原FTP服务器登录用户名
     * @param password          原FTP服务器登录密码
     * @param srcPaths          【批量】需下载的文件路径，要求是绝对路径
     * @param destPaths         【批量】下载后存放下载文件的文件或文件夹路径，要求是绝对路径
     * @param destPathIsFile    目标路径为文件还是文件夹，true是文件，false是文件夹，null则根据目标路径判断，含有.认为是文件路径，否则就是文件夹路径

     */
    public static void batchDownloadFiles(String ip, int port, String controlEncoding, String dataConnectionMode,
                                          String username, String password,
                                          List<String> srcPaths, List<String> destPaths, Boolean destPathIsFile) throws IOException {
        // All pairs share one connection and login. srcPaths.get(i) is paired with
        // destPaths.get(i), so destPaths needs at least as many entries as srcPaths, or get(i)
        // throws IndexOutOfBoundsException.
        downloadOrUploadFiles(ip, port, controlEncoding, dataConnectionMode,
                username, password, srcPaths, destPaths,
                destPathIsFile, DOWNLOAD);
    }

    /**
     * 向FTP服务器上传文件
     *
     * @param ip                目标FTP服务器
     * @param port              目标FTP服务器端口号，小于0表示使用默认端口号
     * @param controlEncoding   本地服务器使用的文件名字符编码
     * @param dataConnectionMode 传输模式，ACTIVE表示主动模式，PASSIVE表示被动模式
     * @param username          目标FTP服务器登录用户名
     * @param password          目标FTP服务器登录密码
     * @param srcPath           需上传的文件路径，要求是绝对路径
     * @param destPath          上传后存放文件的路径，要求是绝对路径
     * @param destPathIsFile    目标路径为文件还是文件夹，true是文件，false是文件夹，null则根据目标路径判断，含有.认为是文件路径，否则就是文件夹路径

     */
    public static void uploadFile(String ip, int port, String controlEncoding,  String dataConnectionMode,
                                  String username, String password, String srcPath, String destPath, Boolean destPathIsFile) throws IOException {
        // Uses the same driver as downloadFile with only the style changed, which swaps the roles:
        // srcPath is local and destPath is on the server.
        downloadOrUpload(
                ip,
                port,
                controlEncoding,
                dataConnectionMode,
                username,
                password,
                srcPath,
                destPath,
                destPathIsFile,
                UPLOAD);
    }

    /**
     * 【批量】向FTP服务器上传文件
     *
     * @param ip                目标FTP服务器
     * @param port              目标FTP服务器端口号，小于0表示使用默认端口号
     * @param controlEncoding   本地服务器使用的文件名字符编码
     * @param dataConnectionMode 传输模式，ACTIVE表示主动模式，PASSIVE表示被动模式
     * @param username          目标FTP服务器登录用户名
     * @param password          目标FTP服务器登录密码
     * @param srcPaths           【批量】需上传的文件路径，要求是绝对路径
     * @param destPaths          【批量】上传后存放文件的路径，要求是绝对路径
     * @param destPathIsFile    目标路径为文件还是文件夹，true是文件，false是文件夹，null则根据目标路径判断，含有.认为是文件路径，否则就是文件夹路径

     */
    public static void batchUploadFiles(String ip, int port, String controlEncoding, String dataConnectionMode,
                                        String username, String password, List<String> srcPaths, List<String> destPaths, Boolean destPathIsFile) throws IOException {
        downloadOrUploadFiles(ip, port, controlEncoding, dataConnectionMode,
                username, password, srcPaths, destPaths,
                destPathIsFile, UPLOAD);
    }


    /**
     * 从FTP服务器下载文件或上传文件
     *
     * @param ip               目标FTP服务器
     * @param port             目标FTP服务器端口号，小于0表示使用默认端口号
     * @param controlEncoding  本地服务器使用的文件名字符编码
     * @param dataConnectionMode 传输模式，ACTIVE表示主动模式，PASSIVE表示被动模式
     * @param username         目标FTP服务器登录用户名
     * @param password         目标FTP服务器登录密码
     * @param srcPath          源文件路径，要求是绝对路径
     * @param destPath         目标文件或文件夹路径，要求是绝对路径
     * @param destPathIsFile   目标路径为文件还是文件夹，true是文件，false是文件夹，null则根据目标路径判断，含有.认为是文件路径，否则就是文件夹路径
     * @param style            1-下载文件，其他-上传文件
     *
     */
    private static void downloadOrUpload(String ip, int port, String controlEncoding,
                                         String dataConnectionMode,
                                         String username, String password, String srcPath,
                                         String destPath, Boolean destPathIsFile, int style) throws IOException {
        // Declared outside the try so the finally block can close the client that was created.
        FTPClient ftpClient = null;
        try {
            ftpClient = new FTPClient();
            // A null or blank encoding keeps the client's default. The value is set before connect
            // so the control connection uses it for file names.
            if (controlEncoding != null && controlEncoding.trim().length() != 0) {
                ftpClient.setControlEncoding(controlEncoding.trim());
            }
            // A negative port calls connect(ip), which uses the client's default FTP port; zero or
            // a positive value is passed through unchanged.
            if (port < 0) {
                ftpClient.connect(ip);
            } else {
                ftpClient.connect(ip, port);
            }
            // Matching ignores case; null or any other string leaves the client's default
            // data-connection mode in place.
            if ("ACTIVE".equalsIgnoreCase(dataConnectionMode)) {
                ftpClient.enterLocalActiveMode();
            } else if ("PASSIVE".equalsIgnoreCase(dataConnectionMode)) {
                ftpClient.enterLocalPassiveMode();
            }
            // A failed login is raised as an IOException; the finally block still runs and closes
            // the connection.
            boolean loginStatus = ftpClient.login(username, password);
            if (!loginStatus) {
                throw new IOException("登录失败，请检查下服务器地址、端口、用户名和登录密码");
            }
            // Binary type is set after login so file bytes are transferred unchanged, instead of
            // having line endings converted as in ASCII mode.
            ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
            // A false result from the single-file helper is turned into an exception, so a transfer
            // the server rejects raises an error here.
            boolean success;
            if (style == DOWNLOAD) {
                success = downOneFile(ftpClient, srcPath, destPath, destPathIsFile);
            } else {
                success = uploadOneFile(ftpClient, srcPath, destPath, destPathIsFile);
            }
            if (!success) {
                throw new IOException("文件[" + srcPath + "]传输失败：" + ftpClient.getReplyString());
            }

        } finally {
            try {
                // Errors while closing are only logged. They therefore never replace an exception
                // thrown from the try block or turn a finished transfer into a failure.
                closeFTPClient(ftpClient);
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
            }
        }
    }

    /**
     * 【批量】从FTP服务器下载文件或上传文件
     *
     * @param ip               目标FTP服务器
     * @param port             目标FTP服务器端口号，小于0表示使用默认端口号
     * @param controlEncoding  本地服务器使用的文件名字符编码
     * @param dataConnectionMode 传输模式，ACTIVE表示主动模式，PASSIVE表示被动模式
     * @param username         目标FTP服务器登录用户名
     * @param password         目标FTP服务器登录密码
     * @param srcPaths         【批量】源文件路径，要求是绝对路径
     * @param destPaths        【批量】目标文件或文件夹路径，要求是绝对路径
     * @param destPathIsFile   目标路径为文件还是文件夹，true是文件，false是文件夹，null则根据目标路径判断，含有.认为是文件路径，否则就是文件夹路径
     * @param style            1-下载文件，其他-上传文件
     *
     */
    private static void downloadOrUploadFiles(String ip, int port, String controlEncoding,
                                              String dataConnectionMode,
                                              String username, String password, List<String> srcPaths,
                                              List<String> destPaths, Boolean destPathIsFile, int style) throws IOException {
        // Uses the same connection setup as downloadOrUpload, but the single login is reused for
        // every pair in the lists.
        FTPClient ftpClient = null;
        try {
            ftpClient = new FTPClient();
            if (controlEncoding != null && controlEncoding.trim().length() != 0) {
                ftpClient.setControlEncoding(controlEncoding.trim());
            }
            if (port < 0) {
                ftpClient.connect(ip);
            } else {
                ftpClient.connect(ip, port);
            }
            if ("ACTIVE".equalsIgnoreCase(dataConnectionMode)) {
                ftpClient.enterLocalActiveMode();
            } else if ("PASSIVE".equalsIgnoreCase(dataConnectionMode)) {
                ftpClient.enterLocalPassiveMode();
            }
            boolean loginStatus = ftpClient.login(username, password);
            if (!loginStatus) {
                throw new IOException("登录失败，请检查下服务器地址、端口、用户名和登录密码");
            }
            ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
            // The style is checked once, so every pair goes the same direction and all pairs share
            // the one destPathIsFile flag.
            if (style == DOWNLOAD) {
                for (int i = 0; i < srcPaths.size(); i++) {
                    // Stops at the first failed pair. Files already transferred stay in place, and
                    // the message carries the server's last reply.
                    if (!downOneFile(ftpClient, srcPaths.get(i), destPaths.get(i), destPathIsFile)) {
                        throw new IOException("文件[" + srcPaths.get(i) + "]传输失败：" + ftpClient.getReplyString());
                    }
                }
            } else {
                for (int i = 0; i < srcPaths.size(); i++) {
                    if (!uploadOneFile(ftpClient, srcPaths.get(i), destPaths.get(i), destPathIsFile)) {
                        throw new IOException("文件[" + srcPaths.get(i) + "]传输失败：" + ftpClient.getReplyString());
                    }
                }
            }

        } finally {
            try {
                closeFTPClient(ftpClient);
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Public so callers holding their own client can close it the same way. disconnect sits in
     * finally so the socket closes even when logout throws; an exception from either call still
     * reaches the caller.
     */
    public static void closeFTPClient(FTPClient ftpClient) throws IOException {
        try {
            ftpClient.logout();
        } finally {
            ftpClient.disconnect();
        }
    }

    /**
     * 下载文件
     *
     * @param ftpClient       已登录的ftpClient对象
     * @param srcPath         需下载的文件路径，要求是绝对路径
     * @param destPath        下载后存放下载文件的文件或文件夹路径，要求是绝对路径
     * @param destPathIsFile  目标路径为文件还是文件夹，true是文件，false是文件夹，null则根据目标路径判断，含有.认为是文件路径，否则就是文件夹路径
     */
    private static boolean downOneFile(FTPClient ftpClient, String srcPath, String destPath, Boolean destPathIsFile) throws IOException {
        // Splits destPath into a folder and a file name. Example with destPathIsFile null: if
        // destPath's name part has no dot, such as a folder called out, destPath stays the folder
        // and the name comes from srcPath, so a source a.txt lands in out/a.txt. If the name part
        // is like b.csv, destPath is treated as the file itself. A destination file with no
        // extension therefore needs destPathIsFile true.
        String destFileName = FileUtil.getFileName(destPath);
        String destFolder = destPath;
        if (destPathIsFile == null) {
            if (destFileName.indexOf('.') < 0) {        //目标路径默认为文件夹
                destFileName = FileUtil.getFileName(srcPath);
            } else {                                    //目标路径默认为文件，没有后缀名的文件可通过参数destPathIsFile为true指定
                destFolder = FileUtil.getFolderName(destPath);
            }
        } else {
            // An explicit flag overrides the dot check: true keeps destPath's name and uses its
            // folder, while false keeps destPath as the folder.
            if (destPathIsFile) {
                destFolder = FileUtil.getFolderName(destPath);
            } else {
                destFileName = FileUtil.getFileName(srcPath);
            }
        }
        // The local file is opened, which creates or truncates it, before the server sends any
        // data. Try-with-resources closes it whether retrieveFile returns or throws. The parent
        // folder must already exist, or FileOutputStream throws FileNotFoundException.
        try (OutputStream outStream = new FileOutputStream(new File(destFolder + '/' + destFileName))) {
            // The boolean from retrieveFile goes back to the driver, which raises an IOException
            // when it is false.
            return ftpClient.retrieveFile(srcPath, outStream);
        }
    }

    /**
     * 上传文件
     *
     * @param ftpClient       已登录的ftpClient对象
     * @param srcPath         需上传的文件路径，要求是绝对路径
     * @param destPath        上传后存放文件的路径，要求是绝对路径
     * @param destPathIsFile  目标路径为文件还是文件夹，true是文件，false是文件夹，null则根据目标路径判断，含有.认为是文件路径，否则就是文件夹路径
     */
    private static boolean uploadOneFile(FTPClient ftpClient, String srcPath, String destPath, Boolean destPathIsFile)
            throws IOException {
        // The local source is checked first, so a path that is missing, is a directory or cannot
        // be read fails with a clear message before any transfer starts.
        File srcFile = new File(srcPath);
        if (!(srcFile.exists() && srcFile.isFile() && srcFile.canRead())) {
            throw new IOException("源文件[" + srcPath + "]不存在或不是文件或不可读");
        }
        // Applies the same folder and name split as downOneFile, this time to the remote
        // destination path.
        String destFileName = FileUtil.getFileName(destPath);
        String destFolder = destPath;
        if (destPathIsFile == null) {
            if (destFileName.indexOf('.') < 0) {        //目标路径默认为文件夹
                destFileName = FileUtil.getFileName(srcPath);
            } else {                                    //目标路径默认为文件，没有后缀名的文件可通过参数destPathIsFile为true指定
                destFolder = FileUtil.getFolderName(destPath);
            }
        } else {
            if (destPathIsFile) {
                destFolder = FileUtil.getFolderName(destPath);
            } else {
                destFileName = FileUtil.getFileName(srcPath);
            }
        }
        try (InputStream instream = new BufferedInputStream(new FileInputStream(srcPath))) {
            // The remote path is always joined with '/', whatever the local separator is; the
            // boolean from storeFile is returned to the driver unchanged.
            return ftpClient.storeFile(destFolder + '/' + destFileName, instream);
        }
    }

}
