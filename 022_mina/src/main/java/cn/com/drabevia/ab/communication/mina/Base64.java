/*
 * Converts binary data to and from Base64 text inside MINA ByteBuffers, using the A–Z, a–z, 0–9,
 * '+', '/' alphabet with '=' padding. Encoding is a static, stateless pass that reads every
 * remaining source byte and writes four characters for each three-byte group, then a padded final
 * group. Decoding runs on an instance, because quad and quadCount keep an unfinished group of four
 * characters between calls, so input may arrive in pieces. Both directions use the two tables that
 * the static initializer fills.
 */
package cn.com.drabevia.ab.communication.mina;

import org.apache.mina.common.ByteBuffer;

public class Base64 {

	/**
	 * encodedBuffer needs room for four bytes per started group of three unless it auto-expands.
	 * Example: 0x4D 0x61 0x6E splits into 6-bit values 19, 22, 5 and 46, giving "TWFu". One
	 * leftover byte gives two characters plus "==", and two leftover bytes give three characters
	 * plus "=".
	 */
	public static void encodeBase64Buffer(ByteBuffer dataBuffer,
			ByteBuffer encodedBuffer) {
		int lengthDataBits = dataBuffer.remaining() * EIGHTBIT;
		int fewerThan24bits = lengthDataBits % TWENTYFOURBITGROUP;
		int numberTriplets = lengthDataBits / TWENTYFOURBITGROUP;
		byte b1, b2, b3;
		byte leftOver;
		byte l, h;

		int i = 0;
		for (i = 0; i < numberTriplets; i++) {
			b1 = dataBuffer.get();
			b2 = dataBuffer.get();
			b3 = dataBuffer.get();

			leftOver = (byte) (b2 & 0xf);
			l = (byte) (b1 & 0x03); // get the lower 2 bits of byte1;
			// Bytes shift as sign-extended ints, so for a negative byte the XOR clears the copied
			// sign bits: 0x80 >> 2 is 0xFFFFFFE0, XOR 0xC0 gives 0x...20, which casts to 32, the
			// same as an unsigned shift. The masks 0xf0 and 0xfc do the same for b2's top four
			// bits and b3's top two bits.
			h = (byte) ((b1 & SIGN) == 0 ? b1 >> 2 : (b1 >> 2) ^ 0xc0); // get the high 6 bits of byte1;
			byte val2 = (byte) ((b2 & SIGN) == 0 ? b2 >> 4 : (b2 >> 4) ^ 0xf0);

			byte val3 = (byte) ((b3 & SIGN) == 0 ? b3 >> 6 : (b3 >> 6) ^ 0xfc);

			encodedBuffer.put(lookUpBase64Alphabet[h]);
			encodedBuffer.put(lookUpBase64Alphabet[val2 | (l << 4)]);
			encodedBuffer.put(lookUpBase64Alphabet[(leftOver << 2) | val3]);
			encodedBuffer.put(lookUpBase64Alphabet[b3 & 0x3f]);
		}

		// 1 byte left over.
		if (fewerThan24bits == EIGHTBIT) {
			b1 = dataBuffer.get(); // take one byte

			l = (byte) (b1 & 0x03); // take the lower 2 bit;
			h = (byte) ((b1 & SIGN) == 0 ? b1 >> 2 : (b1 >> 2) ^ 0xc0);
			encodedBuffer.put(lookUpBase64Alphabet[h]);
			// Example: the single byte 0x4D gives h = 19 ('T') and 1 << 4 = 16 ('Q'), so the
			// output is "TQ==".
			encodedBuffer.put(lookUpBase64Alphabet[(l << 4)]);
			encodedBuffer.put(PAD);
			encodedBuffer.put(PAD);
		}
		// two bytes left over.
		else if (fewerThan24bits == SIXTEENBIT) {
			b1 = dataBuffer.get(); // take the first byte
			b2 = dataBuffer.get(); // take the second byte
			leftOver = (byte) (b2 & 0xf);
			l = (byte) (b1 & 0x03);
			h = (byte) ((b1 & SIGN) == 0 ? b1 >> 2 : (b1 >> 2) ^ 0xc0); // 6 bit

			byte val2 = (byte) ((b2 & SIGN) == 0 ? b2 >> 4 : (b2 >> 4) ^ 0xf0);

			encodedBuffer.put(lookUpBase64Alphabet[h]);
			encodedBuffer.put(lookUpBase64Alphabet[val2 | (l << 4)]);
			encodedBuffer.put(lookUpBase64Alphabet[leftOver << 2]);
			encodedBuffer.put(PAD);
		}
	}

	/**
	 * This character, '=', is special marker used at the end of the Base64 encoded data
	 * to signify that the end of the data has been reached.
	 */
	static final byte PAD = (byte) '=';

	static final int SIXTEENBIT = 16;
	static final int EIGHTBIT = 8;
	static final int SIGN = -128;
	static final int TWENTYFOURBITGROUP = 24;
	static final int FOURBYTE = 4;

	static final int CHUNK_SIZE = 76;
	static final byte[] CHUNK_SEPARATOR = "\r\n".getBytes();

	/**
	 * Decode table
	 */
	private static byte[] base64Alphabet = new byte[255];
	static final int BASELENGTH = 255;

	/**
	 * Encode table
	 */
	private static byte[] lookUpBase64Alphabet = new byte[64];
	/**
	 * Look Up Length
	 */
	static final int LOOKUPLENGTH = 64;

	private DecodeListener decodeListener;

	/**
	 * Initialization.
	 */
	static {
		// Initialize base64Alphabet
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

		// Initialize lookUpBase64Alphabet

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
	 * '=' is accepted even though its table entry is -1. The 0xff mask maps negative bytes to
	 * 128–255, and these either fail the bound check (255) or hit -1 entries.
	 */
	private static boolean isBase64(byte octect) {
		if (octect == PAD) {
			return true;
		} else if ((octect & 0xff) >= BASELENGTH
				|| base64Alphabet[octect & 0xff] == -1) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Between calls, quadCount (0–3) counts the characters already held in quad, so a group split
	 * across buffers is finished by the next decode call.
	 */
	private byte[] quad = new byte[FOURBYTE];

	private int quadCount = 0;

	public void decodeBase64Buffer(ByteBuffer base64Buffer,
			ByteBuffer decodedBuffer, Object extenal) {
		while (base64Buffer.remaining() > 0) {
			byte octect = base64Buffer.get();
			// Without a listener, a newline is skipped like any other non-alphabet byte. With a
			// listener, the listener receives the buffer positioned after the newline, and any
			// partial group is dropped.
			if (octect == '\n' && decodeListener != null) {
				decodeListener.handleNewLine(this, base64Buffer, decodedBuffer,
						extenal);
				quadCount = 0;
				continue;
			}

			if (!isBase64(octect)) {
				continue;
			}

			quad[quadCount++] = octect;
			if (quadCount < FOURBYTE) {
				continue; // not enough data
			}
			quadCount = 0;

			byte b1 = base64Alphabet[quad[0]];
			byte b2 = base64Alphabet[quad[1]];
			byte marker0 = quad[2];
			byte marker1 = quad[3];

			if (marker0 != PAD && marker1 != PAD) {
				// No PAD e.g 3cQl
				byte b3 = base64Alphabet[marker0];
				byte b4 = base64Alphabet[marker1];
				// Example: "TWFu" decodes to 19 << 2 | 22 >> 4 = 77 (0x4D), then (6 << 4) | 1 = 97
				// (0x61), then 5 << 6 | 46, which casts to 0x6E.
				decodedBuffer.put((byte) (b1 << 2 | b2 >> 4));
				decodedBuffer.put((byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf)));
				decodedBuffer.put((byte) (b3 << 6 | b4));
			} else {
				if (marker0 == PAD) {
					// Two padding characters, one decoded byte. e.g. 3k==
					decodedBuffer.put((byte) (b1 << 2 | b2 >> 4));
				} else if (marker1 == PAD) {
					// One padding character, two decoded bytes. e.g. 3kv=
					byte b3 = base64Alphabet[marker0];
					decodedBuffer.put((byte) (b1 << 2 | b2 >> 4));
					decodedBuffer.put((byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf)));
				}
			}

		}
	}

	public void dispose() {
		quadCount = 0;
	}

	public void setDecodeListner(DecodeListener decodeListener) {
		this.decodeListener = decodeListener;
	}

	public interface DecodeListener {

		public void handleNewLine(Base64 decoder, ByteBuffer in,
				ByteBuffer objectBuffer, Object extenal);

	}

}
