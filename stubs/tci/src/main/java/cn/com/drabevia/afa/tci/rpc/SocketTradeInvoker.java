/*
 * Part of the TCI stand-in: an invoker that opens one socket per call to the first provider
 * address that answers, sends the request frame and reads the answer frame.
 */
package cn.com.drabevia.afa.tci.rpc;

import cn.com.drabevia.afa.tci.ITradeInvoker;
import cn.com.drabevia.afa.tci.TciException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SocketTradeInvoker implements ITradeInvoker {

	private final List<String> addrs;

	private final int connectTimeout;

	private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "tci-invoker");
		t.setDaemon(true);
		return t;
	});

	private volatile boolean closed;

	public SocketTradeInvoker(List<String> addrs, int invocationTimeout) {
		this.addrs = addrs;
		this.connectTimeout = invocationTimeout > 0 ? invocationTimeout : 5000;
	}

	/**
	 * Fails when no provider address accepts a connection.
	 */
	public void connect() throws TciException {
		Socket s = open();
		try {
			s.close();
		} catch (IOException e) {
			// ignore
		}
	}

	private Socket open() throws TciException {
		IOException last = null;
		for (String addr : addrs) {
			int colon = addr.lastIndexOf(':');
			Socket s = new Socket();
			try {
				s.connect(new InetSocketAddress(addr.substring(0, colon), Integer.parseInt(addr.substring(colon + 1))), connectTimeout);
				return s;
			} catch (IOException e) {
				last = e;
				try {
					s.close();
				} catch (IOException e1) {
					// ignore
				}
			}
		}
		throw new TciException("no trade server answers at " + addrs, last);
	}

	public Future<Object> invoke(final String id, final String mc, final String tc, final Object requestData, final int recvTimeOut)
			throws TciException {
		if (closed) {
			throw new TciException("invoker is closed");
		}
		final Socket socket = open();
		return executor.submit(new Callable<Object>() {
			public Object call() throws Exception {
				try {
					socket.setSoTimeout(recvTimeOut);
					DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
					Frames.writeString(out, id);
					Frames.writeString(out, mc);
					Frames.writeString(out, tc);
					Frames.writeString(out, requestData == null ? null : requestData.toString());
					out.flush();
					DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
					int status = in.readInt();
					String answer = Frames.readString(in);
					if (status != 0) {
						throw new TciException("trade server error: " + answer);
					}
					return answer;
				} finally {
					socket.close();
				}
			}
		});
	}

	public void close() {
		closed = true;
		executor.shutdownNow();
	}
}
