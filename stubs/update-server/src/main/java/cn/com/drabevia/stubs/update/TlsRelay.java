/*
 * Part of the stand-in for the AB server (see AbServer): its plain entry for 001's tools, which
 * speak the Csv protocol without TLS.
 */
package cn.com.drabevia.stubs.update;

import cn.com.drabevia.ab.communication.mina.BogusSslContextFactory;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A loopback port that takes plain connections and carries each one over TLS to the server's
 * Mina port. 001's testscripts client channel (CsvClientMQChannel) speaks the Csv protocol
 * without TLS, while 022's MinaServerMQChannel always puts its SSL filter first; this joins the
 * two, with the client context that 022's own client channel uses.
 */
public final class TlsRelay implements Closeable {

    private final ServerSocket listener;

    /** @param port the plain port to listen on (0: a free one) */
    public TlsRelay(final int serverPort, int port) throws Exception {
        final SSLSocketFactory tls = BogusSslContextFactory.getInstance(false).getSocketFactory();
        listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accepter = new Thread(() -> {
            while (!listener.isClosed()) {
                try {
                    Socket plain = listener.accept();
                    SSLSocket secure = (SSLSocket) tls.createSocket(InetAddress.getLoopbackAddress(), serverPort);
                    secure.startHandshake();
                    pump(plain, secure);
                    pump(secure, plain);
                } catch (Exception e) {
                    if (!listener.isClosed()) {
                        e.printStackTrace();
                    }
                }
            }
        }, "tls-relay");
        accepter.setDaemon(true);
        accepter.start();
    }

    public int getPort() {
        return listener.getLocalPort();
    }

    private static void pump(final Socket from, final Socket to) {
        Thread t = new Thread(() -> {
            byte[] buf = new byte[8192];
            try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
                for (int n; (n = in.read(buf)) >= 0;) {
                    out.write(buf, 0, n);
                    out.flush();
                }
            } catch (IOException e) {
                // one side closed
            } finally {
                try {
                    from.close();
                    to.close();
                } catch (IOException e) {
                }
            }
        }, "tls-relay-pump");
        t.setDaemon(true);
        t.start();
    }

    public void close() throws IOException {
        listener.close();
    }
}
