/*
 * Parses GB18030 text into per-block lookup tables: a '#name' line opens a block, and each
 * following 'key value [key2]' line fills it. Each block keeps key to value in file order, value
 * to key, key2 to key, and key to key2. find and find2 fall back to treating a key as a key2
 * alias, findKey reverses a value to its key, and getItems and getComboItems list a block for
 * display. Both constructors read the whole input and print read errors instead of throwing,
 * keeping whatever was parsed.
 */
package cn.com.drabevia.ab.trade.core.common;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ParameterMapping {
	private HashMap blocks;
	private HashMap blocks2;
	private HashMap valueToKeys;

	private HashMap keyToKey2s;

	/**
	 * These are the tables of the block being parsed, and they stay null until a '#' line sets
	 * them, so a key line must follow a header.
	 */
	Map block;
	Map block2;
	Map valueToKey;
	Map keyToKey2;

	public ParameterMapping(InputStream fileStream) {
		blocks = new HashMap();
		blocks2 = new HashMap();
		valueToKeys = new HashMap();
		keyToKey2s = new HashMap();

		try {
			BufferedReader testData = new BufferedReader(new InputStreamReader(
					fileStream, "GB18030"));
			String line;
			while ((line = testData.readLine()) != null) {
				handleLine(line);
			}
			testData.close();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses the same way as the stream constructor but opens the named file; a missing file
	 * leaves every table empty.
	 */
	public ParameterMapping(String filename) {
		blocks = new HashMap();
		blocks2 = new HashMap();
		valueToKeys = new HashMap();

		keyToKey2s = new HashMap();

		try {
			BufferedReader testData = new BufferedReader(new InputStreamReader(
					new FileInputStream(filename), "GB18030"));
			String line;
			while ((line = testData.readLine()) != null) {
				handleLine(line);
			}
			testData.close();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Searches key in specified block_name
	 * 
	 * @param block_name
	 * @param key
	 */
	public String find(String block_name, String key) {
		// Null arguments give an empty string, while an unknown block or key gives null, so
		// callers must handle both.
		if (block_name == null || key == null) {
			return "";
		}
		String value = null;
		HashMap block = (HashMap) blocks.get(block_name);
		HashMap block2 = (HashMap) blocks2.get(block_name);
		if (block != null) {
			value = (String) block.get(key);
			// The key may be a key2 alias. For example, after 'A01 Cash [C]', find(b, "C") maps C
			// to A01 and returns Cash.
			if (value == null && block2 != null) {
				String k = (String) block2.get(key);
				if (k != null) {
					value = (String) block.get(k);
				}
			}
		}

		return value;
	}

	/**
	 * Searches key by value in specified block_name
	 * 
	 * @param block_name
	 * @param value
	 */
	public String findKey(String block_name, String value) {
		if (block_name == null || value == null) {
			return "";
		}
		Map valueToKey = (Map) valueToKeys.get(block_name);
		if (valueToKey != null) {
			// Each line overwrites this map, so a value shared by several keys maps to the last
			// key read.
			return (String) valueToKey.get(value);
		} else {
			return null;
		}
	}

	/**
	 * Searches key in specified block_name, returning the key and its value
	 * 
	 * @param block_name
	 * @param key
	 */
	public String[] find2(String block_name, String key) {

		// Null arguments give two empty strings and a miss gives null. The first element is the
		// resolved primary key, so find2(b, "C") gives {"A01", "Cash"}.
		if (block_name == null || key == null) {
			return new String[] { "", "" };
		}

		String value1 = null;
		String value2 = null;
		HashMap block = (HashMap) blocks.get(block_name);
		HashMap block2 = (HashMap) blocks2.get(block_name);
		if (block != null) {
			value1 = key;
			value2 = (String) block.get(key);
			if (value2 == null && block2 != null) {
				value1 = (String) block2.get(key);
				if (value1 != null) {
					value2 = (String) block.get(value1);
				}
			}
		}

		if (value2 == null)
			return null;

		String[] res = new String[2];
		res[0] = value1;
		res[1] = value2;
		return res;

	}

	/**
	 * line format is
	 * 
	 * <pre>
	 *  #block_name
	 *  or
	 *  key value [key2]
	 * </pre>
	 * @param line
	 */
	public void handleLine(String line) {

		line = StringUtils.trim(line);

		if (StringUtils.isEmpty(line)) {
			return;
		}
		if (line.startsWith("#")) {
			// Every leading '#' is stripped, so '##fees' and '#fees' name one block, and a
			// repeated block name replaces the earlier tables.
			String block_name = StringUtils.stripStart(line, "#");
			block_name = StringUtils.trim(block_name);
			block = new LinkedHashMap();
			block2 = new HashMap();
			valueToKey = new HashMap();

			keyToKey2 = new HashMap();

			blocks.put(block_name, block);
			blocks2.put(block_name, block2);
			valueToKeys.put(block_name, valueToKey);

			keyToKey2s.put(block_name, keyToKey2);

			return;
		}
		// The key ends at the first whitespace; a line without any becomes a key with an empty
		// value.
		char[] para_c = line.toCharArray();
		int index = line.length();
		for (int i = 0; i < para_c.length; i++) {
			if (Character.isWhitespace(para_c[i])) {
				index = i;
				break;
			}
		}
		String key2 = null;
		String key = line.substring(0, index);
		line = StringUtils.trim(StringUtils.substring(line, index));

		// A trailing bracket group becomes key2, so 'A01 Cash [C]' gives key A01, value Cash and
		// key2 C. A ']' without a '[' stays in the value.
		if (line.endsWith("]")) {
			index = line.indexOf('[');
			if (index >= 0) {
				key2 = line.substring(index + 1, line.length() - 1);
				line = StringUtils.trim(line.substring(0, index));
			}
		}
		String value = line;
		// A repeated key replaces its value here, but the old value still maps to that key in
		// valueToKey.
		block.put(key, value);
		valueToKey.put(value, key);

		if (key2 != null) {
			block2.put(key2, key);
		}
		if (key2 != null) {
			keyToKey2.put(key, key2);
		}

	}

	public String[] getItems(String block_name) {
		if (block_name == null)
			return new String[0];

		String[] items = new String[0];
		HashMap block = (HashMap) blocks.get(block_name);
		if (block != null)
			items = (String[]) block.values().toArray(new String[0]);
		return items;
	}

	public String[] getComboItems(String block_name, String splitor) {
		if (block_name == null)
			return new String[0];

		String[] comboItems = new String[0];
		Map block = (Map) blocks.get(block_name);

		if (block != null) {
			// Entries follow file order because each block is a LinkedHashMap, and each entry is
			// key, separator, value, for example 'A01-Cash' with the default '-'.
			comboItems = new String[block.size()];
			int i = 0;
			Iterator iter = block.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				comboItems[i] = entry.getKey() + splitor + entry.getValue();
				i++;
			}
			return comboItems;
		}
		return comboItems;
	}

	public String[] getComboItems(String block_name) {
		return getComboItems(block_name, "-");
	}

	/**
	 * keyName + keyValue + keyDesrc for example:05 柜员编号 [0]
	 * 
	 * @param block_name
	 */
	public String[] getComboItems2(String block_name) {
		if (block_name == null)
			return new String[0];

		String[] comboItems = new String[0];
		Map block = (Map) blocks.get(block_name);
		Map keyToKey2 = (Map) keyToKey2s.get(block_name);
		if (block != null) {
			comboItems = new String[block.size()];
			int i = 0;
			Iterator iter = block.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				comboItems[i] = entry.getKey() + " " + entry.getValue();
				// The alias is appended only when it is non-empty, so 'A01 Cash []' is listed as
				// 'A01 Cash'.
				if (keyToKey2 != null) {
					String key2 = (String) keyToKey2.get(entry.getKey());
					if (key2 != null && key2.length() != 0) {
						comboItems[i] = comboItems[i] + " [" + key2 + "]";
					}
				}
				i++;
			}
			return comboItems;
		}
		return comboItems;
	}
}
