/*
 * Key names used in argument maps for file work. They cover source and destination paths, old and
 * new names for renaming, content, encoding, offset, size and line ranges, and result entries such
 * as success flags, existence, MD5, read content and file listings.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.constants;

public class FileConstants {
    public static final String SOURCE_FILE = "sourceFile";
    public static final String DESTINATION_PATH = "destinationPath";
    public static final String DESTINATION_FILE = "destinationFile";
    public static final String OLD_NAME = "oldName";
    public static final String NEW_NAME = "newName";
    public static final String CONTENT = "content";
    public static final String DIR = "dir";
    /**
     * The IS_* keys name boolean results. The delete key's string is isDeleteSuccess, with no
     * "File" in it, so look results up through the constant rather than by its name.
     */
    public static final String IS_CREATE_FILE_SUCCESS = "isCreateFileSuccess";
    public static final String IS_DELETE_FILE_SUCCESS = "isDeleteSuccess";
    public static final String IS_FILE_EXISTS = "isFileExists";
    public static final String MD5 = "md5";
    public static final String READLINE_CONTENT = "readLineContent";
    public static final String READ_CONTENT = "readContent";
    public static final String IS_RENAME_SUCCESS= "isRenameSuccess";
    public static final String IS_CREATE_DIR_SUCCESS = "isCreateDirSuccess";
    public static final String FILE_LIST = "fileList";
    public static final String ENCODING = "encoding";
    /**
     * FILE_OFFSET and FILE_SIZE map to the short keys offset and size, not to fileOffset or
     * fileSize.
     */
    public static final String FILE_OFFSET = "offset";
    public static final String FILE_SIZE = "size";
    public static final String FILE_PATH = "filePath";
    public static final String FILE_NAME = "fileName";

    //追加数据(true == 追加，false == 覆盖)
    public static final String APPEND = "append";
    //逐行读取数据时的起始行数
    public static final String STARTLINES = "startLines";
    //逐行读取数据时的结束行数
    public static final String ENDLINES = "endLines";
    //文件类型对应的分隔符
    public static final String SPLITOR = "splitor";

}
