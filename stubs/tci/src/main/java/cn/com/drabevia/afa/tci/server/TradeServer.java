/*
 * Stand-in for the AFA trade server, which is not to be had: listens on 127.0.0.1 and answers each
 * trade sent by the TCI stand-in's invoker with what its {@link Handler} returns for (mc, tc, data).
 */
package cn.com.drabevia.afa.tci.server;

import cn.com.drabevia.afa.tci.rpc.Frames;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class TradeServer implements AutoCloseable {

	/**
	 * One trade service: mc and tc select it, data is the request text.
	 */
	public interface Handler {
		String handle(String id, String mc, String tc, String data) throws Exception;
	}

	private final ServerSocket serverSocket;

	private final Handler handler;

	private final Thread acceptor;

	/**
	 * @param port 0 picks a free port
	 */
	public TradeServer(int port, Handler handler) throws IOException {
		this.handler = handler;
		this.serverSocket = new ServerSocket();
		this.serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		this.acceptor = new Thread(this::acceptLoop, "afa-trade-server");
		this.acceptor.setDaemon(true);
		this.acceptor.start();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	private void acceptLoop() {
		while (!serverSocket.isClosed()) {
			try {
				final Socket s = serverSocket.accept();
				Thread t = new Thread(() -> serve(s), "afa-trade-server-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			String id = Frames.readString(in);
			String mc = Frames.readString(in);
			String tc = Frames.readString(in);
			String data = Frames.readString(in);
			int status = 0;
			String answer;
			try {
				answer = handler.handle(id, mc, tc, data);
			} catch (Exception e) {
				status = 1;
				answer = String.valueOf(e.getMessage());
			}
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
			out.writeInt(status);
			Frames.writeString(out, answer);
			out.flush();
		} catch (IOException e) {
			// the client went away; nothing to answer
		} finally {
			try {
				s.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

	public void close() throws IOException {
		serverSocket.close();
	}
}
