/*
 * Packs and unpacks ISO 8583 style messages laid out as a header, a bitmap kept by _helper, then
 * the field data. To build, init clears the bitmap and the output buffer. Each buildField call
 * then appends one field's bytes to _byteOut through _dataOut and sets that field's bit, and
 * exportMessageData puts the header and bitmaps in front. To parse, setData wraps the input in
 * _dataIn and loadHead reads the header and bitmap; parseField then reads the fields one after
 * another and stores each value in the context node map. init must run first, because loadHead
 * uses the header type and length that it reads.
 */
package cn.com.drabevia.ab.a5.abeci.out.analyzer;

import cn.com.drabevia.ab.a5.abeci.config.FieldConfig;
import cn.com.drabevia.ab.a5.abeci.util.BcdTool;
import cn.com.drabevia.ab.a5.abeci.util.OgnlHelper;
import cn.com.drabevia.ab.a5.runtime.ade.format.StringFormat;
import cn.com.drabevia.ab.a5.abeci.util.StringTool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Iso8583Analyzer extends BaseAnalyzer {
	private static final Log logger = LogFactory.getLog(Iso8583Analyzer.class);
	private String _bitmapType;

	@Override
	public byte[] exportMessageData() throws Exception {
		try {
			// 构造包头
			byte[] byHead = null;
			// The header text is the result of evaluating _headVarName as an expression against
			// the context. With the BCD type it is then packed two digits to a byte.
			byHead = getBytes(OgnlHelper.parseExpressionResult(context,
					_headVarName), getEncoding());
			if (_headType.equals(DATA_TYPE_VALUE_BCD)) {
				byHead = BcdTool.ascToBcd(byHead, 0, true);
			}

			byte[] bitmaps = _helper.getBitmaps();
			byte[] data = _byteOut.toByteArray();
			// The output is the header, then the bitmaps, then the field bytes. The bitmaps
			// reflect only the bits that buildField has added so far, so export only after every
			// field is built.
			byte[] ret = new byte[byHead.length + bitmaps.length + data.length];
			System.arraycopy(byHead, 0, ret, 0, byHead.length);
			System.arraycopy(bitmaps, 0, ret, byHead.length, bitmaps.length);
			System.arraycopy(data, 0, ret, byHead.length + bitmaps.length,
					data.length);
			return ret;
		} catch (Exception e) {
			throw new Exception("导出ISO8583数据异常", e);
		}
	}

	@Override
	public void init() {
		// 读取头定义
		String headLen = getConfig().getParameter(HEAD_DATA_LEN);
		// A header length that is missing or empty falls back to 4.
		if (headLen == null || headLen.length() == 0)
			_headLen = 4;
		else
			_headLen = Integer.parseInt(headLen);
		_headType = getConfig().getParameter(HEAD_TYPE);
		_headVarName = getConfig().getParameter(HEAD_VAR_NAME);

		// 读取BitMap数据类型
		this._bitmapType = getConfig().getParameter(HEAD_BITMAP_TYPE);
		// A bitmap type that is missing or empty falls back to binary.
		if (this._bitmapType == null || this._bitmapType.equals(""))
			this._bitmapType = DATA_TYPE_VALUE_BIN;

		this._helper.initBitMap();
		this._helper.setBitmapType(this._bitmapType);
		// Resetting the shared buffer stops bytes from an earlier build from leaking into the next
		// export.
		this._byteOut.reset();
	}

	@Override
	public void setData(byte[] data) throws Exception {
		super.setData(data);
		_dataIn = new DataInputStream(new ByteArrayInputStream(data));
		loadHead();
	}

	@Override
	public void setData(Object data) throws Exception {
		super.setData(data);
		// The object has to be an InputStream; any other type fails the cast with
		// ClassCastException.
		_dataIn = new DataInputStream((InputStream) data);
		loadHead();
	}

	protected void loadHead() throws Exception {
		byte[] byHead = null;
		// A BCD header of n digits takes (n + n % 2) / 2 bytes, so 5 digits need 3 bytes and 4
		// digits need 2. Every other header type takes n raw bytes.
		if (_headType.equals(DATA_TYPE_VALUE_BCD))
			byHead = new byte[(_headLen + _headLen % 2) / 2];
		else if (_headType.equals(DATA_TYPE_VALUE_STRING))
			byHead = new byte[_headLen];
		else
			byHead = new byte[_headLen];
		try {
			// The bitmap is read straight after the header from the same stream, so a wrong header
			// length shifts the bitmap and every field after it.
			_dataIn.readFully(byHead);
			// 将以BCD型数据装载的包头转换为ASCII型
			if (_headType.equals(DATA_TYPE_VALUE_BCD))
				byHead = BcdTool.bcdToAsc(byHead, 0, true, _headLen);
			// 还原包头
			context.getNodeMap().put(_headVarName, new String(byHead));
			// 读取Bitmap数据
			this._helper.setBitmaps(this._dataIn);
			if (logger.isDebugEnabled()) {
				logger.debug("ISO8583拆包 @ 传入的Bitmap为:"
						+ StringTool.toHexTable(this._helper.getBitmaps(), 16,
								2));
			}

		} catch (Exception e) {
			throw new Exception("加载ISO8583包头数据出错", e);
		}
	}

	@Override
	public void buildField(FieldConfig field) throws Exception {
		String sPackExpr = field.getExpr();
		byte[] byData = null;
		// A field with a sub-message is built from that sub-message's fields and does not use its
		// own expression.
		if (field.hasSubMessage()) {
			byData = buildMessage(field.getSubMessage());
		} else {
			try {
				Object o = getExpressValue(sPackExpr, field);
				byData = getBytes(o, getEncoding());
			} catch (Exception e) {
				String packType = field.getParameter(DATA_PACK_TYPE);
				// If the value can't be evaluated for an optional field, the field is skipped:
				// nothing is written and no bit is set.
				if (packType != null && packType.equals(DATA_PACK_MAY)) {
					if (logger.isInfoEnabled())
						logger.info("ISO8583报文 @ 字段[" + field.getName()
								+ "]的值不存在,忽略!");
					return;
				} else {
					throw e;
				}
			}
		}
		// Configured methods change the bytes before their length is taken, so any length prefix
		// counts the changed bytes.
		byData = invokeMethods(field, byData, 0);
		// The bitmap position must be present. A missing value throws NumberFormatException
		// outside the wrapping try block.
		int pos = Integer.parseInt(field.getParameter(DATA_POSTION)); // 数据必选项
		// 将字段内容转化为16进制表示的字符并显示
		log8583(logger, field, pos, byData, true);
		// 写数据明细
		String sDataLen = Integer.toString(byData.length);
		try {
			String type = field.getParameter(DATA_TYPE);
			String fillChar = field.getParameter(DATA_FILL_CHAR);
			int fillNum = 0;
			// Only BCD and numeric types read the fill character as hex (for example "F" gives
			// 15). String types pass the raw text on to writeData.
			if (type.equals(DATA_TYPE_VALUE_BCD)
					|| type.equals(DATA_TYPE_VALUE_NUM))
				fillNum = Integer.parseInt(fillChar, 16);
			String fillType = field.getParameter(DATA_FILL_TYPE);
			boolean isLeftFill = fillType.equals(DATA_FILL_TYPE_VALUE_LEFT);
			int dataLen = field.getIntParameter(DATA_LEN);
			int len = field.getIntParameter(DATA_LEN_FILL_LEN);
			// A prefix length of 0 means a fixed-length field padded to dataLen. A positive value
			// means a length prefix of that many digits, followed by the body at its own length.
			if (len == 0) {
				// 写数据主体
				writeData(byData, type, dataLen, fillChar, fillNum, isLeftFill);
			} else if (len > 0) {
				String packType = field.getParameter(DATA_PACK_TYPE);
				// In variable mode an optional field with an empty value is skipped before any
				// byte is written.
				if (byData.length == 0 && packType != null
						&& packType.equals(DATA_PACK_MAY)) {
					return;
				}
				// 写长度域
				String lenType = field.getParameter(DATA_LEN_TYPE);
				if (lenType == null || lenType.equals(""))
					lenType = DATA_TYPE_VALUE_BCD;
				byte[] byLen = null;
				if (lenType.equals(DATA_TYPE_VALUE_BCD)) {
					String lenFillChar = field.getParameter(DATA_LEN_FILL_CHAR);
					int lenFillNum = Integer.parseInt(lenFillChar, 16);
					String lenFillType = field.getParameter(DATA_LEN_FILL_TYPE);
					boolean isLenLeftFill = lenFillType
							.equals(DATA_FILL_TYPE_VALUE_LEFT);
					// The decimal byte count is packed as BCD and padded to len digits with
					// lenFillNum.
					byLen = BcdTool.ascToBcd(sDataLen.getBytes(), lenFillNum,
							isLenLeftFill, len);
				} else if (lenType.equals(DATA_TYPE_VALUE_HEXBCD)) {
					String lenFillType = field.getParameter(DATA_LEN_FILL_TYPE);
					boolean isLenLeftFill = lenFillType
							.equals(DATA_FILL_TYPE_VALUE_LEFT);
					// Here the length is written in hex and zero-filled to an even digit count.
					// For example, 300 bytes with len 3 becomes "12c", then "012c" with left fill,
					// then two BCD bytes.
					sDataLen = Integer.toHexString(Integer.parseInt(sDataLen));
					sDataLen = StringTool.fill(sDataLen, '0', len + len % 2,
							isLenLeftFill);
					byLen = BcdTool.str2Bcd(sDataLen);
				} else if (lenType.equals(DATA_TYPE_VALUE_HEX_STRING)) {
					sDataLen = Integer.toHexString(Integer.parseInt(sDataLen));
					// The length becomes ASCII hex digits, left-zero-filled to len. For example,
					// 26 with len 3 gives "01a".
					byLen = StringTool.fill(sDataLen, '0', len, true).getBytes();
				} else {
					// Any other length type uses decimal ASCII digits. For example, 26 with len 3
					// gives "026".
					byLen = StringTool.fill(sDataLen, '0', len, true).getBytes();
				}
				_dataOut.write(byLen, 0, byLen.length);

				// 写数据主体
				writeData(byData, type, byData.length, fillChar, fillNum,
						isLeftFill);
			} else {
				throw new Exception("字段长度不能小于0");
			}
			// The bit is set only after the prefix and the body have been written without an
			// exception.
			this._helper.addBit(pos);
		} catch (Exception e) {
			throw new Exception("创建字段异常", e);
		}
		invokeVerify(field, byData);
	}

	@Override
	public void parseField(FieldConfig field) throws Exception {
		byte[] value = null;
		try {
			String dataType = field.getFieldType();
			String catalog = field.getFieldCatalog();
			Map<String, Object> ctx = null;
			// An empty catalog or "default" stores into the root node map. Any other catalog gets
			// a sub-map under that name, created on first use and shared by every field in that
			// catalog.
			if (catalog == null || catalog.equals("")
					|| catalog.equals("default")) {
				ctx = context.getNodeMap();
			} else {
				ctx = (Map<String, Object>) context.getNodeMap().get(catalog);
				if (ctx == null) {
					ctx = new HashMap<String, Object>();
					context.getNodeMap().put(catalog, ctx);
				}
			}

			int pos = Integer.parseInt(field.getParameter(DATA_POSTION));

			// Fields are read in the order parseField is called, because _dataIn can only move
			// forward. A field whose bit is clear uses its expression as a default value, or is
			// skipped with a warning if it has no expression.
			if (!this._helper.isBitExsit(pos)) {
				String sDefault = field.getExpr();
				if (sDefault == null || sDefault.equals("")) {
					if (logger.isWarnEnabled())
						logger.warn("ISO8583拆包 @ Bitmap[" + pos + "]未有值");
					return;
				}
				value = getBytes(getExpressValue(sDefault, field),
						getEncoding());
			} else {

				// 读数据明细
				String type = field.getParameter(DATA_TYPE);
				String fillChar = field.getParameter(DATA_FILL_CHAR);
				int fillNum = 0;
				if (type.equals(DATA_TYPE_VALUE_BCD)
						|| type.equals(DATA_TYPE_VALUE_NUM))
					fillNum = Integer.parseInt(fillChar, 16);
				String fillType = field.getParameter(DATA_FILL_TYPE);
				boolean isLeftFill = fillType.equals(DATA_FILL_TYPE_VALUE_LEFT);
				int dataLen = field.getIntParameter(DATA_LEN);
				int len = field.getIntParameter(DATA_LEN_FILL_LEN);
				// 读数据主体
				if (len == 0) {
					value = readData(type, dataLen, fillNum, isLeftFill);
				}
				// 读长度域
				else {
					String lenType = field.getParameter(DATA_LEN_TYPE);
					if (lenType == null || lenType.equals(""))
						lenType = DATA_TYPE_VALUE_BCD;
					int nDataLen = -1;
					if (lenType.equals(DATA_TYPE_VALUE_BCD)) {
						String lenFillChar = field
								.getParameter(DATA_LEN_FILL_CHAR);
						int lenFillNum = Integer.parseInt(lenFillChar, 16);
						String lenFillType = field
								.getParameter(DATA_LEN_FILL_TYPE);
						boolean isLenLeftFill = lenFillType
								.equals(DATA_FILL_TYPE_VALUE_LEFT);
						// A BCD prefix of len digits takes (len + len % 2) / 2 bytes. For example,
						// len 3 reads 2 bytes, which decode to "037" and give 37.
						int nRealHeadLen = (len + len % 2) / 2;
						byte[] byHeadLen = new byte[nRealHeadLen];
						_dataIn.readFully(byHeadLen);
						nDataLen = Integer.parseInt(new String(BcdTool
								.bcdToAsc(byHeadLen, lenFillNum, isLenLeftFill,
										len)));
					} else if (lenType.equals(DATA_TYPE_VALUE_HEXBCD)) {
						// The configured prefix length is read again as a hex number, so 4 stays 4
						// but 10 becomes 16.
						len = Integer.parseInt(Integer.toString(len), 16);
						int nRealHeadLen = (len + len % 2) / 2;
						byte[] byHeadLen = new byte[nRealHeadLen];
						_dataIn.readFully(byHeadLen);
						String sTmp = StringTool.bytesToString(byHeadLen);
						nDataLen = Integer.parseInt(sTmp + "", 16);
					} else if (lenType.equals(DATA_TYPE_VALUE_HEX_STRING)) {
						// The prefix length is read as hex as in the branch above, and then that
						// many ASCII hex digits are read.
						len = Integer.parseInt(Integer.toString(len), 16);
						byte[] byHeadLen = new byte[len];
						_dataIn.readFully(byHeadLen);
						nDataLen = Integer.parseInt(new String(byHeadLen), 16);
					} else {
						byte[] byHeadLen = new byte[len];
						_dataIn.readFully(byHeadLen);
						nDataLen = Integer.parseInt(new String(byHeadLen));
					}
					// The decoded length is a digit count for BCD and numeric bodies and a byte
					// count for string and binary bodies.
					value = readData(type, nDataLen, fillNum, isLeftFill);
				}
			}
			// 调用方法序列
			value = invokeMethods(field, value, 0);
			try {
				log8583(logger, field, pos, value, false);
				// The value is stored under the field name in the chosen map, after conversion to
				// the field type.
				ctx.put(field.getName(), convertDataType(dataType, value,
						getEncoding()));
			} catch (Exception e) {
				throw new Exception("转换字段'" + field.getName() + "'值["
						+ new String(value) + "]类型异常", e);
			}
			// 校验字段
			invokeVerify(field, value);
			if (field.hasSubMessage()) {
				// A sub-message is parsed from this field's bytes after the field's own value has
				// been stored.
				this.analyseMessage(value, field.getSubMessage());
			}
		} catch (Exception e) {
			throw new Exception("分析字段异常", e);
		}
	}

	private byte[] readData(String type, int dataLen, int fillNum,
			boolean isLeftFill) throws Exception {
		try {
			if (type.equals(DATA_TYPE_VALUE_STRING)
					|| type.equals(DATA_TYPE_VALUE_BIN)) {
				return readBytes(dataLen);
			} else if (type.equals(DATA_TYPE_VALUE_BCD)
					|| type.equals(DATA_TYPE_VALUE_NUM)) {
				if (dataLen < 0)
					throw new Exception("非法数据长度:" + dataLen);
				// dataLen digits take (dataLen + dataLen % 2) / 2 bytes, so 5 digits read 3 bytes.
				int nRealDataLen = (dataLen + dataLen % 2) / 2;
				byte[] byData = readBytes(nRealDataLen);

				// 将以BCD型数据装载的各域转换为ASCII型
				int nLen = 0;
				if (dataLen % 2 == 1)
					nLen = dataLen + 1;
				else
					nLen = dataLen;

				byte[] tmpData = new byte[nLen];
				tmpData = BcdTool
						.bcdToAsc(byData, fillNum, isLeftFill, dataLen);
				byte[] byData2 = new byte[dataLen];
				// Only the last dataLen characters of the decoded text are kept, so an odd count
				// drops the pad digit. For example, 5 digits decode to 6 characters and the copy
				// starts at offset 1.
				System.arraycopy(tmpData, tmpData.length - dataLen, byData2, 0,
						dataLen);
				return byData2;
			} else {
				// BCD, numeric, string and binary are the only body types accepted.
				throw new Exception("非法数据类型:" + type);
			}
		} catch (Exception e) {
			throw new Exception("分析ISO8583数据异常", e);
		}
	}

	private byte[] readBytes(int length) throws Exception {
		if (length < 0)
			throw new Exception("非法数据长度:" + length);
		// The bytes are read in chunks of at most 8192. The buffer grows with the bytes actually
		// received instead of being sized to the declared length in advance. A length of 0 returns
		// an empty array.
		int chunkSize = Math.min(length, 8192);
		ByteArrayOutputStream buf = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = length;
		while (remaining > 0) {
			// A read can return fewer bytes than asked for, so the loop runs until the full length
			// has arrived. End of stream before that throws an exception.
			int n = _dataIn.read(chunk, 0, Math.min(remaining, chunk.length));
			if (n < 0)
				throw new Exception("数据长度" + length + "超出报文剩余长度");
			buf.write(chunk, 0, n);
			remaining -= n;
		}
		return buf.toByteArray();
	}

	private void writeData(byte[] byData, String type, int dataLen,
			String fillChar, int fillNum, boolean isLeftFill) throws Exception {
		try {
			if (type.equals(DATA_TYPE_VALUE_STRING)
					|| type.equals(DATA_TYPE_VALUE_BIN)) {
				String left = isLeftFill ? "LEFT" : "RIGHT";
				// For string and binary data the padding spec is "fillChar,dataLen,LEFT" or
				// "fillChar,dataLen,RIGHT", passed to StringFormat.fmtFill.
				String fill = fillChar + "," + dataLen + "," + left;
				byte[] data = StringFormat.fmtFill(byData, fill);
				_dataOut.write(data);
			} else if (type.equals(DATA_TYPE_VALUE_BCD)
					|| type.equals(DATA_TYPE_VALUE_NUM)) {
				byte[] byBcdData = BcdTool.ascToBcd(byData, fillNum,
						isLeftFill, dataLen);
				_dataOut.write(byBcdData, 0, byBcdData.length);
			}
		} catch (Exception e) {
			throw new Exception("创建ISO8583数据异常", e);
		}
	}

	/**
	 * _dataOut writes into this buffer, so field bytes written through it are the data that
	 * exportMessageData returns.
	 */
	private ByteArrayOutputStream _byteOut = new ByteArrayOutputStream();
	/**
	 * Set by setData and shared by loadHead, parseField, readData and readBytes.
	 */
	private DataInputStream _dataIn;
	private DataOutputStream _dataOut = new DataOutputStream(_byteOut);
	private String _headType;
	private int _headLen;
	private String _headVarName;
	/**
	 * Holds the bitmap in both directions: bits are added during build and read from the stream
	 * during parse.
	 */
	private Iso8583Helper _helper = new Iso8583Helper();

	/**
	 * Configuration keys and values are compared as exact Chinese strings, so configuration text
	 * must match them character for character.
	 */
	public static final String AUTO_MATCH = "BITMAP自动映射";
	public static final String DATA_FILL_CHAR = "数据填充字符";
	public static final String DATA_FILL_TYPE = "数据填充方式";
	public static final String DATA_FILL_TYPE_VALUE_LEFT = "左填充";
	public static final String DATA_FILL_TYPE_VALUE_RIGHT = "右填充";
	public static final String DATA_LEN = "数据长度";
	public static final String DATA_LEN_FILL_CHAR = "长度域填充字符";
	public static final String DATA_LEN_FILL_LEN = "长度域长度";
	public static final String DATA_LEN_FILL_TYPE = "长度域填充方式";
	public static final String DATA_LEN_TYPE = "长度域数据类型";
	public static final String DATA_POSTION = "BITMAP位置";
	public static final String DATA_TYPE = "数据类型";
	public static final String HEAD_DATA_LEN = "包头数据长度";
	public static final String DATA_TYPE_VALUE_BCD = "BCD型";
	public static final String DATA_TYPE_VALUE_HEXBCD = "十六进制BCD型";
	public static final String DATA_TYPE_VALUE_BIN = "二进制型";
	public static final String DATA_TYPE_VALUE_BIN_STRING = "二进制字符型";
	public static final String DATA_TYPE_VALUE_HEX_STRING = "十六进制字符型";
	public static final String DATA_TYPE_VALUE_NUM = "数字型";
	public static final String DATA_TYPE_VALUE_STRING = "字符型";
	public static final String HEAD_TYPE = "包头数据类型";
	public static final String HEAD_VAR_NAME = "包头数据变量名";
	public static final String HEAD_BITMAP_TYPE = "BitMap数据类型";
	public static final String DATA_PACK_TYPE = "数据拼包类型";
	public static final String DATA_PACK_MAY = "选送";
	public static final String DATA_PACK_MUST = "必送";
}
