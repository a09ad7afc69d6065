package cn.com.drabevia.ab.a4.client.device;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

/**
 * A device call: the request goes to the device agent (ADS) as a length-prefixed JSON message and
 * its length-prefixed JSON answer is the call's result. The agent is a loopback stand-in.
 */
class DeviceServiceClientTest {

	@Test
	void requestAndAnswerAreExchangedWithTheAgent() throws Exception {
		final AtomicReference<String> received = new AtomicReference<String>();
		try (final ServerSocket agent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try (Socket s = agent.accept();
							DataInputStream in = new DataInputStream(s.getInputStream());
							DataOutputStream out = new DataOutputStream(s.getOutputStream())) {
						byte[] request = new byte[in.readInt()];
						in.readFully(request);
						received.set(new String(request, "UTF-8"));
						byte[] answer = "{\"Code\":0,\"ErrMsg\":\"\",\"ResMsg\":\"card-123\"}".getBytes("UTF-8");
						out.writeInt(answer.length);
						out.write(answer);
						out.flush();
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			});
			t.start();

			Map<String, Object> args = new HashMap<String, Object>();
			args.put("timeout", 30);
			Map<String, Object> result = DeviceServiceClient.invokeDeviceService("127.0.0.1:" + agent.getLocalPort(),
					"k1", "CardReader", "ReadCard", args, 5, 6, Boolean.FALSE);
			t.join(5000);

			assertEquals(0, result.get("Code"));
			assertEquals("card-123", result.get("ResMsg"));
			JSONObject request = JSON.parseObject(received.get());
			assertEquals("k1", request.getString("key"));
			assertEquals("CardReader", request.getString("type"));
			assertEquals("ReadCard", request.getString("method"));
			assertEquals(30, JSON.parseObject(request.getString("args")).getIntValue("timeout"));
			assertEquals(5, request.getIntValue("readTimeout"));
			assertEquals(6, request.getIntValue("writeTimeout"));
			assertEquals("0", request.getString("isOccupy"));
		}
	}
}
