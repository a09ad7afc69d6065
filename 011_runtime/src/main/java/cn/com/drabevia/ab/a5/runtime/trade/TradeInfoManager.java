package cn.com.drabevia.ab.a5.runtime.trade;

import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstance;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstanceThread;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * The trades running now, as the TradeServer keeps them: every session Context under the base
 * Context that holds the InvokeRequest of an invoke whose process instance still runs a task (the
 * TradeServer sets the InvokeRequest into the sub session, or into the session itself when the
 * invoke names none, where it stays after the invoke ended).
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
		if (invokeRequest != null && !context.isDisposed() && isRunning(context)
				&& (tradeName == null || tradeName.equals(invokeRequest.getName()))) {
			result.add(new TradeInfo(invokeRequest.getName(), context.getPath(), invokeRequest.getInvokeId()));
		}
		for (Context child : context.getChildren()) {
			collect(child, tradeName, result);
		}
	}

	/** Whether a thread of the context's process instance has a task (running or waiting). */
	private static boolean isRunning(Context context) {
		ProcessInstance pi = context.getLocal(ProcessInstance.class);
		if (pi != null) {
			for (ProcessInstanceThread pit : pi.listThreads()) {
				if (pit.getLogicRealm().getCurrentTask() != null) {
					return true;
				}
			}
		}
		return false;
	}
}
