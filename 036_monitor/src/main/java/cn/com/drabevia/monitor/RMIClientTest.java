/*
 * Connects as a command-line client to a JMX RMI connector at host, port and registry port, prints
 * the remote MBean server's domains, then prints 1 to 99 a second apart. With no arguments it uses
 * localhost, 10090 and 10091.
 */
package cn.com.drabevia.monitor;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnector;

/**
 * The test client class
 */
public class RMIClientTest {
    public static void main(String[] args) throws Exception {
        String rmiHost = "localhost";
        int rmiPort = 10090;
        int rmiJndiPort = 10091;
        if (args.length > 0) {
            rmiHost = args[0];
            if (args.length > 1) {
                rmiPort = Integer.parseInt(args[1]);
                // The registry port defaults to the connector port plus one, e.g. arguments "h
                // 20000" give 20000 and 20001.
                rmiJndiPort = rmiPort + 1;
                if (args.length > 2) {
                    rmiJndiPort = Integer.parseInt(args[2]);
                }
            }
        }

        // The first host:port is the RMI connector endpoint; the part after /jndi/ is the registry
        // where the stub is bound as "server".
        JMXServiceURL url =
            new JMXServiceURL("service:jmx:rmi://" + rmiHost + ":" + rmiPort + "/jndi/rmi://"
                    + rmiHost + ":" + rmiJndiPort + "/server");
        RMIConnector conn = new RMIConnector(url, null);
        conn.connect();
        MBeanServerConnection mbsc = conn.getMBeanServerConnection();
        for (String domain : mbsc.getDomains()) {
            System.out.println(domain);
        }

        // The loop runs for roughly 99 seconds with the connection open and never closes it.
        for (int i = 1; i < 100; i++) {
            System.out.println(i);
            Thread.sleep(1000);
        }
    }

}
