/*
 * Builds the RedissonClient bean from the agree.redis properties, choosing single-server, cluster
 * or sentinel setup by mode. It applies a string codec and a daemon-thread event loop, then
 * connects. It also declares the AbstractRedisClient and RedisClientManager beans, which receive
 * that client by injection. The whole configuration is active unless enable-redis is set to false,
 * because a missing property still matches.
 */
package cn.com.drabevia.ab.a5.runtime.redis;

import io.netty.channel.nio.NioEventLoopGroup;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.client.codec.StringCodec;
import org.redisson.config.ClusterServersConfig;
import org.redisson.config.Config;
import org.redisson.config.SentinelServersConfig;
import org.redisson.config.SingleServerConfig;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Redis配置类。目前使用的是Redisson框架，使用前需安装redis服务器。
 * 根据不同配置，需要在配置文件中相应加一下内容：
 * <br/>agree.redis.enableRedis=是否启用Redis <br/>
 * agree.redis.mode=stand-alone/master-slave/cluster#redis模式，单节点|哨兵|集群模式<br/>
 * agree.redis.masterName=masterName#取值于你的配置文件，作用于哨兵模式<br/>
 * agree.redis.address=localhost:6379#哨兵模式，多个节点可用逗号分割，如localhost:6379,203.0.113.2:6379<br/>
 * agree.redis.password=#如果有密码需要填写。<br/>
 * # agree.redis.core-pool-size=4#连接池大小，默认为4<br/> 
 *
 */
@Configuration
@ConditionalOnProperty(prefix = "agree.redis", name = "enable-redis", matchIfMissing = true)
public class RedissonConfig {
	private static final Log logger = LogFactory.getLog(RedissonConfig.class);

	public static final String MODE_STAND_ALONE = "stand-alone";
	public static final String MODE_CLUSTER = "cluster";
	public static final String MODE_MASTER_SLAVE = "master-slave";
	private static final String PREFIX_REDIS = "redis://";
	/**
	 * Counter for naming event-loop threads; the first thread gets suffix 1.
	 */
	private AtomicInteger nextId = new AtomicInteger(0);

	@Value("${agree.redis.mode}")
	private String mode;

	@Value("${agree.redis.masterName:mymaster}")
	private String masterName;

	@Value("${agree.redis.address}")
	private String address;
	
	@Value("${agree.redis.password}")
	private String password;

	@Value("${agree.redis.core-pool-size:4}")
	private int corePoolSize;

	/**
	 * Spring calls shutdown on the client when the context closes.
	 */
	@Bean(destroyMethod = "shutdown" )
	public RedissonClient redissonClient() {
		Config config = new Config();
		// A null or unrecognised mode falls through to the final else and stops bean creation with
		// an exception.
		if (MODE_STAND_ALONE.equals(mode)) {
			SingleServerConfig ssc = config.useSingleServer().setAddress(new StringBuilder().append(PREFIX_REDIS).append(address).toString());
			// A null or empty password leaves authentication unset; the same check recurs in each
			// mode.
			if (password != null && !password.isEmpty()) {
				ssc.setPassword(password);
			}
			
			
		} else if (MODE_CLUSTER.equals(mode)) {
			ClusterServersConfig csc = config.useClusterServers().addNodeAddress(getAddressArray(address));
			if (password != null && !password.isEmpty()) {
				csc.setPassword(password);
			}
		} else if (MODE_MASTER_SLAVE.equals(mode)) {
			// In sentinel mode the addresses are sentinel nodes, and masterName defaults to
			// mymaster when unset.
			SentinelServersConfig ssc = config.useSentinelServers()
					.setMasterName(masterName)
					.addSentinelAddress(getAddressArray(address));
			if (password != null && !password.isEmpty()) {
				ssc.setPassword(password);
			}
		} else {
			throw new RuntimeException("未知的Redis运行模式，无法创建相应客户端");
		}
		// With StringCodec, keys and values are stored as plain strings, which fits the
		// String-typed handles in AbstractRedisClient.
		config.setCodec(new StringCodec());// KEY，VALUE统一使用String类型

		// The SynchronousQueue holds no tasks, so each task needs a free thread or a new one up to
		// Integer.MAX_VALUE; threads above corePoolSize die after 30 idle seconds.
		ExecutorService redissonExecutor = new ThreadPoolExecutor(corePoolSize, Integer.MAX_VALUE, 30, TimeUnit.SECONDS,
				new SynchronousQueue<Runnable>(), new ThreadFactory() {

					@Override
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r);
						// Daemon threads do not keep the JVM alive on exit.
						t.setDaemon(true);
						t.setName(new StringBuilder().append("redisson-client-netty-")
								.append(nextId.incrementAndGet()).toString());
						return t;
					}
				});
		// The event loop uses corePoolSize threads, which it draws from the executor above.
		NioEventLoopGroup nioEventLoop = new NioEventLoopGroup(corePoolSize, redissonExecutor);
		config.setEventLoopGroup(nioEventLoop);

		// toString masks the password before it reaches the log.
		logger.info(new StringBuilder().append("RedissonConfig配置为： ").append(toString()).toString());
		RedissonClient redissonClient = null;
		try {
			// Connection failures are wrapped in a RuntimeException that points at the flag for
			// disabling Redis.
			redissonClient = Redisson.create(config);
		} catch (Exception e) {
			throw new RuntimeException("启动连接redis失败，如不需要，请更改配置文件中agree." + "redis.enableRedis为false"
					,e);
		}
		return redissonClient;
	}
	
	@Bean
	public AbstractRedisClient abstractRedisClient() {
		return new AbstractRedisClient();
	}
	
	@Bean
	public RedisClientManager redisClientManager() {
		return new RedisClientManager();
	}

	/**
	 * 将address里的字符串替换空白符，如空格，TAB等， 再分割成数组，并为每个地址加上redis://前缀
	 */
	private String[] getAddressArray(String address) {
		String[] addrs = address.replaceAll("\\s", "").split(",");
		int len = addrs.length;
		String[] result = new String[len];
		for (int i = 0; i < len; i++) {
			result[i] = new StringBuilder().append(PREFIX_REDIS).append(addrs[i]).toString();
		}
		return result;
	}

	@Override
	public String toString() {
		// 密码不输出明文，避免写入日志
		return new StringBuilder().append("RedissonConfig [mode=").append(mode).append(", address=").append(address)
				.append(", password=").append(password == null || password.isEmpty() ? password : "******")
				.append(", corePoolSize=").append(corePoolSize).append("]")
				.toString();
	}

}
