/*
 * Holds an ISO 8583 bitmap of up to 128 positions as 16 slots of 0–255, with position 1 as the top
 * bit of slot 0 and the extended-bitmap flag. addBit, removeBit and isBitExsit turn a position
 * into a slot and a mask. getBitmaps writes 8 or 16 bytes, depending on bit 1, and setBitmaps
 * reads them back, both in the encoding named by the bitmap type: raw bytes, hex text or binary
 * text.
 */
package cn.com.drabevia.ab.a5.abeci.out.analyzer;

import cn.com.drabevia.ab.a5.abeci.util.StringTool;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * iso8583 辅助类 获取位图以及其它一些信息
 */
public class Iso8583Helper {
	
	/**
	 * Compared with equals against the three DATA_TYPE_VALUE_* constants. Any other value makes
	 * getBitmaps throw and makes setBitmaps leave a cleared bitmap with nothing read.
	 */
	private String _bitmapType = DATA_TYPE_VALUE_BIN;

	// 对应位上的值为1则拥有此域否则为不存在
	private int[] m_nBitmaps = new int[16];

	public static final String DATA_TYPE_VALUE_BIN = "二进制型";

	public static final String DATA_TYPE_VALUE_STRING = "字符型";

	public static final String DATA_TYPE_VALUE_BIN_STRING = "二进制字符型";

	/**
	 * 增加指定位数的位图，超过64位时自动打开扩展位图标志
	 * 
	 * @param nPos
	 *            int
	 */
	public void addBit(int nPos) {
		if (nPos <= 0) {
			return;
		}
		// Position to slot and bit: nPos 11 gives slot 1, bit 3 (mask 0x20), and nPos 16 gives
		// slot 1, bit 8 (mask 0x01).
		int nBitId = (nPos - 1) / 8;
		int nBitPos = nPos % 8 == 0 ? 8 : nPos % 8;

		m_nBitmaps[nBitId] = addBit(m_nBitmaps[nBitId], nBitPos);

		// Any field past 64 needs the secondary bitmap, so bit 1 is set as well; without it
		// getBitmaps would emit only the first 8 bytes.
		if (nPos > 64) {
			if (!isBitExsit(1)) {
				addBit(1);
			}
		}
	}

	/**
	 * 获取位图
	 * 
	 * @return byte[]
	 */
	public byte[] getBitmaps() {
		int nBitMapLen = 8;

		// 扩展位图
		if (isBitExsit(1)) {
			nBitMapLen = 16;
		}

		if (_bitmapType.equals(DATA_TYPE_VALUE_BIN)) {
			byte[] ret = new byte[nBitMapLen];
			for (int i = 0; i < nBitMapLen; i++) {
				ret[i] = (byte) m_nBitmaps[i];
			}
			return ret;
		} else if (_bitmapType.equals(DATA_TYPE_VALUE_STRING)) {
			byte[] ret = new byte[nBitMapLen * 2];
			for (int i = 0; i < nBitMapLen; i++) {
				// Hex text form: slot 0xA2 becomes the characters 'A','2', so the output is twice
				// the bitmap length.
				String tmp = StringTool.fillChar(Integer.toHexString(
						m_nBitmaps[i]).toUpperCase(), '0', 2, true);
				ret[(i * 2)] = (byte) tmp.charAt(0);
				ret[(i * 2 + 1)] = (byte) tmp.charAt(1);
			}
			return ret;
		} else if (_bitmapType.equals(DATA_TYPE_VALUE_BIN_STRING)) {

			byte[] ret = new byte[nBitMapLen * 8];
			for (int i = 0; i < nBitMapLen; i++) {
				// Binary text form: slot 0x82 becomes "10000010", eight characters per slot, 64 or
				// 128 in all.
				String tmp = StringTool.fillChar(Integer.toBinaryString(
						m_nBitmaps[i]).toUpperCase(), '0', 8, true);
				for (int j = 0; j < 8; j++) {
					ret[8 * i + j] = (byte) tmp.charAt(j);
				}
			}
			return ret;
		}
		throw new RuntimeException("Bitmap类型非法 : " + _bitmapType);
	}

	public String getBitmapType() {
		return _bitmapType;
	}

	/**
	 * 初始化位图
	 * 
	 */
	public void initBitMap() {
		int n = m_nBitmaps.length;
		for (int i = 0; i < n; i++) {
			m_nBitmaps[i] = 0x00;
		}
	}

	/**
	 * 判断指定位置是否存在
	 * 
	 * @param nPos
	 *            int
	 * @return boolean
	 */
	public boolean isBitExsit(int nPos) {
		int nBitId = (nPos - 1) / 8;
		int nBitPos = nPos % 8 == 0 ? 8 : nPos % 8;
		return isBitExsit(m_nBitmaps[nBitId], nBitPos);
	}

	/**
	 * 移除指定位数的位图
	 * 
	 * @param nPos
	 *            int
	 */
	public void removeBit(int nPos) {
		int nBitId = (nPos - 1) / 8;
		int nBitPos = nPos % 8 == 0 ? 8 : nPos % 8;

		m_nBitmaps[nBitId] = removeBit(m_nBitmaps[nBitId], nBitPos);
	}

	/**
	 * 设置位图
	 * 
	 * @param in
	 *            DataInputStream
	 */
	public void setBitmaps(DataInputStream in) throws IOException {
		// Cleared first because a message without the extended bitmap fills only slots 0–7, and
		// slots 8–15 must then read as absent.
		initBitMap();
		if (_bitmapType.equals(DATA_TYPE_VALUE_BIN)) {
			m_nBitmaps[0] = in.readByte();
			// readByte is signed, so adding 256 maps -126 back to 130 (0x82) and the bit tests see
			// 0–255.
			m_nBitmaps[0] = m_nBitmaps[0] < 0 ? 256 + m_nBitmaps[0]
					: m_nBitmaps[0];

			// 7 more bytes follow the first, or 15 when bit 1 of the first byte marks an extended
			// bitmap.
			int nNum = 7;
			// 扩展位图
			if (isBitExsit(m_nBitmaps[0], 1)) {
				nNum = 15;
			}

			for (int i = 0; i < nNum; i++) {
				m_nBitmaps[i + 1] = in.readByte();
				m_nBitmaps[i + 1] = m_nBitmaps[i + 1] < 0 ? 256 + m_nBitmaps[i + 1]
						: m_nBitmaps[i + 1];
			}
		} else if (_bitmapType.equals(DATA_TYPE_VALUE_STRING)) {
			byte[] tmp = new byte[2];
			// Each byte is read as two hex characters. readFully waits for both characters, so
			// tmp never holds stale characters.
			in.readFully(tmp);
			m_nBitmaps[0] = Integer.parseInt(new String(tmp), 16);

			int nNum = 7;
			// 扩展位图
			if (isBitExsit(m_nBitmaps[0], 1)) {
				nNum = 15;
			}

			for (int i = 0; i < nNum; i++) {
				in.readFully(tmp);
				m_nBitmaps[i + 1] = Integer.parseInt(new String(tmp), 16);
			}
		} else if (_bitmapType.equals(DATA_TYPE_VALUE_BIN_STRING)) {

			byte[] tmp = new byte[8];
			in.readFully(tmp);
			m_nBitmaps[0] = Integer.parseInt(new String(tmp), 2);

			int nNum = 7;
			// 扩展位图
			if (isBitExsit(m_nBitmaps[0], 1)) {
				nNum = 15;
			}

			for (int i = 0; i < nNum; i++) {
				in.readFully(tmp);
				m_nBitmaps[i + 1] = Integer.parseInt(new String(tmp), 2);
			}
		}
	}

	public void setBitmapType(String bitmapType) {
		this._bitmapType = bitmapType;
	}

	static public int addBit(int nBit, int nPos) {
		if (nPos <= 0) {
			return nBit;
		}
		// Builds the mask 1 << (8 - nPos), so position 1 is 0x80 and position 8 is 0x01;
		// isBitExsit and removeBit build the same mask.
		int nAdd = 1;
		for (int i = 0; i < 8 - nPos; i++) {
			nAdd = nAdd << 1;
		}

		return nBit | nAdd;
	}

	static public boolean isBitExsit(int nBit, int nPos) {
		if (nPos <= 0) {
			return false;
		}
		int nAdd = 1;
		for (int i = 0; i < 8 - nPos; i++) {
			nAdd = nAdd << 1;
		}

		return (nBit & nAdd) > 0;
	}

	static public int removeBit(int nBit, int nPos) {		
		if (nPos <= 0) {
			return nBit;
		}
		int nAdd = 1;
		for (int i = 0; i < 8 - nPos; i++) {
			nAdd = nAdd << 1;
		}

		// XOR with all ones inverts the mask, so 0x20 becomes ...FFDF and the AND clears only that
		// bit.
		nAdd = nAdd ^ 0xFFFFFFFF;

		return nBit & nAdd;
	}
}
