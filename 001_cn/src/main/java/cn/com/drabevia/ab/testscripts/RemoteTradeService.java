/*
 * Implements ITradeService remotely. Each call is marshalled into a map, sent through an
 * InvokeHandler over a CellUnit, and the reply map is converted back by the TradeServiceMarshaller
 * singleton. initHandlers runs once and creates both handlers before installing this object as the
 * unit and cell listener. Incoming maps are routed by their "type" value to the invoke handler or
 * to the issue handler. The issue handler keeps the listeners registered by tradeCreate until
 * closeTrade removes them. Failures are logged and returned as a one-element error prompt.
 * resolveTradeResource is the exception: it rethrows TradeServiceException.
 */
package cn.com.drabevia.ab.testscripts;

import cn.com.drabevia.ab.trade.ITradeIssueListener;
import cn.com.drabevia.ab.trade.ITradeOperation;
import cn.com.drabevia.ab.trade.ITradeService;
import cn.com.drabevia.ab.trade.TradeOperation;
import cn.com.drabevia.ab.trade.TradeServiceException;
import cn.com.drabevia.ab.trade.TradeServiceMarshaller;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RemoteTradeService implements ITradeService, CellUnit.Listener, ICellListener {
	private static final Log logger = LogFactory.getLog(RemoteTradeService.class);

	/**
	 * Joins trade code and file name into a cache key, e.g. "T1" and "a.xml" give "T1$a.xml".
	 */
	private static final String RESOURCE_CONNECTOR = "$";

	private InvokeHandler invokeHandler;

	private IssueHandler issueHandler;

	private Map resourcePathCache = new ConcurrentHashMap();

	private CellUnit tradeClientUnit;

	/**
	 * A failed first setup is swallowed and leaves the handlers null, so the getters retry
	 * initHandlers on the next call.
	 */
	public RemoteTradeService(CellUnit tradeClientUnit) {
		this.tradeClientUnit = tradeClientUnit;
		try {
			initHandlers();
		} catch (IOException e) {
		}
	}

	/**
	 * The listener is removed only after the close request succeeds; any failure returns null.
	 */
	public Map closeTrade(String tradeId) {
		try {
			Map map = getInvokeHandler().invoke(
					getMarshaller().marshalCloseTrade(tradeId));
			getIssueHandler().removeTradeIssueListener(tradeId);
			return getMarshaller().mapToTradeResult(map);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return null;
		}
	}
	private ITradeOperation[] exceptionInfoToUI(String info) {
		return new ITradeOperation[] { infoToUI("error", "错误", info), };
	}

	/**
	 * initHandlers is synchronized and checks invokeHandler first, so concurrent first calls
	 * create the handlers once.
	 */
	private InvokeHandler getInvokeHandler() throws IOException {
		if (invokeHandler == null) {
			initHandlers();
		}
		return invokeHandler;
	}

	private IssueHandler getIssueHandler() throws IOException {
		if (issueHandler == null) {
			initHandlers();
		}
		return issueHandler;
	}

	private TradeServiceMarshaller getMarshaller() {
		return TradeServiceMarshaller.getInstance();
	}

	/**
	 * Reads the fields directly, because this listener is only installed after both handlers
	 * exist.
	 */
	public void handleMap(String sourceOid, Map map) {
		String type = (String) map.get("type");
		if ("invoke".equals(type)) {
			invokeHandler.handleMap(sourceOid, map);
		} else if ("issue".equals(type)) {
			issueHandler.handleMap(sourceOid, map);
		} else {
			logger.error("无法识别的类型:" + type);
		}
	}

	private ITradeOperation infoToUI(String type, String title, String value) {
		return new TradeOperation(ITradeOperation.TYPE_SHOW_PROMPT, type, title,
				value, null, null);
	}

	/**
	 * register runs first, so if it throws, nothing is set and a later call retries. The listeners
	 * are added last so incoming maps find both handlers.
	 */
	private synchronized void initHandlers() throws IOException {
		if (invokeHandler != null) {
			return;
		}
		tradeClientUnit.register();
		this.invokeHandler = new InvokeHandler(tradeClientUnit);

		this.issueHandler = new IssueHandler(tradeClientUnit);
		tradeClientUnit.setListener(this);
		tradeClientUnit.getCell().addCellListener(this);
	}

	/**
	 * 当前客户端是否是调试模式
	 */
	private boolean isDebug() {
		return true;
	}

	/**
	 * A TradeServiceException message is shown as sent. Any other failure is wrapped with the
	 * trade id.
	 */
	public ITradeOperation[] onEvent(String tradeId, String componentId, String eventType,
			String[] deltaArray) {
		if (logger.isDebugEnabled()) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("---### RemoteTradeService ### ---\n")
					.append("TradeId:").append(tradeId)
					.append("\n")
					.append("componentId:").append(componentId)
					.append("\n")
					.append("eventType:").append(eventType);
			logger.debug(buffer.toString());
		}
		
		try {
			Map map = getInvokeHandler().invoke(
					getMarshaller().marshalOnEvent(tradeId, componentId,
							eventType, deltaArray));
			return getMarshaller().mapToOperationArray(map);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			// 是否远程服务端返回给客户端的异常
			if (e instanceof TradeServiceException) {
				return exceptionInfoToUI(e.getMessage());
			} else {
				return exceptionInfoToUI("无法处理交易. 交易id:"
								+ tradeId
								+ " 可能的原因："
								+ e.getMessage());
			}
		}
	}

	public ITradeOperation[] onMessage(String tradeId, String app, String message,
			String[] deltaArray) {
		try {
			Map map = getInvokeHandler().invoke(
					getMarshaller().marshalOnMessage(tradeId, app, message,
							deltaArray));
			return getMarshaller().mapToOperationArray(map);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			if (e instanceof TradeServiceException) {
				return exceptionInfoToUI(e.getMessage());
			} else {
				return exceptionInfoToUI("无法处理交易. 交易id:"
								+ tradeId
								+ " 可能的原因："
								+ e.getMessage());
			}
		}
	}

	public ITradeOperation[] onResume(String tradeId, Map suspendResult) {
		try {
			Map map = getInvokeHandler().invoke(
					getMarshaller().marshalOnResume(tradeId, suspendResult));
			return getMarshaller().mapToOperationArray(map);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			if (e instanceof TradeServiceException) {
				return exceptionInfoToUI(e.getMessage());
			} else {
				return exceptionInfoToUI("无法处理交易. 交易id:"
								+ tradeId
								+ " 可能的原因："
								+ e.getMessage());
			}
		}
	}

	/**
	 * An IOException yields null, while a TradeServiceException reaches the caller.
	 */
	public String resolveTradeResource(String tradeCode, String fileName)
			throws TradeServiceException {
		String resourceKey = tradeCode + RESOURCE_CONNECTOR + fileName;
		if (!isDebug() && resourcePathCache.containsKey(resourceKey)) {
			return (String) resourcePathCache.get(resourceKey);
		}
		Map map = null;
		try {
			TradeServiceMarshaller marshaller = getMarshaller();
			map = getInvokeHandler().invoke(
					marshaller.marshalResolveTradeResource(tradeCode, fileName));
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			return null;
		} catch (TradeServiceException e) {
			throw e;
		}
		String path = getMarshaller().mapToPath(map);
		if (!isDebug()) {
			resourcePathCache.put(resourceKey, path);
		}
		return path;
	}

	/**
	 * The listener is registered under the first TYPE_SET_TRADE_ID value, so issues for that trade
	 * reach it. On failure, an error prompt and an exit operation are returned, with no trade id.
	 */
	public ITradeOperation[] tradeCreate(String tradeCode, Map importVars,
			String[] exportVarNames, String[] deltaArray,
			ITradeIssueListener tradeIssueListener, String parentTradeId) {
		try {
			Map map = getInvokeHandler().invoke(
					getMarshaller().marshalTradeCreate(tradeCode, importVars,
							exportVarNames, deltaArray, parentTradeId));
			ITradeOperation[] tradeOperations = getMarshaller()
					.mapToOperationArray(map);
			for (int i = 0; i < tradeOperations.length; i++) {
				ITradeOperation operation = tradeOperations[i];
				if (operation.getType() == ITradeOperation.TYPE_SET_TRADE_ID) {
					getIssueHandler().addTradeIssueListener(
							operation.getValue(), tradeIssueListener);
					break;
				}
			}
			return tradeOperations;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return new ITradeOperation[] {
							exceptionInfoToUI("无法初始化交易. 交易代码:"
									+ tradeCode + " 可能的原因："
									+ e.getMessage())[0],
							new TradeOperation(ITradeOperation.TYPE_EXIT,
									null, null, null, null, null), };
		}
	}

	public ITradeOperation[] tradeInit(String tradeId) {
		try {
			Map map = getInvokeHandler().invoke(
					getMarshaller().marshalTradeInit(tradeId));
			return getMarshaller().mapToOperationArray(map);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			if (e instanceof TradeServiceException) {
				return exceptionInfoToUI(e.getMessage());
			} else {
				return exceptionInfoToUI("无法处理交易. 交易id:"
								+ tradeId
								+ " 可能的原因："
								+ e.getMessage());
			}
		}
	}

	/**
	 * Stops the issue handler if it was created.
	 */
	public void postShutdown() {
		if (issueHandler != null) {
			issueHandler.shutdown();
		}
	}

	public void messageRelayable(String sourceOid, String destinationOid,
			Map map, Properties props) {
	}

	public void postStartup() {
	}

	public void preShutdown() {
	}

	public void preStartup() {
	}
}
