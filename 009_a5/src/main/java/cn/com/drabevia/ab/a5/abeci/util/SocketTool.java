/*
 * Sends a request over a TCP socket and collects the reply, using one of three framings. The first
 * is a length header before the payload, written either as big-endian binary or as zero-padded
 * decimal text. The second is the 4-byte int length prefix used by exchangeFix. The third reads to
 * end of stream, optionally checking for a trailing end tag. exchange writes the optional header
 * and the payload, then hands the input to the six-argument readStream, which chooses between
 * header-length reading, end-tag reading and a plain read to end of stream. readLength and
 * readFully throw when the peer ends early, while read returns a shorter array.
 */
package cn.com.drabevia.ab.a5.abeci.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SocketTool {
	
	private static final Log logger = LogFactory.getLog(SocketTool.class);
	
	/**
	 * 用户读取Socket数据直到结束
	 * 
	 * @param stream
	 * @return
	 * @throws IOException 
	 */
	public static byte[] readStream(DataInputStream stream, String encoding) throws IOException
	{
		byte[] byRet = new byte[0];
		// Reads until read returns -1, that is, until the peer closes or shuts down its output.
		// The bytes are decoded as text in encoding and then re-encoded, so byte sequences that
		// are invalid in that charset come back replaced. A socket timeout surfaces as an
		// IOException, which is rethrown.
		BufferedReader br = new BufferedReader(new InputStreamReader(stream, encoding));
		StringBuilder sb = new StringBuilder();
		try
		{
			int n = 0;
			char[] charBuffer = new char[1024];
			while ((n = br.read(charBuffer)) != -1)
			{
				sb.append(charBuffer, 0, n);
			}
		} catch (EOFException e) {
			e.printStackTrace();
		} catch (IOException e){
			throw e;
		}
		byRet = sb.toString().getBytes(encoding);
		if(byRet.length==0){
			logger.error("无数据可读");
		}
		return byRet;
	}

	/**
	 * Reads one byte at a time, up to len bytes. If the stream ends first, the array is trimmed to
	 * the bytes read; for example, len 10 with only 4 bytes before end of stream gives a 4-byte
	 * array.
	 */
	public static byte[] read(InputStream in, int len) throws IOException
	{
		int i = 0;
		byte[] byRead = new byte[len];
		int ch;
		while (i < len && (ch = in.read()) >= 0)
		{
			byRead[i++] = (byte) ch;
		}
		if (i < len)
		{
			byte[] ret = new byte[i];
			System.arraycopy(byRead, 0, ret, 0, i);
			return ret;
		}
		return byRead;
	}

	/**
	 * Every exception is caught and logged, and the empty initial array is returned. receiveData
	 * is assigned only after a complete read. The read timeout is set once connected; the connect
	 * itself uses the plain Socket constructor, with no explicit timeout.
	 */
	public static byte[] exchange(String ip, int port, String headLengthFormatType,
			int _sendHeaderlength, String joinSendHeaderOrNot, int _receiveHeaderlength,
			String removeReceiveHeaderOrNot, String encoding_sent, String encoding_receive,
			byte[] endTags, byte[] sendData, int socketTimeout)
	{
		byte[] receiveData = new byte[0];
		try
		{
			// try-with-resources closes out, then in, then the socket.
			try (Socket sock = new Socket(ip, port))
			{
				try (DataInputStream in = new DataInputStream(sock.getInputStream()))
				{
					try (DataOutputStream out = new DataOutputStream(sock.getOutputStream()))
					{
						sock.setSoTimeout(socketTimeout);
						// 若有头文件拼接头文件
						if (_sendHeaderlength > 0 && "true".equals(joinSendHeaderOrNot))
						{
							// Only "hex" and "lfmt" write a header. Any other type sends the
							// payload with no header, even when joining is enabled.
							if (headLengthFormatType.equals("hex"))
							{
								byte[] afterFormatHeaderData;
								// The header counts only the payload bytes, not its own length.
								afterFormatHeaderData = int2bytes(sendData.length,
										_sendHeaderlength);
								logger.debug("headLengthFormatType：hex" + "  " + "afterFormatHeaderData:"
												+ new String(afterFormatHeaderData, encoding_sent));
								out.write(afterFormatHeaderData);
							}
							if (headLengthFormatType.equals("lfmt"))
							{
								byte[] afterFormatHeaderData;
								// For example, a 123-byte payload with header size 6 gives the
								// text "000123".
								afterFormatHeaderData = getLFmtLen(sendData.length,
										_sendHeaderlength).getBytes(encoding_sent);
								logger.debug("headLengthFormatType：lfmt" + " afterFormatHeaderData:"+new String(afterFormatHeaderData, encoding_sent));
								out.write(afterFormatHeaderData);

							}
						}
						logger.debug("发送数据长度：" + sendData.length + "  配置sendHeaderlength："
								+ _sendHeaderlength + "\n发送数据：\n" + new String(sendData, encoding_sent));
						// 写发送数据
						out.write(sendData);
						// The flush pushes the header and payload to the peer before the reply is
						// read.
						out.flush();
						// 读取返回数据
						receiveData = readStream(in, endTags, false, _receiveHeaderlength,
								encoding_receive, removeReceiveHeaderOrNot);
						logger.debug("--------data--------:\n" + new String(receiveData, encoding_receive));
					}
				}
			}
		} catch (Exception e)
		{
			logger.error(e.getMessage(), e);
		}
		return receiveData;
	}

	/**
	 * Reads exactly length bytes in chunks of up to 1024. A negative length throws IOException,
	 * end of stream before completion throws EOFException, and 0 gives an empty array. The initial
	 * capacity is capped at 1024, so a large claimed length is not preallocated.
	 */
	private static byte[] readLength(InputStream in, int length) throws IOException
	{
		if (length < 0)
		{
			throw new IOException("报文长度无效:" + length);
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream(Math.min(length, 1024));
		byte[] buffer = new byte[1024];
		int remaining = length;
		while (remaining > 0)
		{
			int n = in.read(buffer, 0, Math.min(buffer.length, remaining));
			if (n == -1)
			{
				throw new EOFException();
			}
			baos.write(buffer, 0, n);
			remaining -= n;
		}
		return baos.toByteArray();
	}

	/**
	 * Left-pads the decimal length with zeros to headSize characters. If the number has more
	 * digits than headSize, no padding is added; for example, 12345 with headSize 3 gives "12345".
	 */
	private static String getLFmtLen(int length, int headSize)
	{
		String byteLens = length + "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < headSize - byteLens.length(); i++)
		{
			sb.append('0');
		}
		String header = sb.append(byteLens).toString();
		return header;
	}

	/**
	 * Fills the whole buffer, or throws IOException if the stream ends first.
	 */
	private static void readFully(InputStream in, byte[] lenBuf) throws IOException
	{
		int total = lenBuf.length;
		int rlen = 0;
		int len = -1;
		while (rlen < total && (len = in.read(lenBuf, rlen, total - rlen)) != -1)
		{
			rlen += len;
		}
		if (rlen != total)
		{
			throw new IOException("流已被关闭");
		}
	}

	/**
	 * int到byte[] 由高位到低位
	 * 
	 * @param length
	 *            需要转换为byte数组的整型值。
	 * @param headSize
	 *            byte数组的长度
	 * @return byte数组
	 */
	private static byte[] int2bytes(int length, int headSize)
	{
		byte[] b = new byte[headSize];
		for (int i = 0; i < headSize; i++)
		{
			// Writes the lowest headSize bytes in big-endian order; for example, 300 with headSize
			// 4 gives 00 00 01 2C, and with headSize 2 gives 01 2C. The cast to long matters
			// because an int shift uses only the low 5 bits of the distance. On a long, shifts of
			// 32 or more give 0 for a non-negative length, so headSize 6 puts two zero bytes in
			// front.
			b[i] = (byte) ((long) length >>> ((headSize - 1 - i) * 8));
		}

		return b;
	}

	/**
	 * Connects with a 40-second timeout, then sends a 4-byte big-endian length written by writeInt
	 * followed by the payload, and reads the reply in the same framing. The socket is closed in
	 * the finally block even when the exchange throws.
	 */
	public static byte[] exchangeFix(String sIp, int nPort, byte[] byData, int nTimeOut)
			throws IOException
	{
		byte[] byRecv;
		InetAddress address = InetAddress.getByName(sIp);
		Socket sock = new Socket();
		InetSocketAddress socketAddr = new InetSocketAddress(address, nPort);
		sock.connect(socketAddr, 1000 * 40);
		try
		{
			sock.setSoTimeout(nTimeOut);
			DataInputStream in = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(sock.getOutputStream()));
			out.writeInt(byData.length);
			out.write(byData, 0, byData.length);
			out.flush();
			// readInt throws EOFException if the peer sends fewer than 4 bytes.
			int nRecv = in.readInt();
			byRecv = readLength(in, nRecv);
			in.close();
			out.close();
		} finally
		{
			try
			{
				sock.close();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return byRecv;
	}

	/**
	 * Uses a socket the caller owns and leaves it open, so the caller decides when to close it.
	 */
	public static byte[] exchangeFix(Socket sock, byte[] byData, int nTimeOut) throws IOException
	{
		sock.setSoTimeout(nTimeOut);
		DataInputStream in = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(sock.getOutputStream()));
		out.writeInt(byData.length);
		out.write(byData, 0, byData.length);
		out.flush();
		int nRecv = in.readInt();
		byte[] byRecv = readLength(in, nRecv);
		return byRecv;
	}

	/**
	 * 类似按行读取，以XML协议为例，后边会有一个结束串
	 * 
	 * @param in
	 * @param endTags
	 *            结束串
	 * @param hasEnd
	 *            返回数据是否保留结束串
	 * @return
	 * @throws IOException
	 */
	public static byte[] readStream(InputStream in, byte[] endTags, boolean hasEnd)
			throws IOException
	{
		// Passes header length -1 and an empty removeReceiveHeaderOrNot, so only endTags decides
		// the mode. Null or empty tags fall through to a plain read to end of stream.
		return readStream(new DataInputStream(in), endTags, hasEnd, -1, "UTF-8", "");

	}

	public static byte[] readStream(DataInputStream in, byte[] endTags, boolean hasEnd,
			int _receiveHeaderlength, String encoding_receive, String removeReceiveHeaderOrNot)
			throws IOException
	{
		// The rule-based path is taken when end tags or a positive header length are given and
		// removeReceiveHeaderOrNot is not exactly "false". "false" forces a plain read to end of
		// stream. When both rules are given, header length takes precedence over end tags.
		if ((endTags != null && endTags.length != 0 || _receiveHeaderlength > 0)
				&& !"false".equals(removeReceiveHeaderOrNot))//默认或有规则的情况
		{
			// 接收头文件的情况
			if (_receiveHeaderlength > 0)
			{
				logger.debug("read by header length! receiveHeaderlength:"+_receiveHeaderlength);
				byte[] lenArray = new byte[_receiveHeaderlength];
				// 这里取的是报文头存的全文报文长度
				byte[] headerLength = new byte[_receiveHeaderlength];
				// The first read may return -1 when nothing was sent, or fewer bytes than the
				// header needs. The loop below fills in the rest unless the stream ends.
				int iRet = in.read(headerLength);
				while (iRet > 0 && iRet < _receiveHeaderlength)
				{
					int nRead = in.read(headerLength, iRet, _receiveHeaderlength - iRet);
					if (nRead == -1)
					{
						break;
					}
					iRet += nRead;
				}
				if (iRet == -1)
				{
					logger.error("没有可读数据");
					return new byte[]{};
				}
				else if (iRet < _receiveHeaderlength)
				{
					logger.error("报文头长度为:" + iRet + "小于配置长度："
							+ _receiveHeaderlength);
					return new byte[]{};
				} else
				{
					// The header is parsed as decimal text in encoding_receive; for example,
					// "000123" means 123 body bytes follow. Non-numeric text throws
					// NumberFormatException. The header itself is not part of the returned data.
					int dataLength = Integer.parseInt(new String(headerLength, encoding_receive));
					byte[] dataArray = readLength(in, dataLength);
					return dataArray;
				}
			} else
			{
				// Each pass calls readStream(in, encoding), which reads to end of stream, so the
				// first pass usually holds the whole reply. The next pass returns empty and ends
				// the loop.
				logger.debug("read by endTags!");
				boolean end = false;
				byte[] out = new byte[0];
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int n = endTags.length;
				do
				{
					byte[] ret = readStream(in, encoding_receive);
					int total = ret.length;
					if (total >= n)
					{
						// Compares the last n bytes with the tag. For example, with a 4-byte tag,
						// ret[total-4] through ret[total-1] are checked against endTags[0] through
						// endTags[3].
						for (int i = n; i > 0; i--)
						{
							if (endTags[n - i] != ret[total - i])
							{
								end = false;
								break;
							}
							end = true;
						}
						baos.write(ret);
						// When the tag matches and hasEnd is false, the tag bytes are cut off; for
						// example, 20 bytes with a 4-byte tag leave 16.
						if (end & !hasEnd)
						{
							out = baos.toByteArray();
							byte[] bNew = new byte[out.length - n];
							System.arraycopy(out, 0, bNew, 0, bNew.length);
							out = bNew;
						} else if (end)
						{
							out = baos.toByteArray();
						}
					} else
					{
						end = false;
						baos.write(ret);
						// An empty read means the stream has ended. Whatever was gathered is
						// returned, even without a matching tag.
						if (total == 0)
						{
							out = baos.toByteArray();
							break;
						}
					}
				} while (!end);
				return out;
			}
		}
		logger.debug("read directly!");
		// Plain read to end of stream, returned whole.
		return readStream(in, encoding_receive);
	}

	private static void readFull(InputStream in, int resLength, String encoding)
	{
		byte[] lenArray = new byte[resLength];
		int i = 0;
		try
		{
			int ch;
			while ((ch = in.read()) >= 0)
			{
				lenArray[i++] = (byte) ch;
				logger.debug(ch);
				if (i >= resLength)
				{
					break;
				}
			}
			logger.error("报文长度" + new String(lenArray, encoding));
		} catch (IOException e)
		{
			e.printStackTrace();
		}

	}

	private static void memset(byte[] buffer)
	{
		int len = buffer.length;
		for (int i = 0; i < len; i++)
		{
			buffer[i] = 0;
		}
	}

	public static byte[] readStream(InputStream in, byte[] endTags) throws IOException
	{
		// Passing hasEnd true keeps the end tag in the returned bytes.
		return readStream(in, endTags, true);
	}

	/**
	 * Resolves the host, then connects within connectionTimeout milliseconds, where 0 means no
	 * limit under Socket.connect. The read timeout is applied only when positive. The caller owns
	 * the returned socket and must close it.
	 */
	public static Socket connectTo(String ip, int port, int readTimeout, int connectionTimeout)
			throws IOException
	{
		Socket socket = null;
		InetAddress addr = InetAddress.getByName(ip);
		SocketAddress sockaddr = new InetSocketAddress(addr, port);
		socket = new Socket();
		socket.connect(sockaddr, connectionTimeout);
		if (readTimeout > 0)
		{
			socket.setSoTimeout(readTimeout);
		}
		return socket;
	}
}
