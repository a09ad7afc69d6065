/*
 * Tracks a logic step's outcome as an Out status. Sync instances are created already finished,
 * while async ones start unset with a bounded timeout and are finished once through end. Because
 * watch and end both hold the instance lock, a registered callback receives the status whether it
 * was registered before or after completion. An optional CompletableFuture lets asyncResult wait
 * for a value separately from the status.
 */
package cn.com.drabevia.ab.a5.runtime.sdk;

import cn.com.drabevia.ab.a5.runtime.sdk.enums.Out;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public class Future {
	/**
	 * These shared presets already carry a status, so calling end on any of them throws.
	 */
	public static Future SUCCESS = Future.sync(Out.SUCCESS);
	public static Future FAIL = Future.sync(Out.FAIL);
	public static Future TRUE = Future.sync(Out.TRUE);
	public static Future FALSE = Future.sync(Out.FALSE);
	public static Future EXCEPTION = Future.sync(Out.EXCEPTION);
	
	public long startTime = System.currentTimeMillis();
	/**
	 * 0 means sync,positive means async with timeout value
	 */
	private long timeout;
	volatile Out status;
	Consumer<Out> callback = null;
	
	/**
	 * 异步执行结果
	 */
	private CompletableFuture<Object> asyncFuture;
	
	public long getTimeout() {
		return timeout;
	}
	
	public static Future sync(Out status){
		return new Future(status);
	}
	
	/**
	 * Accepts 1 to 30000 ms and rejects 0, negatives and larger values, leaving 0 to mean sync.
	 */
	public static Future async(long timeout){
		if(timeout <= 0 || timeout > 30_000) //30 seconds max
			throw new IllegalArgumentException("async timeout value "+ timeout);
		return new Future(timeout);
	}
	
	/**
	 * Uses the same bounded wait as AsyncLogicResult: a null future gives null, and failures are
	 * rethrown as IllegalStateException.
	 */
	public Object asyncResult(long timeoutMillis) {
		if (this.asyncFuture == null) {
			return null;
		}

		try {
			return this.asyncFuture.get(timeoutMillis, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			CommonUtils.rethrowRuntimeException(() -> new IllegalStateException(String.format("Failed to get async result from future[%s]", this.asyncFuture), e));
		}

		return null;
	}
	
	//subclass must synchronized this method or ignore order
	public synchronized void end(Out status) {
		// The status can be set only once and never to null. An already registered callback is
		// called while the lock is held.
		if(this.status != null)
			throw new RuntimeException("status already set");
		if(status == null)
			throw new NullPointerException();
		this.status = status;
		if(callback != null){
			callback.accept(status);
		}
	}
	
	/**
	 * Replaces any earlier callback. If the status is already set, the callback fires at once;
	 * otherwise end fires it later.
	 */
	public synchronized void watch(Consumer<Out> callback){
		this.callback = callback;
		if(status != null){
			callback.accept(status);
		}
	}
	
	//sync
	private Future(Out status){
		this.status = status;
	}
	
	/**
	 * Only this constructor sets asyncFuture, so only instances built with it can return a
	 * non-null asyncResult.
	 */
	public Future(Out status, CompletableFuture<Object> future) {
		this.status = status;
		this.asyncFuture = future;
	}
	
	//async
	public Future(long timeout){
		this.timeout = timeout;
	}
	
	public Out getResult(){
		return status;
	}
	
}
