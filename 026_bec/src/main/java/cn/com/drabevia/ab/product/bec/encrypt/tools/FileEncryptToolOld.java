/*
 * Encrypts or decrypts a whole file as a single string through Encryption and writes the result to
 * a second path. When no key is passed, both directions fall back to getKey, which reads two
 * plugin preferences and decrypts one with the other. Each method first reads the source
 * completely and closes it, and only then opens the destination, so a failed read leaves no output
 * file. Failures are printed to standard error and never reported to the caller. fileDecrypt also
 * strips trailing filler characters from the decrypted text.
 */
package cn.com.drabevia.ab.product.bec.encrypt.tools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import java.util.regex.Pattern;

import org.eclipse.core.runtime.Platform;

/**
 * @description 文件加解密
 **/
public class FileEncryptToolOld {
	public FileEncryptToolOld() {
	}


	/**
	 * <p>
	 * Summary: 获得解密密钥
	 * </p>
	 */
	private static String getKey() {
		// Both lookups use the bec plugin's preference scope; the third argument is the value
		// returned when the preference is not set.
		String sys_key = Platform.getPreferencesService().getString("cn.com.drabevia.ab.product.bec",
				"sys_key",
				"123456789012345678901234567890123456789012345678",
                null);
		
		String pub_key = Platform.getPreferencesService().getString("cn.com.drabevia.ab.product.bec",
				"pub_key",
				"PUB_KEY_PLACEHOLDER",
                null);
		// The key is pub_key decrypted with sys_key; if that decryption throws, sys_key itself is
		// used as the key.
		try {
			return Encryption.decrypt(pub_key,sys_key);
		} catch (Exception e) {
			e.printStackTrace();
			return sys_key;
		}
	}
	/**
	 * <p>
	 * Summary: 文件加密
	 * </p>
	 * 
	 * @param sourceFilePath
	 *            加密文件路径
	 * @param desFilePath
	 *            加密之后生成的文件路径
	 */
	public static void fileEncrypt(String sourceFilePath, String desFilePath,String key) {
		FileInputStream fis = null;
		BufferedReader br = null;
		StringBuffer sb = new StringBuffer();
		
		try {
			int byteread = 0;
			byte[] tempByte = new byte[1024];
			// The file is read as raw bytes and decoded once with the platform default charset, so
			// its line breaks are kept as they are.
			fis = new FileInputStream(new File(sourceFilePath));
			// Read errors are printed and nothing is encrypted or written.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while ((byteread = fis.read(tempByte)) != -1) {
				bos.write(tempByte, 0, byteread);
			}
			sb.append(new String(bos.toByteArray()));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				fis = null;
			}
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				br = null;
			}
		}

		BufferedWriter bw = null;
		try {
			String DESEDEKEY=key;
			if(DESEDEKEY==null||DESEDEKEY.equals("")){
				DESEDEKEY = getKey();
			}
			// The substring spans the whole buffer, so the full text is encrypted in one call.
			String encryptContent = Encryption.encrypt(sb.toString().substring(0,
					sb.toString().length()), DESEDEKEY);
			// Written in the platform default charset, as is fileDecrypt's output.
			bw = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(desFilePath)));
			bw.write(encryptContent);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				bw.close();
			} catch (Exception e) {
				bw = null;
			}
		}
	}
	/**
	 * <p>
	 * Summary: 文件解密
	 * </p>
	 * 
	 * @param sourceFilePath
	 *            加密文件路径
	 * @param desFilePath
	 *            解密之后生成的文件路径
	 */
	public static void fileDecrypt(String sourceFilePath, String desFilePath,String key) {
		FileInputStream fis = null;
		BufferedReader br = null;
		StringBuffer sb = new StringBuffer();
		try {
			fis = new FileInputStream(new File(sourceFilePath));
			// readLine strips line terminators, so the ciphertext lines are joined into one string
			// with no separators; the starting empty string adds nothing.
			br = new BufferedReader(new InputStreamReader(fis));
			String content = "";
			while (content != null) {
				sb.append(content);
				content = br.readLine();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				fis = null;
			}
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				br = null;
			}
		}
		BufferedWriter bw = null;
		try {
			String DESEDEKEY=key;
			if(DESEDEKEY==null||DESEDEKEY.equalsIgnoreCase("")){
				DESEDEKEY = getKey();
			}
			// Decrypted text shorter than 8 characters makes the substring calls below throw; the
			// exception is printed and no output file is opened.
			String encryptContent = Encryption.decrypt(sb.toString(), DESEDEKEY);
			// Drops trailing filler: a run of the last character at the end of the final 8
			// characters is removed only when it is a filler character (code 0 to 8), so text that
			// needed no padding, such as "ABCDEF11", is kept whole.
			String last=encryptContent.substring(encryptContent.length()-1, encryptContent.length());
			String last8=encryptContent.substring(encryptContent.length()-8, encryptContent.length());
			// For "ABC" followed by five characters of code 5, last8 is the whole string, the run
			// of code-5 characters is removed, and "ABC" is written.
			if (last.charAt(0) <= 8) {
				last8=last8.replaceAll(Pattern.quote(last) + "+$", "");
			}
			bw = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(desFilePath)));
			// Only the final 8 characters can be trimmed; everything before them is written
			// unchanged.
			bw.write(encryptContent.substring(0,encryptContent.length()-8)+last8);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (bw != null) {
					bw.close();
				}
			} catch (IOException e) {
				bw = null;
			}
		}
	}
	/**
	 * @param args
	 */
	public static void main(String[] args) {
		
	}

}
