package cn.com.drabevia.ab.a5.runtime.redis;

/**
 * Implementations obtain a lock with obtain and free it with release; release takes no lock name,
 * so it acts on the lock the same instance last obtained.
 */
public interface IDistributedLocker {
	/**
	 * 获取锁
	 * 
	 * @param lockName         锁的名字
	 * @param waitTime         竞争锁的超时时间(毫秒)
	 * @param leaseTime        锁自身的有效性时间(毫秒)
	 * @param oneLeaseInterval 如果leaseTime>0则不再启用此参数，否则执行拿不到锁后休眠的时间
	 * @return 是否获得锁
	 * @throws Exception
	 */
	public boolean obtain(String lockName, String host, String clientId, String threadId, long waitTime, long leaseTime,long oneLeaseInterval) throws Exception;

	/**
	 * 释放锁
	 * 
	 * @throws Exception
	 */
	public void release() throws Exception;

}
