/*
 * Builds unique ID strings from one counter that both methods share. A random base-36 prefix is
 * chosen once when the class loads. The counter is seeded from SecureRandom and advanced
 * atomically on every call.
 */
package cn.com.drabevia.ab.a5.runtime.utils;

import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicLong;

public class IDGenerator {  
      
    /** 
     * 对于系统级的全局唯一ID,只需要访问一次SecureRandom.nextLong()。 
     *  
     */  
    private static String prefix = null;  
      
    private static AtomicLong seed = new AtomicLong(0);  
    static {  
        SecureRandom r = new SecureRandom();  
        long clockSequenceValue = r.nextLong();  
        prefix = Long.toString(Math.abs(clockSequenceValue), 36) + "_";  
          
        seed.set(Math.abs(r.nextInt()));  
    }  
      
    /** 
     * 获取系统级的全局唯一ID, 格式： XXXXXXXX_XXXXX, 左半部分是SecureRandom产生的一个long的36进制表示， 
     * 右半部分使用一个线程安全的自增seed序列，初始值是SecureRandom产生的一个integer。 
     *  
     * @return 格式为 XXXXXXXX_XXXXX 的ID 
     */  
    public static String nextGlobal() {  
        // Both methods take values from the same seed, so each call also moves the other forward.
        // With seed 100, nextLocal gives "2t" (101) and a following nextGlobal gives prefix + "2u"
        // (102).
        return prefix + Long.toString(seed.incrementAndGet(), 36);  
    }  
      
    /** 
     * 对于JVM级的全局唯一ID，则直接访问该方法。 
     * @return 格式为 XXXXX 的ID，使用线程安全的自增seed序列的36进制表示。 
     */  
    public static String nextLocal() {  
        return Long.toString(seed.incrementAndGet(), 36);  
    }  
      
}
