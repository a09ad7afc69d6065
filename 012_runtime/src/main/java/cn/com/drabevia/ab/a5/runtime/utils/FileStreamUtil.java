/*
 * Reads a whole input stream as UTF-8 text and appends a newline after every line, so the result
 * ends with one even when the source did not.
 */
package cn.com.drabevia.ab.a5.runtime.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 文件操作的工具方法
 */
public class FileStreamUtil {
    private static final Log logger = LogFactory.getLog(FileStreamUtil.class);

    /**
     * 从输入流中读取JSON字符串
     *
     * @param in 字节输入流
     * @return json数据字符串
     */
    public static String readJsonString(InputStream in) {
        String line = null;
        StringBuffer sb = new StringBuffer();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            while ((line = br.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            // On an IOException the text read so far is returned, not an error; try-with-resources
            // closes the reader either way.
            logger.error("读取文件出错：" + e.getMessage(), e);
        }
        return sb.toString();
    }
}
