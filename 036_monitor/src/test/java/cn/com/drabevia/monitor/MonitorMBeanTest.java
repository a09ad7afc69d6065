package cn.com.drabevia.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationFilterSupport;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.MBeanException;

import org.junit.jupiter.api.Test;

class MonitorMBeanTest {

    public static class Counter {
        private int count = 3;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int doAdd(int n) {
            count += n;
            return count;
        }
    }

    @MonitorNotificationType({ "connect" })
    public static class Channel {
    }

    @Test
    void gettersAreAttributesAndDoMethodsAreOperationsThroughJmx() throws Exception {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        ObjectName name = new ObjectName("cn.com.drabevia.monitor.test:type=Counter");
        Counter target = new Counter();
        server.registerMBean(new MonitorMBean(name, target), name);
        try {
            assertEquals(3, server.getAttribute(name, "Count"));
            assertEquals(8, server.invoke(name, "doAdd", new Object[] { 5 }, new String[] { "int" }));
            server.setAttribute(name, new Attribute("Count", 1));
            assertEquals(1, target.getCount());
            assertThrows(MBeanException.class,
                () -> server.invoke(name, "doMissing", new Object[0], new String[0]));
        } finally {
            server.unregisterMBean(name);
        }
    }
    @Test
    void aShortTypeIsSentAsTheAdvertisedType() throws Exception {
        MonitorMBean bean = new MonitorMBean(new ObjectName("cn.com.drabevia.monitor.test:type=Channel"), new Channel());
        String advertised = bean.getNotificationInfo()[0].getNotifTypes()[0];
        NotificationFilterSupport filter = new NotificationFilterSupport();
        filter.enableType(advertised);
        final List<String> received = new ArrayList<String>();
        bean.addNotificationListener(new NotificationListener() {
            public void handleNotification(Notification notification, Object handback) {
                received.add(notification.getType());
            }
        }, filter, null);
        bean.sendNotification("connect", "connected", "remoteAddress", "127.0.0.1");
        assertEquals(1, received.size());
        assertEquals(advertised, received.get(0));
    }
}
