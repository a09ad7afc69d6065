/*
 * Encodes a ByteBuffer to base64 text with a static, stateless method, and decodes streamed base64
 * through an instance that keeps an unfinished four-character group between calls, so a group
 * split across two buffers is joined. A static block builds both lookup tables: 6-bit value to
 * alphabet byte, and byte to 6-bit value, with -1 for bytes outside the alphabet. The decoder
 * skips non-alphabet bytes. If a listener is set, a newline hands control to it and drops any
 * pending group. dispose resets that pending group.
 */
package cn.com.drabevia.ab.testscripts;

import org.apache.mina.common.ByteBuffer;

/**
 * 
 *  <p>用来处理base64编码和解码</p>
 *
 */
public class Base64 {
    
    /**
     * 两个字节16个bit位
     */
	static final int SIXTEENBIT = 16;
	/**
	 * 3个字节24个bit位
	 */
	static final int TWENTYFOURBITGROUP = 24;
	/**
	 * 一个字节8位
	 */
	static final int EIGHTBIT = 8;
	/**
	 * 解码时每组的字节数
	 */
	static final int FOURBYTE = 4;
	/**
	 * 填充符
	 */
	static final byte PAD = (byte) '=';
	/**
	 * base 64 的 CHUNCK 大小
	 * 每行不超过76个字符
	 */
	static final int CHUNK_SIZE = 76;
	/**
	 * 解码表的长度
	 */
	static final int BASELENGTH = 256;
	/**
	 * 编码表的长度
	 */
	static final int LOOKUPLENGTH = 64;
	/**
	 * 符号位
	 */
	static final int SIGN = -128;
	/**
	 * 新行
	 */
	static final byte[] CHUNK_SEPARATOR = "\r\n".getBytes();
	/**
	 * 字符到base64数值的反查表，用来解码
	 */
	private static byte[] base64Alphabet = new byte[BASELENGTH];
	/**
	 * base64数值到字符的查询表，用来编码
	 */
	private static byte[] lookUpBase64Alphabet = new byte[LOOKUPLENGTH];
	// 静态代码块中设置编码查询表和解码查询表
	static {
		// Every slot starts at -1 so isBase64 rejects any byte the loops below do not assign.
		for (int i = 0; i < BASELENGTH; i++) {
			base64Alphabet[i] = -1;
		}
		for (int i = 'Z'; i >= 'A'; i--) {
			base64Alphabet[i] = (byte) (i - 'A');
		}
		for (int i = 'z'; i >= 'a'; i--) {
			base64Alphabet[i] = (byte) (i - 'a' + 26);
		}

		for (int i = '9'; i >= '0'; i--) {
			base64Alphabet[i] = (byte) (i - '0' + 52);
		}

		base64Alphabet['+'] = 62;
		base64Alphabet['/'] = 63;

		for (int i = 0; i <= 25; i++) {
			lookUpBase64Alphabet[i] = (byte) ('A' + i);
		}

		for (int i = 26, j = 0; i <= 51; i++, j++) {
			lookUpBase64Alphabet[i] = (byte) ('a' + j);
		}

		for (int i = 52, j = 0; i <= 61; i++, j++) {
			lookUpBase64Alphabet[i] = (byte) ('0' + j);
		}

		lookUpBase64Alphabet[62] = (byte) '+';
		lookUpBase64Alphabet[63] = (byte) '/';
	}

	/**
	 * 将原数据编码后写入目标ByteBuffer
	 * 
	 * @param binaryData
	 *            原数据
	 * 
	 * @param target
	 *            目标ByteBuffer
	 */
	public static void encodeBase64Buffer(ByteBuffer binaryData, ByteBuffer target) {

		// Splits the input into full 3-byte groups and a tail; for example, 5 remaining bytes give
		// 40 bits, one triplet and 16 leftover bits, which takes the SIXTEENBIT branch and ends in
		// one pad.
		int lengthDataBits = binaryData.remaining() * EIGHTBIT;
		int fewerThan24bits = lengthDataBits % TWENTYFOURBITGROUP;
		int numberTriplets = lengthDataBits / TWENTYFOURBITGROUP;

		byte val1, val2, val3;
		byte b1 = 0, b2 = 0, b3 = 0;
		int encodedIndex = 0;
		int i = 0;
		for (i = 0; i < numberTriplets; i++) {
			b1 = binaryData.get();
			b2 = binaryData.get();
			b3 = binaryData.get();

			byte l = (byte) (b2 & 0x0f);
			byte k = (byte) (b1 & 0x03);

			// Java's >> sign-extends a negative byte, so the XOR clears the copied sign bits; for
			// (byte)0xFF, -1 >> 2 is -1, XOR 0xc0 then the byte cast leaves 0x3F, a valid index
			// 63.
			val1 = ((b1 & SIGN) == 0) ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ 0xc0);
			val2 = ((b2 & SIGN) == 0) ? (byte) (b2 >> 4) : (byte) ((b2) >> 4 ^ 0xf0);
			val3 = ((b3 & SIGN) == 0) ? (byte) (b3 >> 6) : (byte) ((b3) >> 6 ^ 0xfc);

			target.put(lookUpBase64Alphabet[val1]);
			// k << 4 places the low two bits of b1 above the top four bits of b2 to form the
			// second 6-bit index.
			target.put(lookUpBase64Alphabet[val2 | (k << 4)]);
			target.put(lookUpBase64Alphabet[(l << 2) | val3]);
			target.put(lookUpBase64Alphabet[b3 & 0x3f]);
			encodedIndex += 4;
		}

		// One leftover byte yields two characters followed by two pads.
		if (fewerThan24bits == EIGHTBIT) {
			b1 = binaryData.get();
			byte k = (byte) (b1 & 0x03);
			val1 = ((b1 & SIGN) == 0) ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ 0xc0);
			target.put(lookUpBase64Alphabet[val1]);
			target.put(lookUpBase64Alphabet[k << 4]);
			target.put(PAD);
			target.put(PAD);
		} else if (fewerThan24bits == SIXTEENBIT) {

			// Two leftover bytes yield three characters and one pad; the third index comes from
			// b2's low four bits shifted left by two.
			b1 = binaryData.get();
			b2 = binaryData.get();
			byte l = (byte) (b2 & 0x0f);
			byte k = (byte) (b1 & 0x03);

			val1 = ((b1 & SIGN) == 0) ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ 0xc0);
			val2 = ((b2 & SIGN) == 0) ? (byte) (b2 >> 4) : (byte) ((b2) >> 4 ^ 0xf0);

			target.put(lookUpBase64Alphabet[val1]);
			target.put(lookUpBase64Alphabet[val2 | (k << 4)]);
			target.put(lookUpBase64Alphabet[l << 2]);
			target.put(PAD);
		}

	}

	/**
	 * 检查字符是否在base64中
	 * 
	 * @param octect
	 *            被检查的字符
	 * 
	 * @return true 如果字符是base64字符，否则false
	 */
	private static boolean isBase64(byte octect) {
		// The pad is accepted here so padded groups reach the group decoder; the & 0xff turns a
		// negative byte into an index from 0 to 255.
		if (octect == PAD) {
			return true;
		} else if (base64Alphabet[octect & 0xff] == -1) {
			return false;
		} else {
			return true;
		}
	}

	public interface DecodeListener {
		public void handleNewLine(Base64 base64, ByteBuffer src, ByteBuffer target, Object arg2);
	}

	/**
	 * Optional; when null, a newline is not treated specially and is dropped like any other
	 * non-alphabet byte.
	 */
	private DecodeListener decodeListener;
	// 临时存放报文字节数组切割的块，每次四个字节
	private byte[] quad = new byte[FOURBYTE];
	// 当前块中已存放的字节数
	private int quadCount = 0;

	/**
	 * 解码base64 由于解码器要处理跨包的报文，因此有可能两个拆分的包一块儿过来， 有可能一块进行流水解码，因此需要成员变量
	 * quadCount 记录解码报文的一小部分进行缓存
	 * 
	 * @param encodedData
	 *            base64的源数据
	 * 
	 * @param target
	 *            解码报文的目标
	 * 
	 * @param arg2
	 *            传给监听器的上下文
	 */
	public void decodeBase64Buffer(ByteBuffer encodedData, ByteBuffer target, Object arg2) {

		byte byteValueBit1, byteValueBit2, byteValueBit3, byteValueBit4;
		while (encodedData.remaining() > 0) {

			byte val = encodedData.get();
			// The listener runs before the pending group is cleared and may itself read from
			// encodedData or write to target.
			if (val == '\n' && decodeListener != null) {
				decodeListener.handleNewLine(this, encodedData, target, arg2);
				quadCount = 0;
				continue;
			}
			// 只要是base64字母表里的字符才解码
			if (isBase64(val)) {
				quad[quadCount++] = val;
			} else {
				// 其他字符直接忽略
				continue;
			}

			if (quadCount < quad.length) {

				continue;
			}
			// Example: "TWFu" gives 19, 22, 5, 46, and the shifts below produce 77, 97, 110, the
			// bytes of "Man".
			byteValueBit1 = base64Alphabet[quad[0]];
			byteValueBit2 = base64Alphabet[quad[1]];
			byte b3 = quad[2];
			byte b4 = quad[3];

			if (b3 != PAD && b4 != PAD) {
				byteValueBit3 = base64Alphabet[b3];
				byteValueBit4 = base64Alphabet[b4];

				target.put((byte) ((byteValueBit1 << 2) | (byteValueBit2 >> 4)));
				target.put((byte) (((byteValueBit2 & 0x0f) << 4) | ((byteValueBit3 >> 2) & 0x0f)));
				target.put((byte) ((byteValueBit3 << 6) | byteValueBit4));
			} else if (b3 == PAD) {

				// A pad in the third place yields one byte, and the fourth character is not
				// examined.
				target.put((byte) ((byteValueBit1 << 2) | (byteValueBit2 >> 4)));
			} else if (b4 == PAD) {

				// Only the fourth place is a pad, so two bytes come out.
				byteValueBit3 = base64Alphabet[b3];
				target.put((byte) ((byteValueBit1 << 2) | (byteValueBit2 >> 4)));
				target.put((byte) (((byteValueBit2 & 0x0f) << 4) | ((byteValueBit3 >> 2) & 0x0f)));
			}
			// Reset only after a full group, so fewer than four characters at the end of a buffer
			// stay in quad for the next call.
			quadCount = 0;
		}

	}

	public void dispose() {
		// Drops a pending partial group so the next decode starts on a group boundary.
		quadCount = 0;
	}

	public void setDecodeListner(DecodeListener listener) {
		this.decodeListener = listener;
	}
}
