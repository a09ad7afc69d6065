/*
 * Holds a Kafka topic name and broker address as constants; main has an empty body.
 */
package agree.Kafka;

public class KafkaClient {

    private final static String TOPIC = "test";
    private final static String BOOTSTRAP_SERVERS = "192.168.1.12:9092";

    public static void main(String[] args) {
    }
}
