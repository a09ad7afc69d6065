package cn.com.drabevia.ab.a5.abeci.util.natp.impl;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * NATP 报文的收发. 一个报文是 4 字节长度（其后内容的字节数）加内容；发送的内容以包头开始：natp 版本（2 字节）、
 * 交易代码、模板代码、保留代码（各为 2 字节长度加 GBK 字节），其后是数据. 接收的内容就是数据.
 */
public class DataTransfer {

	private static final String ENCODING = "GBK";

	private int natpVersion;

	private String tradeCode;

	private String templateCode;

	private String reserve;

	private OutputStream outputStream;

	private InputStream inputStream;

	public void natpSendDatas(byte[] data) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(body);
		out.writeShort(natpVersion);
		writeField(out, tradeCode);
		writeField(out, templateCode);
		writeField(out, reserve);
		out.write(data);
		out.flush();
		DataOutputStream socketOut = new DataOutputStream(outputStream);
		socketOut.writeInt(body.size());
		body.writeTo(socketOut);
		socketOut.flush();
	}

	public byte[] natpRecv() throws IOException {
		DataInputStream in = new DataInputStream(inputStream);
		int len = in.readInt();
		if (len < 0) {
			throw new IOException("NATP报文长度非法: " + len);
		}
		byte[] data = new byte[len];
		in.readFully(data);
		return data;
	}

	private static void writeField(DataOutputStream out, String value) throws IOException {
		byte[] b = value == null ? new byte[0] : value.getBytes(ENCODING);
		out.writeShort(b.length);
		out.write(b);
	}

	public int getNatpVersion() {
		return natpVersion;
	}

	public void setNatpVersion(int natpVersion) {
		this.natpVersion = natpVersion;
	}

	public String getTradeCode() {
		return tradeCode;
	}

	public void setTradeCode(String tradeCode) {
		this.tradeCode = tradeCode;
	}

	public String getTemplateCode() {
		return templateCode;
	}

	public void setTemplateCode(String templateCode) {
		this.templateCode = templateCode;
	}

	public String getReserve() {
		return reserve;
	}

	public void setReserve(String reserve) {
		this.reserve = reserve;
	}

	public void setOutputStream(OutputStream outputStream) {
		this.outputStream = outputStream;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}
}
