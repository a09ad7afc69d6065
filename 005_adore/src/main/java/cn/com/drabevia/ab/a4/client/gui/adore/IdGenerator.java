/*
 * Generates string ids from a process-wide atomic counter seeded with a random long, printed in
 * base 36 with any minus sign removed.
 */
package cn.com.drabevia.ab.a4.client.gui.adore;

import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicLong;

/**
 * ID生成类
 * 
 */
public class IdGenerator {
  private final static AtomicLong increment = new AtomicLong(1);

  static {
    SecureRandom random = new SecureRandom();
    long start = random.nextLong();
    increment.set(start);
  }

  /**
   * 下一个ID: 自增计数的36进制表示, 去掉负号
   * 
   * @return ID字符串
   */
  public static String next() {
    // E.g. counter -71 prints as -1z and is returned as 1z, the same id as counter 71.
    return Long.toString(increment.incrementAndGet(), 36).replaceAll("-", "");
  }
  
}
