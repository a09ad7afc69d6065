/*
 * Reads a GB18030 text into named blocks of key/value lookups. A line starting with '#' opens a
 * new block, and each later line "key value [alias]" stores key→value in that block and alias→key
 * in a parallel alias table. Both constructors pass every line through handleLine in file order,
 * so the fields block and block2 carry the open block from line to line. find and find2 look a key
 * up directly first and then through its alias.
 */
package cn.com.drabevia.ab.trade.ext.ftable.antlr.para;

import cn.com.drabevia.ab.resource.ResourcePlugin;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ParameterMapping {
    private static final Log logger = LogFactory.getLog(ParameterMapping.class);

    /**
     * Block name → map of primary key to value.
     */
    private HashMap blocks = new HashMap();

    /**
     * Block name → map of alias to primary key, kept under the same block names as blocks.
     */
    private HashMap blocks2 = new HashMap();

    /**
     * The maps of the block opened by the most recent '#' line; each data line is added to these.
     */
    HashMap block, block2;

    public void handleLine(String line) {

        // 去除首尾空白	
        line = StringUtils.trim(line);
        
        // 如果为空行，直接返回
        if (StringUtils.isEmpty(line)) 
            return;
        
        // 如果开头字符为"#"，以为着这是数据的分类标题
        if (line.startsWith("#")) {
            // stripStart removes every leading '#', so "## Currency" names the block "Currency";
            // reusing a name replaces the earlier maps in both tables.
            String block_name = StringUtils.trim(StringUtils.stripStart(line, "#"));

            block = new HashMap();
            block2 = new HashMap();
            blocks.put(block_name, block);
            blocks2.put(block_name, block2);

            return;
        }

        // The key runs up to the first whitespace; a line without whitespace leaves index at the
        // line length, giving the whole line as key and "" as value.
        char[] para_c = line.toCharArray();
        // index记录空白字符的位置
        int index = line.length();
        for (int i = 0; i < para_c.length; i++)
            if (Character.isWhitespace(para_c[i])) {
                // 发现第一个空白符
                index = i;
                break;
            }

        // key记录第一个空格前的字符串
        // key可以认为是参数一的值
        String key = line.substring(0, index);
        line = StringUtils.trim(StringUtils.substring(line, index));

        // 字符串以"]"结尾时，取出"[]"中的备用键
        String key2 = null;
        // For "01 Yuan [CNY]" the remainder is "Yuan [CNY]", the first '[' is at 5, the alias is
        // "CNY" and the value becomes "Yuan"; without a '[' the ']' stays part of the value.
        if (StringUtils.endsWith(line, "]")) {
            index = line.indexOf('[');
            if (index >= 0) {
                key2 = line.substring(index + 1, line.length() - 1);
                line = StringUtils.trim(line.substring(0, index));
            }
        }
        // value为值二
        String value = line;
        // A repeated key or alias in the same block keeps the value from the later line.
        block.put(key, value);
        if (key2 != null)
            block2.put(key2, key);
    }

	
    /**
     * 从流中读入数据
     * 
     * @param in输入流
     */
    public ParameterMapping(InputStream in) throws UnsupportedEncodingException, IOException {
        try {
            // The encoding is fixed at GB18030, and both catch blocks rethrow the same exception
            // unchanged.
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "GB18030"));
            String line;
            // 读取行
            while ((line = reader.readLine()) != null) {
                handleLine(line);
            }
            reader.close();
        } catch (UnsupportedEncodingException e) {
            throw e;
        }  catch (IOException e) {
            throw e;
        }
    }
	
    /**
     * 从文件中读取解析文件
     * @param filename 文件名
     */
    public ParameterMapping(String filename) throws UnsupportedEncodingException, FileNotFoundException, IOException {
        try {
            // The name goes to ResourcePlugin as given, with no directory prefix.
            InputStream in = ResourcePlugin.getDefault().getResourceStream(filename);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "GB18030"));
            String line;
            // 读取行
            while ((line = reader.readLine()) != null) {
                handleLine(line);
            }
            reader.close();
        } catch (UnsupportedEncodingException e) {
            throw e;
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        }
    }
    
	/**
	 * A direct key wins; otherwise the key is treated as an alias and mapped to its primary key.
	 * With "01 Yuan [CNY]" in block "Currency", both "01" and "CNY" return "Yuan", and an unknown
	 * block or key returns null.
	 */
	public String find(String block_name, String key) {
		String value = null;

		HashMap block = (HashMap) blocks.get(block_name);
		HashMap block2 = (HashMap) blocks2.get(block_name);

		if(block!=null) {
			value = (String) block.get(key);
			if(value==null&&block2!=null) {
				String k = (String) block2.get(key);
				if(k!=null)
					value = (String) block.get(k);
			}
		}
		return value;
	}

	/**
	 * Returns {primary key, value}, so "01" and "CNY" both give {"01", "Yuan"} for the line above;
	 * it returns null rather than an array when no value is found.
	 */
	public String[] find2(String block_name, String key) {
		String value1 = null;
		String value2 = null;

		HashMap block = (HashMap) blocks.get(block_name);
		HashMap block2 = (HashMap) blocks2.get(block_name);

		if(block!=null) {
			value1 = key;
			value2 = (String) block.get(key);
			if(value2==null&&block2!=null) {
				value1 = (String) block2.get(key);
				if(value1!=null)
					value2 = (String) block.get(value1);
			}
		}
		if(value2==null) return null;
		String[] res = new String[2];
		res[0] = value1;
		res[1] = value2;
		return res;
	}
	
	

	/**
	 * Loads "para.in" through ResourcePlugin and logs sample lookups only at debug level; any
	 * exception is logged as an error.
	 */
	public static void main(String[] args) {
		try {
			ParameterMapping pm = new ParameterMapping("para.in");
			if (logger.isDebugEnabled()) {
				logger.debug("main(String[]) - 查找结果：" +pm.find("BC汇票状态","3")); //$NON-NLS-1$
			}
			if (logger.isDebugEnabled()) {
				logger.debug("main(String[]) - 查找结果：" +pm.find("货币-1","01")); //$NON-NLS-1$
			}
			if (logger.isDebugEnabled()) {
				logger.debug("main(String[]) - 查找结果：" +pm.find("货币-1","CNY")); //$NON-NLS-1$
			}
			if (logger.isDebugEnabled()) {
				logger.debug("main(String[]) - 查找结果：===" +pm.find2("货币-1","01")[0]); //$NON-NLS-1$
			}
			if (logger.isDebugEnabled()) {
				logger.debug("main(String[]) - 查找结果：===" +pm.find2("货币-1","01")[1]); //$NON-NLS-1$
			}
			if (logger.isDebugEnabled()) {
				logger.debug("main(String[]) - 查找结果：===" +pm.find2("货币-1","CNY")[0]); //$NON-NLS-1$
			}
			if (logger.isDebugEnabled()) {
				logger.debug("main(String[]) - 查找结果：===" +pm.find2("货币-1","CNY")[1]); //$NON-NLS-1$
			}
		} catch (Exception e) {
			logger.error("main(String[])", e); //$NON-NLS-1$
		}
	}
}
