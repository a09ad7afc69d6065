package cn.com.drabevia.ab.trade.ext.ftable.antlr;

/**
 * One field of an f-table template, as FTableTreeWalker reads it from a RECORD node: where it
 * prints, how wide, its format type and title, and where its value comes from (an index into the
 * pushed data array, or a key of the data map).
 */
public class Record {

	private int seq;

	private String name;

	private int locationRow;

	private int locationCol;

	private int length;

	private String doubleHeight;

	private String doubleWidth;

	private String type;

	private String title;

	private int arraySeq;

	private String dataKey;

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLocationRow() {
		return locationRow;
	}

	public void setLocationRow(int locationRow) {
		this.locationRow = locationRow;
	}

	public int getLocationCol() {
		return locationCol;
	}

	public void setLocationCol(int locationCol) {
		this.locationCol = locationCol;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setDoubleHeight(String doubleHeight) {
		this.doubleHeight = doubleHeight;
	}

	public void setDoubleWidth(String doubleWidth) {
		this.doubleWidth = doubleWidth;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getArraySeq() {
		return arraySeq;
	}

	public void setArraySeq(int arraySeq) {
		this.arraySeq = arraySeq;
	}

	public String getDataKey() {
		return dataKey;
	}

	public void setDataKey(String dataKey) {
		this.dataKey = dataKey;
	}
}
