/*
 * Wraps a CompletableFuture so callers can wait a bounded time for an asynchronous logic result.
 */
package cn.com.drabevia.ab.a5.runtime.sdk;

import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * 异步逻辑执行结果。
 */
public class AsyncLogicResult {
	private CompletableFuture<Object> asyncFuture;
	
	public AsyncLogicResult(CompletableFuture<Object> asyncFuture) {
		this.asyncFuture = asyncFuture;
	}
	
	/**
	 * A null future gives null; otherwise the call waits up to timeoutMillis. A timeout,
	 * interruption or failed computation is rethrown as IllegalStateException through CommonUtils,
	 * and the final null is reached only if that helper returns.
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
}
