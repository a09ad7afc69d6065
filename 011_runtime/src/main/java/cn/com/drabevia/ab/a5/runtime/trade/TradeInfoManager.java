package cn.com.drabevia.ab.a5.runtime.trade;

import cn.com.drabevia.ab.a5.runtime.context.Context;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * The trades running now, as the TradeServer keeps them: every session Context under the base
 * Context that holds the InvokeRequest of a running invoke (the TradeServer sets it into the sub
 * session and disposes that session when the invoke ends).
 */
@Component
public class TradeInfoManager {

	/** Every running trade. */
	public List<TradeInfo> getTradeInfo() {
		List<TradeInfo> result = new ArrayList<TradeInfo>();
		collect(Context.getBase(), null, result);
		return result;
	}

	/** The first running trade of that name, or null when none runs. */
	public TradeInfo getTradeInfo(String tradeName) {
		List<TradeInfo> result = new ArrayList<TradeInfo>();
		collect(Context.getBase(), tradeName, result);
		return result.isEmpty() ? null : result.get(0);
	}

	private void collect(Context context, String tradeName, List<TradeInfo> result) {
		InvokeRequest invokeRequest = context.getLocal(InvokeRequest.class);
		if (invokeRequest != null && !context.isDisposed() && (tradeName == null || tradeName.equals(invokeRequest.getName()))) {
			result.add(new TradeInfo(invokeRequest.getName(), context.getPath(), invokeRequest.getInvokeId()));
		}
		for (Context child : context.getChildren()) {
			collect(child, tradeName, result);
		}
	}
}
