package cn.com.drabevia.ab.a5.runtime.log4j2;

/** Log state of one request context: the resolved teller log file name. */
public class AgreeLogInfo {

	private String fileName;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
