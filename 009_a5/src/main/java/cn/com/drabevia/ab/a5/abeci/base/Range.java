package cn.com.drabevia.ab.a5.abeci.base;

/**
 * 报文中的一段字节区间 [start, end)，作为 {@link ByteBufferDatagram} 内容的键.
 */
public final class Range {

	private final int start;

	private final int end;

	public Range(int start, int end) {
		this.start = start;
		this.end = end;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Range)) {
			return false;
		}
		Range other = (Range) obj;
		return start == other.start && end == other.end;
	}

	@Override
	public int hashCode() {
		return 31 * start + end;
	}

	@Override
	public String toString() {
		return "[" + start + "," + end + ")";
	}
}
