/*
 * Computes DES-based MACs and an encrypted PIN block for CBOD messages, and returns each as an
 * uppercase hex string. The four MAC methods share one path. They scan at most 512 input units,
 * optionally capped lower by a caller length, and keep only printable ASCII from 0x20 to 0x7e. The
 * kept bytes then go to Des.MacArithmetic with the first work key from SetWorkKey. ENPINDATA
 * builds its Des with the second argument true and passes the PIN, account and work key to
 * Ansix99.
 */
package cn.com.drabevia.ab.trade.ext.cbod;

public class CBODEncrypt {

	public static String MACDATA(String SourceStr, String MAC_KEY) throws Exception {
		/*
		对请求报文中除 MAC 域外的所有内容求MAC 并放置于MAC 域内
		其处理过程如下（以密钥分散算法为分组为8 个字节的DES 算法为例）：
		a.将所有发送数据(除MAC 域外)放在一缓冲区内
		b.将缓冲区先按8 字节进行分组，若缓冲区长度不是8 字节的整数倍，则在缓冲区的最后补0X00数据。
		c.用工作密钥对第一组8 字节的数据进行加密运算。运算是加密和解密交替多次使用，将加密后
		的(或解密后)的数据与第2 组8 字节数据进行异或，其过程一直重复至最后1 组数据。
		d.最后1 组数据加密运算结束后的数据为MAC。
		**/
		byte cup[] = new byte[8];
		// j advances with i on every character, not only on kept ones, so the 512 limit counts
		// characters scanned. A 600-character printable string yields its first 512 characters,
		// and control characters within them still use up that allowance.
		int len = SourceStr.length();
		StringBuffer sb = new StringBuffer();
		int i, j = 0;
		// 只保留可打印的 ASCII 字符，最多处理 512 个
		for (i = 0; i < len && j < 512; i++, j++)
			if (SourceStr.charAt(i) >= 0x20 && SourceStr.charAt(i) <= 0x7e)
				sb.append(SourceStr.charAt(i));
		// Only printable ASCII survives the filter, so an ASCII-compatible default charset gives
		// one byte per kept character.
		byte DesField[] = sb.toString().getBytes();
		Des CBODDES = new Des(MAC_KEY, false);
		cup = CBODDES.MacArithmetic(CBODDES.SetWorkKey()[0], DesField);
		return Des.byteArr2HexStr(cup).toUpperCase();
	}
	
	public static String MACDATA(byte[] SourceByte, String MAC_KEY) throws Exception {
		/*
		对请求报文中除 MAC 域外的所有内容求MAC 并放置于MAC 域内
		其处理过程如下（以密钥分散算法为分组为8 个字节的DES 算法为例）：
		a.将所有发送数据(除MAC 域外)放在一缓冲区内
		b.将缓冲区先按8 字节进行分组，若缓冲区长度不是8 字节的整数倍，则在缓冲区的最后补0X00数据。
		c.用工作密钥对第一组8 字节的数据进行加密运算。运算是加密和解密交替多次使用，将加密后
		的(或解密后)的数据与第2 组8 字节数据进行异或，其过程一直重复至最后1 组数据。
		d.最后1 组数据加密运算结束后的数据为MAC。
		**/
		byte cup[] = new byte[8];
		int len = SourceByte.length;
		byte bytBuff[] = new byte[512];
		byte DesField[];
		int i, j = 0;
		// Here the loop bounds i and j counts only kept bytes, so bytBuff's 512 slots cannot
		// overflow. Casting a negative byte to char sign-extends it to 0xFF80 or above, so bytes
		// 0x80 to 0xFF fail the range test and are dropped along with control bytes.
		for (i = 0; i < len && i < 512; i++)
			if ((char)SourceByte[i] >= 0x20 && (char)SourceByte[i] <= 0x7e)
				bytBuff[j++] = SourceByte[i];
		// DesField holds exactly the j kept bytes, so unused slots of bytBuff never reach the MAC.
		// For example, input {'1', 0x01, '2', 0x00} leaves j=2 and DesField "12".
		DesField = new byte[j];
		for(i=0; i<j; i++) DesField[i]=bytBuff[i];
		Des CBODDES = new Des(MAC_KEY, false);
		cup = CBODDES.MacArithmetic(CBODDES.SetWorkKey()[0], DesField);
		return Des.byteArr2HexStr(cup).toUpperCase();
	}

	public static String CBODMAC(byte[] SourceByte, String MAC_KEY, int Len) throws Exception {
		/*
		对请求报文中除 MAC 域外的所有内容求MAC 并放置于MAC 域内
		其处理过程如下（以密钥分散算法为分组为8 个字节的DES 算法为例）：
		a.将所有发送数据(除MAC 域外)放在一缓冲区内
		b.将缓冲区先按8 字节进行分组，若缓冲区长度不是8 字节的整数倍，则在缓冲区的最后补0X00数据。
		c.用工作密钥对第一组8 字节的数据进行加密运算。运算是加密和解密交替多次使用，将加密后
		的(或解密后)的数据与第2 组8 字节数据进行异或，其过程一直重复至最后1 组数据。
		d.最后1 组数据加密运算结束后的数据为MAC。
		**/
		byte cup[] = new byte[8];
		// Len caps how much of the array is examined: with 134 bytes and Len 100, only 100 are
		// filtered. A larger Len falls back to the array length, and a zero or negative Len gives
		// an empty DesField.
		int len = SourceByte.length<Len ? SourceByte.length: Len;
		byte bytBuff[] = new byte[512];
		byte DesField[];
		int i, j = 0;
		for (i = 0; i < len && i < 512; i++)
			if ((char)SourceByte[i] >= 0x20 && (char)SourceByte[i] <= 0x7e)
				bytBuff[j++] = SourceByte[i];
		DesField = new byte[j];
		for(i=0; i<j; i++) DesField[i]=bytBuff[i];
		Des CBODDES = new Des(MAC_KEY, false);
		cup = CBODDES.MacArithmetic(CBODDES.SetWorkKey()[0], DesField);
		return Des.byteArr2HexStr(cup).toUpperCase();
	}
	
	public static String CBODMAC(String SourceStr, String MAC_KEY, int Len) throws Exception {
		/*
		对请求报文中除 MAC 域外的所有内容求MAC 并放置于MAC 域内
		其处理过程如下（以密钥分散算法为分组为8 个字节的DES 算法为例）：
		a.将所有发送数据(除MAC 域外)放在一缓冲区内
		b.将缓冲区先按8 字节进行分组，若缓冲区长度不是8 字节的整数倍，则在缓冲区的最后补0X00数据。
		c.用工作密钥对第一组8 字节的数据进行加密运算。运算是加密和解密交替多次使用，将加密后
		的(或解密后)的数据与第2 组8 字节数据进行异或，其过程一直重复至最后1 组数据。
		d.最后1 组数据加密运算结束后的数据为MAC。
		**/
		byte cup[] = new byte[8];
		// The Len cap is applied first, and the 512-character scan limit then applies on top of
		// it.
		int len = SourceStr.length() < Len ? SourceStr.length() : Len;
		StringBuffer sb = new StringBuffer();
		int i, j = 0;
		for (i = 0; i < len && j < 512; i++, j++)
			if (SourceStr.charAt(i) >= 0x20 && SourceStr.charAt(i) <= 0x7e)
				sb.append(SourceStr.charAt(i));
		byte DesField[] = sb.toString().getBytes();
		Des CBODDES = new Des(MAC_KEY, false);
		cup = CBODDES.MacArithmetic(CBODDES.SetWorkKey()[0], DesField);
		return Des.byteArr2HexStr(cup).toUpperCase();
	}
	
	public static String ENPINDATA(String Account, String PIN_KEY, String Pin) throws Exception {
		/*
		用PIN 工作密钥结合账号对密码加密，返回大写十六进制串
		**/
		Des CBODDES = new Des(PIN_KEY, true);
		// The PIN and account reach Ansix99 unfiltered, unlike MAC input.
		return Des.byteArr2HexStr(CBODDES.Ansix99(Pin, Account, CBODDES.SetWorkKey()[0])).toUpperCase();
	}

	public static void main(String[] args) throws Exception {
		// Printable fields are separated by unset zero bytes and small binary bytes, and the
		// filter removes all of those before the MAC is computed.
		byte bytMacData[] = new byte[134];
		bytMacData[0] = '0';
		bytMacData[1] = '0';
		bytMacData[2] = '3';
		bytMacData[3] = '5';
		bytMacData[4] = '0';
		bytMacData[5] = '7';
		bytMacData[6] = '4';
		bytMacData[7] = '0';
		bytMacData[8] = '1';
		bytMacData[9] = '8';
		bytMacData[10] = '0';
		bytMacData[11] = '1';
		bytMacData[12] = '0';
		bytMacData[13] = '2';
		bytMacData[14] = '7';
		bytMacData[15] = '7';
		bytMacData[16] = '0';
		bytMacData[17] = '1';
		bytMacData[18] = '0';
		bytMacData[19] = '0';
		bytMacData[20] = '3';
		bytMacData[22] = 0x01;
		bytMacData[23] = '0';
		bytMacData[25] = 0x08;
		bytMacData[26] = '1';
		bytMacData[27] = '2';
		bytMacData[28] = '3';
		bytMacData[29] = '4';
		bytMacData[30] = '5';
		bytMacData[31] = '.';
		bytMacData[32] = '0';
		bytMacData[33] = '0';
		bytMacData[35] = 0x01;
		bytMacData[36] = '1';
		bytMacData[38] = 0x10;
		bytMacData[39] = '6';
		bytMacData[40] = '2';
		bytMacData[41] = '2';
		bytMacData[42] = '3';
		bytMacData[43] = '1';
		bytMacData[44] = '1';
		bytMacData[45] = '3';
		bytMacData[46] = '3';
		bytMacData[47] = '0';
		bytMacData[48] = '0';
		bytMacData[49] = '5';
		bytMacData[50] = '8';
		bytMacData[51] = '5';
		bytMacData[52] = '3';
		bytMacData[53] = '2';
		bytMacData[54] = '9';
		bytMacData[62] = 0x01;
		bytMacData[63] = '0';
		bytMacData[71] = 0x02;
		bytMacData[72] = '0';
		bytMacData[73] = '1';
		bytMacData[75] = 0x01;
		bytMacData[76] = '0';
		bytMacData[86] = 0x04;
		bytMacData[87] = '0';
		bytMacData[88] = '.';
		bytMacData[89] = '0';
		bytMacData[90] = '0';
		bytMacData[92] = 0x04;
		bytMacData[93] = '6';
		bytMacData[94] = '0';
		bytMacData[95] = '1';
		bytMacData[96] = '5';
		bytMacData[102] = 0x02;
		bytMacData[103] = 'K';
		bytMacData[104] = '1';
		bytMacData[108] = 0x01;
		bytMacData[109] = '0';
		bytMacData[111] = 0x01;
		bytMacData[112] = 'A';
		bytMacData[114] = 0x12;
		bytMacData[115] = '3';
		bytMacData[116] = '7';
		bytMacData[117] = '0';
		bytMacData[118] = '3';
		bytMacData[119] = '0';
		bytMacData[120] = '4';
		bytMacData[121] = '1';
		bytMacData[122] = '9';
		bytMacData[123] = '8';
		bytMacData[124] = '1';
		bytMacData[125] = '0';
		bytMacData[126] = '1';
		bytMacData[127] = '2';
		bytMacData[128] = '6';
		bytMacData[129] = '4';
		bytMacData[130] = '7';
		bytMacData[131] = '2';
		bytMacData[132] = '9';
		bytMacData[133] = '>';
		String MAC_KEY = "0123456789ABCDEF";
		// Len equals the array length of 134, which is under 512, so both calls filter the same
		// bytes and print the same MAC.
		System.out.println("MAC:" + CBODMAC(bytMacData, MAC_KEY, 134));
		System.out.println("MAC:" + MACDATA(bytMacData, MAC_KEY));
	}
}
