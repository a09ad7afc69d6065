/*
 * Converts an older format-table text into a newer layout. convertStream reads the whole stream,
 * decodes it as GBK, passes the text to convertContent and re-encodes the result into an in-memory
 * stream. convertContent walks the lines in order, using flags that carry across lines: the first
 * non-comment line matching HEAD becomes the header, then each later line is normalized and
 * checked as a BOB_V_2007 record, a BC_V_2006 record, a script line or an end marker. If a record
 * appears before any BEGIN marker, a FMTBEGIN 1 line is inserted before it and FMTEND is appended
 * at the end, and join rebuilds the text.
 */
package cn.com.drabevia.ab.trade.ext.ftable.impl;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 将旧版本的格式表文件内容转换为新版本格式
 */
public class FTableVersionConvertor {

    private static final String ENCODING = "GBK";
    /**
     * Matches four digits, a quoted text, two comma-separated number pairs, three single word
     * characters, another quoted text, optional numbers and then a # with any tail.
     */
    private static final Pattern BOB_V_2007         = Pattern.compile("\\d\\d\\d\\d\\s+\".*\"\\s+\\d+,\\d+\\s+\\d+,\\d+\\s+\\w\\s+\\w\\s+\\w\\s+\".*\"\\s+(\\d+\\s+)*#.*");
    /**
     * Like BOB_V_2007 but with one number pair and one word character; group 1 ends after the pair
     * and group 2 starts at the word character, so text can be inserted between them.
     */
    private static final Pattern BC_V_2006          = Pattern.compile("(\\d\\d\\d\\d\\s+\".*\"\\s+\\d+,\\s{0,}\\d+\\s+)(\\w\\s+\".*\"\\s+(\\d+\\s+)*#.*)");
    private static final Pattern VALIDATE_NO_CHAR   = Pattern.compile("(\\d\\d\\d\\d\\s+\".*\"\\s+\\d+,\\s{0,}\\d+\\s+)(.*)");
    /**
     * Group 1 is greedy, so the split falls at the last place where a digit is directly followed
     * by #.
     */
    private static final Pattern VALIDATE_NUM_APPEND_CHAR   = Pattern.compile("(.*\\d)(#.*)");
    /**
     * Because the leading .* is greedy, group 1 starts at the last whitespace-bounded digit run:
     * for "abc 1 2 x", group 1 is "2 x".
     */
    private static final Pattern HEAD               = Pattern.compile(".*\\s+(\\d+\\s+.*)");
	private static final Pattern FMTBEGIN			= Pattern.compile("((FMT)|(FOR))BEGIN\\s+\\d+");
	private static final Pattern FMTEND				= Pattern.compile("((FMT)|(FOR))END");
    private static final String  DIFF_ADD_BCV2006_BOBV2007  = "1,4\tN\tN\t";

    public static InputStream convertStream(InputStream old_version)
            throws FileNotFoundException {
        byte[] buf = new byte[1024];
        ArrayList bufs = new ArrayList();
        int read_cnt = 0;
        try {
            // The loop stops at end of stream (-1) or on a zero-length read; each chunk is copied
            // because buf is reused.
            while ((read_cnt = old_version.read(buf)) > 0) {
                byte[] once = new byte[read_cnt];
                System.arraycopy(buf, 0, once, 0, read_cnt);
                bufs.add(once);
            }
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        // First pass sums the chunk lengths, so the second pass can copy every chunk into one
        // exactly sized array.
        int content_len = 0;
        for (int i = 0, s = bufs.size(); i < s; i++) {
            content_len += ((byte[]) bufs.get(i)).length;
        }
        buf = new byte[content_len];
        int destPos = 0;
        for (int i = 0, s = bufs.size(); i < s; i++) {
            byte[] once = (byte[]) bufs.get(i);
            System.arraycopy(once, 0, buf, destPos, once.length);
            destPos += once.length;
        }
        try {
            String content = new String(buf, ENCODING);
            content = convertContent(content);
            ByteArrayInputStream bais = new ByteArrayInputStream(content.getBytes(ENCODING));
            return bais;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only when GBK is not supported by the runtime.
        return old_version;
    }

    private static String convertContent(String old_version) {
        // 按行扫描
        String[] lines = old_version.split("\n");
        boolean headMatched = false;
        
        boolean fmtBeginMatched = false;
        boolean fmtEndMatched = false;
        
        boolean beginFlag = true;
        
        boolean addFmtEnd = false;
        for (int i = 0; i < lines.length; i++) {	//对文件进行逐行扫描处理
            // Comment lines pass through unchanged, even before the header.
            if (lines[i].trim().startsWith("#")) {
                continue;
            }
            if (headMatched == false) {
                Matcher matcher = HEAD.matcher(lines[i].trim());
                if (matcher.matches()) {
                    lines[i] = "demof\t" + matcher.group(1);
                    headMatched = true;
                }
            } else {
            	// Only the first BEGIN marker is handled; once a marker is found or inserted,
            	// later ones are left as they are.
            	if (fmtBeginMatched == false) {
            		Matcher matcher = FMTBEGIN.matcher(lines[i].trim());
            		if(matcher.matches()){
            			fmtBeginMatched = true;
            			if(beginFlag){	 //第一个BEGIN标识
                			lines[i] = lines[i].replace(matcher.group(1), "FMT");
                			beginFlag = true;
                		}	
            		}
            	}
                // The spacing and the added # come before the record checks, so a line like "...
                // 5#x" becomes "... 5    #x" and can then match.
                Matcher matcher = VALIDATE_NUM_APPEND_CHAR.matcher(lines[i].trim());
                if(matcher.matches()){
                	lines[i] = matcher.group(1)+"    "+matcher.group(2);	//数字与 #号之间添加空格
                }
                matcher = VALIDATE_NO_CHAR.matcher(lines[i].trim());	//判断是否为数值且无类型结尾则附一个 #
                if (matcher.matches() && lines[i].trim().indexOf("#") < 0) {
                    lines[i] = lines[i] + " #";
                }
                matcher = BOB_V_2007.matcher(lines[i].trim());	//识别BoBol版数据文件
                if (matcher.matches()) {
                	if (fmtBeginMatched == false) {
                		fmtBeginMatched = true;
                		// The embedded newline stays inside this element and survives the join as
                		// a separate line.
                		lines[i] = "FMTBEGIN 1\n" + lines[i];
                		addFmtEnd = true;
                	}
                } else {
                    matcher = BC_V_2006.matcher(lines[i].trim());
                    if (matcher.matches()) {
                        lines[i] = matcher.group(1) + DIFF_ADD_BCV2006_BOBV2007+matcher.group(2);
                        if (fmtBeginMatched == false) {
                    		fmtBeginMatched = true;
                    		lines[i] = "FMTBEGIN 1\n" + lines[i];
                    		addFmtEnd = true;
                    	}
                    }else{
                    	//BoBol脚本，增加替换	=  改成 == 
                    	if(lines[i].trim().startsWith("{")){
                    		lines[i] = lines[i].replaceAll("==", "=");
                    		lines[i] = lines[i].replaceAll("=", "==");
                    		
                    		lines[i] = lines[i].replaceAll("!==", "!=");
                    		lines[i] = lines[i].replaceAll("<==", "<=");
                    		lines[i] = lines[i].replaceAll(">==", ">=");
                    		lines[i] = lines[i].replaceAll("<>", "!=");
                    	}
                    	
                    	if(!fmtEndMatched){
                    		matcher = FMTEND.matcher(lines[i].trim());
                    		if(matcher.matches()){
                    			fmtEndMatched = true;
                    			// The end marker is renamed only when it sits on the last line of
                    			// the text.
                    			if(i == lines.length-1)//文件中最后一个END标识
                    				lines[i] = lines[i].replace(matcher.group(1), "FMT");
                    		}
                    		
                    	}
                    }
                }
            }
        }
       
        // FMTEND goes after the final line, paired with the FMTBEGIN inserted earlier.
        if(addFmtEnd == true){
        	lines[lines.length-1] += "\nFMTEND";
        }
        return join(lines, "\n");
    }

    /**
     * 自定义join函数
     * @param src
     * @param sep
     * @return
     */
    private static String join(String[] src, String sep) {
        // Needs at least one element; String.split never returns an empty array, so convertContent
        // always supplies one.
        StringBuffer buf = new StringBuffer();
        for (int i = 0, s = src.length - 1; i < s; i++) {
            buf.append(src[i]);
            buf.append(sep);
        }
        buf.append(src[src.length - 1]);
        return buf.toString();
    }
}
