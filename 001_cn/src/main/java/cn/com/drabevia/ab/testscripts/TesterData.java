/*
 * Loads a recorded script as a list of string arrays, one per CSV record read as GBK text. A
 * missing file sets bad and leaves name and steps null. name is the file name without its last
 * extension.
 */
package cn.com.drabevia.ab.testscripts;

import cn.com.drabevia.commons.csv.CsvReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class TesterData {
	private boolean bad = false;

	public boolean isBad() {
		return bad;
	}

	private String name;
	private List steps;
	private String fileName;

	public String getName() {
		return name;
	}

	public List getSteps() {
		return steps;
	}

	public void setSteps(List steps) {
		this.steps = steps;
	}

	public TesterData(String fileName) {
		this.fileName = fileName;

		init();
	}

	private void init() {
		File file = new File(fileName);

		if (!file.exists()) {
			bad = true;
			return;
		}

		name = file.getName();
		int dotIndex = name.lastIndexOf('.');
		// dotIndex > 0 keeps a name such as ".trace" whole.
		if (dotIndex > 0) {
			name = name.substring(0, dotIndex);
		}

		steps = new ArrayList();

		CsvReader reader = null;
		try {
			reader = new CsvReader(new InputStreamReader(new FileInputStream(
					file), "GBK"));
			String[] line = null;
			while ((line = reader.readLine()) != null) {
				// An empty record ends reading, and the records after it are ignored.
				if (line.length <= 0) {
					break;
				}
				steps.add(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
