/*
 * Shared string constants for the FTP logiclets. They hold the keys that name entries in the input
 * and output argument maps, the data connection mode values, and the result codes OK "1", FAIL "2"
 * and DOWNING "3" written under "result". The private constructor keeps the class a pure holder of
 * constants. BatchSftpUpload repeats several of these strings as literals instead of referencing
 * them.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.ftp;

/**
 * Ftp常量类。
 *
 */
public class FtpConstants {

    /**
     * 私有构造方法。
     */
    private FtpConstants() {
    }

    /**
     * 源文件。
     */
    public static final String SRCFILE = "srcFile";
    /**
     * 目标文件。
     */
    public static final String DESTFILE = "destFile";
    /**
     * 源文件集合。
     */
    public static final String SRCFILES = "srcFiles";
    /**
     * 目标文件集合。
     */
    public static final String DESTFILES = "destFiles";
    /**
     * 用户名。
     */
    public static final String USERNAME = "username";
    /**
     * 密码。
     */
    public static final String PASSWORD = "password";
    /**
     * 版本号。
     */
    public static final String VERSION = "version";
    /**
     * 文件编码。
     */
    public static final String CONTROL_ENCODING = "controlEncoding";
    /**
     * 目标文件路径是否是文件，为空时，根据目标文件名是否包含小数点来判断，true是文件，false是目录。
     */
    public static final String DEST_PATH_IS_FILE = "destPathIsFile";
    /**
     * 传进来的key(dataConnectionModeKey)获取数据连接模式内容。
     */
    public static final String DATA_CONNECTION_MODE_KEY = "dataConnectionMode";
    /**
     * 主动模式。
     */
    public static final String DATA_CONNECTION_MODE_ACTIVE = "ACTIVE";
    /**
     * 被动模式。
     */
    public static final String DATA_CONNECTION_MODE_PASSIVE = "PASSIVE";
    /**
     * ip地址。
     */
    public static final String IP = "ip";
    /**
     * 端口。
     */
    public static final String PORT = "port";
    /**
     * 结果。
     */
    public static final String RESULT = "result";
    /**
     * OK。
     */
    public static final String OK = "1";
    /**
     * 失败。
     */
    public static final String FAIL = "2";
    /**
     * 正在下载。
     */
    public static final String DOWNING = "3";
    /**
     * 操作类型。
     */
    public static final String OPERATE_TYPE = "operateType";
    /**
     * 参数列表。
     */
    public static final String PARAM_LIST = "paramList";
    /**
     * Keys for an error code and, with KEY_ERRMSG, its message text.
     */
    public static final String KEY_ERRCODE = "errCode";
    public static final String KEY_ERRMSG = "errMsg";
    /**
     * Holds the same "result" string as RESULT, so either constant addresses the same map entry.
     */
    public static final String KEY_RESULT = "result";
}
