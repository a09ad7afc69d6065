/*
 * Converts objects to and from Java serialization form, either through a temporary file whose path
 * stands for the object or through a string holding the raw bytes. Each path or string made here
 * is read back by the matching deserialize method.
 */
package cn.com.drabevia.ab.trade.core.tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjectUtils {

	/**
	 * 序列化
	 * 
	 * @param sop
	 * @return
	 */
	public static String serialize(Object sop) {
		ObjectOutputStream out = null;
		String tempPath = "";
		try {
			// Each call creates a new temp file and returns its path; an IOException while
			// creating or writing it returns null instead.
			tempPath = File.createTempFile("object", ".serialize").getAbsolutePath();
			out = new ObjectOutputStream(new FileOutputStream(tempPath));
			out.writeObject(sop);
		} catch (IOException e) {
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return tempPath;
	}

	/**
	 * 反序列化
	 * 
	 * @param fileName
	 * @return
	 */
	public static Object deserialize(String fileName) {
		ObjectInputStream in = null;
		Object o = null;
		try {
			in = new ObjectInputStream(new FileInputStream(fileName));
			o = in.readObject();
			return o;
		} catch (Exception e) {
			return o;
		}finally{
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 将对象序列化
	 * 
	 * @param object
	 * @return String
	 * @throws Exception
	 */
	public static String serializeToString(Object object) throws Exception {
		if (object == null) {
			return null;
		}
		// Only Serializable instances get past this check, so others fail before any bytes are
		// written.
		if (!checkSerialize(object)) {
			throw new Exception("该对象不支持序列化操作" + object.getClass().getName());
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		String result = "";
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(baos);
			out.writeObject(object);
			out.flush();
			// ISO8859-1 maps each byte value 0 to 255 to exactly one char, so deserializeToObject
			// gets back the same bytes from the string.
			result = baos.toString("ISO8859-1");

		} catch (IOException e) {
			throw new IOException("写对象时发生错误,错误原因\n" + e.getMessage());
		} finally {
			try {
				if (out != null)
					out.close();
				if (baos != null)
					baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 反序列化的过程
	 *
	 * @param content
	 *            need deserialize String
	 * @return deserialize object
	 * @throws Exception
	 */
	public static Object deserializeToObject(String content)
			throws Exception {
		if (content == null) {
			return null;
		}
		// An empty string gives back an empty string rather than an object, and null gives null.
		if (content.length() == 0) {
			return "";
		}
		ObjectInputStream in = null;
		Object o = null;
		ByteArrayInputStream bais = new ByteArrayInputStream(
				content.getBytes("ISO8859-1"));
		try {
			in = new ObjectInputStream(bais);
			o = in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("读对象时发生错误，错误原因\n" + e.getMessage());
		} finally {
			try {
				if (in != null)
					in.close();
				if (bais != null)
					bais.close();
			} catch (IOException e) {
			}
		}
		return o;
	}

	/**
	 * 判别对象是否可以串行化
	 * 
	 * @param object
	 * @return boolean
	 */
	private static boolean checkSerialize(Object object) {
		return object instanceof Serializable;
	}
}
