package cn.com.drabevia.ab.a5.runtime.process;

import cn.com.drabevia.ab.a5.runtime.annotation.process.ProcessDefinitionAdapter;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.engine.expression.IExpressionEngine;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.LogicletRegistry;
import cn.com.drabevia.ab.a5.runtime.engine.process.IProcessDefinitionAdapter;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessDefinition;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessEndException;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstanceFactory;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstanceThreadSegment;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.lfc.ArgElement;
import cn.com.drabevia.ab.a5.runtime.lfc.CSDComponentElement;
import cn.com.drabevia.ab.a5.runtime.lfc.ComponentElement;
import cn.com.drabevia.ab.a5.runtime.lfc.LfcComponentElement;
import cn.com.drabevia.ab.a5.runtime.lfc.LogicFlowControl;
import cn.com.drabevia.ab.a5.runtime.lfc.LogicletComponentElement;
import cn.com.drabevia.ab.a5.runtime.log4j2.ProcessLogInfo;
import cn.com.drabevia.ab.a5.runtime.parser.JsonLFCDocumentParser;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.IExceptionHandler;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealm;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.realm.process.LogicletException;
import cn.com.drabevia.ab.a5.runtime.realm.process.ProcessException;
import cn.com.drabevia.ab.a5.runtime.realm.process.RuntimeLogSubject;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;
import cn.com.drabevia.ab.a5.runtime.utils.HttpRequestUtils;
import cn.com.drabevia.ab.a5.runtime.utils.LoglevelControlUtil;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs logic flows (.lfc) in the process engine. A node of the flow calls its logiclet, found by
 * name in the LogicletRegistry of the current Context, with its in args evaluated by the
 * Context's IExpressionEngine; the logiclet's out args are assigned to the node's out-arg
 * expressions and the node leaves by the end the logiclet chose. An lfc node runs the flow at its
 * lfcPath in the same way (in this process instance thread, its in args evaluated, its out args
 * assigned, leaving by the sub-flow's end name; a failing sub-flow ends the node with 3008). A csd
 * node sends its body to csdUrl + urlPattern (GET as parameters, else POST as JSON) with its
 * header, assigns the answer's text to its response expression and leaves by its out; an answer
 * other than 200 ends it by its exception exit. An end node evaluates the flow's out args and ends
 * the flow with its end name.
 */
@ProcessDefinitionAdapter
public class LfcProcessDefinitionAdapter implements IProcessDefinitionAdapter {

	@Override
	public String getFileExtension() {
		return "lfc";
	}

	@Override
	public Object parse(String name, InputStream is) throws IOException {
		return new JsonLFCDocumentParser().parse(name, is);
	}

	/**
	 * Gives the segment the flow's internal variables. A flow with a log level of its own marks it
	 * (AgreeLevelControlFilter logs by it) while the flow runs; its caller's comes back when the
	 * flow's core task ends.
	 */
	@Override
	public Runnable createInitRunnable(Object processDefinition) throws Exception {
		final LogicFlowControl lfc = (LogicFlowControl) processDefinition;
		return new Runnable() {
			public void run() {
				ProcessInstanceThreadSegment pits = LogicRealmTask.getCurrent().get(ProcessInstanceThreadSegment.class);
				for (Map.Entry<String, Object> e : lfc.getVarMap().entrySet()) {
					if (e.getKey() != null && e.getValue() != null) {
						pits.getVarMap().put(e.getKey(), e.getValue());
					}
				}
				if (!CommonUtils.isEmpty(lfc.getLogLevel())) {
					final AtomicReference<ProcessLogInfo> callerLevel = new AtomicReference<ProcessLogInfo>();
					LoglevelControlUtil.saveLogLevel(callerLevel);
					LoglevelControlUtil.markLoglevel(new ProcessLogInfo(lfc.getLogLevel(), callerLevel.get().getLogEnabled()));
					pits.getCoreTask().hook(new Runnable() {
						public void run() {
							LoglevelControlUtil.resumeLoglevel(callerLevel);
						}
					}).setName("ResumeLoglevel");
				}
			}
		};
	}

	@Override
	public Runnable createNodeRunnable(Object processDefinition, final String nodeId) {
		final LogicFlowControl lfc = (LogicFlowControl) processDefinition;
		final ComponentElement ce = lfc.getComponentElement(nodeId);
		if (ce == null) {
			final String endName = lfc.getEndValues().get(nodeId);
			if (endName == null) {
				return null;
			}
			return new Runnable() {
				public void run() {
					ProcessInstanceThreadSegment pits = LogicRealmTask.getCurrent().get(ProcessInstanceThreadSegment.class);
					IExpressionEngine ee = Context.getCurrent().get(IExpressionEngine.class);
					for (ArgElement ae : lfc.getOutArgs()) {
						Object value = evaluate(ee, ae.getContent());
						if (ae.getName() != null && value != null) {
							pits.getOutArgMap().put(ae.getName(), value);
						}
					}
					LogicRealmTask.getCurrent().end(new ProcessEndException(endName));
				}
			};
		}
		if (ce instanceof LfcComponentElement) {
			return new Runnable() {
				public void run() {
					final IExpressionEngine ee = Context.getCurrent().get(IExpressionEngine.class);
					Map<String, Object> inArgMap = inArgs(ee, ce);
					String path = ((LfcComponentElement) ce).getPath();
					ProcessInstanceThreadSegment pits;
					try {
						pits = Context.getCurrent().get(ProcessInstanceFactory.class).pitsByGettingPIT(LogicRealm.getCurrent(), path);
					} catch (Exception e) {
						throw new ProcessException(RuntimeLogSubject.PROCESS_Call_SUB_PROCESS_EXCEPTION.getCode(), path + ": " + e.getMessage(), e);
					}
					final LogicRealmTask nodeTask = LogicRealmTask.getCurrent();
					pits.start(inArgMap, new Callback<ProcessResult>(new IExceptionHandler() {
						@Override
						public void handleException(Throwable t) {
							nodeTask.end(t instanceof ProcessException ? t
									: new ProcessException(RuntimeLogSubject.PROCESS_Call_SUB_PROCESS_EXCEPTION.getCode(), t.getMessage(), t));
						}
					}) {
						@Override
						public void call(ProcessResult result) {
							try {
								assignOutArgs(ee, ce, result.getOutArgMap());
							} catch (Exception e) {
								handleException(e);
								return;
							}
							nodeTask.end(result.getEnd());
						}
					});
				}
			};
		}
		if (ce instanceof CSDComponentElement) {
			return new Runnable() {
				public void run() {
					CSDComponentElement csd = (CSDComponentElement) ce;
					String url = csd.getCsdUrl() + (csd.getUrlPattern() == null ? "" : csd.getUrlPattern());
					Map<String, Object> body = csd.getRequestBody() == null ? new HashMap<String, Object>() : csd.getRequestBody();
					try (HttpRequestUtils http = new HttpRequestUtils()) {
						Map<String, Object> answer = "GET".equalsIgnoreCase(csd.getMethod()) ? http.doHttpGet(body, url, csd.getHeader())
								: http.doHttpPost(JSON.toJSONString(body), url, csd.getHeader());
						if (!"200".equals(answer.get("statuscode"))) {
							throw new IllegalStateException(answer.get("statuscode") + " " + answer.get("resultMsg"));
						}
						assignOutArgs(Context.getCurrent().get(IExpressionEngine.class), csd, Collections.singletonMap("response", answer.get("resultMsg")));
					} catch (Exception e) {
						throw new IllegalStateException(url + ": " + e.getMessage(), e);
					}
					// the node's out (its first, if it has more)
					LogicRealmTask.getCurrent().end(csd.getOutNextMap().keySet().iterator().next());
				}
			};
		}
		return new Runnable() {
			public void run() {
				final LogicletComponentElement lce = (LogicletComponentElement) ce;
				LogicletRegistry registry = Context.getCurrent().get(LogicletRegistry.class);
				ILogiclet logiclet = registry == null ? null : registry.getInstance(lce.getName());
				if (logiclet == null) {
					throw new LogicletException(RuntimeLogSubject.PROCESS_NOT_FOUND_EXECUTE_TARGET_EXCEPTION.getCode(),
							"Logiclet Not Found: " + lce.getName(), lfc.getPath(), lce, null);
				}
				final IExpressionEngine ee = Context.getCurrent().get(IExpressionEngine.class);
				Map<String, Object> inArgMap = inArgs(ee, lce);
				final LogicRealmTask nodeTask = LogicRealmTask.getCurrent();
				// The logiclet is called in a sub-task of the node, and an end it reports during the
				// call is taken when that sub-task has ended: tasks it started there (CallLfc's
				// sub-flow) run before the node goes on, unless one of them ended the node first.
				final AtomicReference<String> reported = new AtomicReference<String>();
				final AtomicBoolean calling = new AtomicBoolean(true);
				nodeTask.startSub(new Runnable() {
					public void run() {
						if (reported.get() != null && nodeTask.getLocal(Throwable.class) == null) {
							nodeTask.end(reported.get());
						}
					}
				});
				logiclet.call(inArgMap, new Callback<ProcessResult>(new IExceptionHandler() {
					@Override
					public void handleException(Throwable t) {
						nodeTask.end(new LogicletException(RuntimeLogSubject.PROCESS_NODE_CALL_LOGICLET_EXCEPTION.getCode(),
								t.getMessage(), lfc.getPath(), lce, t));
					}
				}) {
					@Override
					public void call(ProcessResult result) {
						try {
							assignOutArgs(ee, lce, result.getOutArgMap());
						} catch (Exception e) {
							handleException(e);
							return;
						}
						if (calling.get()) {
							reported.set(result.getEnd());
						} else {
							nodeTask.end(result.getEnd());
						}
					}
				});
				calling.set(false);
			}
		};
	}

	/** The node's in args, each its expression's value. */
	private static Map<String, Object> inArgs(IExpressionEngine ee, ComponentElement ce) {
		Map<String, Object> inArgMap = new HashMap<String, Object>();
		for (ArgElement ae : ce.getInArgs()) {
			inArgMap.put(ae.getName(), evaluate(ee, ae.getContent()));
		}
		return inArgMap;
	}

	/** Assigns each value of outArgMap to the node's out-arg expression of its name. */
	private static void assignOutArgs(IExpressionEngine ee, ComponentElement ce, Map<String, ?> outArgMap) throws Exception {
		for (ArgElement ae : ce.getOutArgs()) {
			if (outArgMap != null && ae.getContent() != null && ae.getContent().trim().length() > 0) {
				ee.assign(ae.getContent(), outArgMap.get(ae.getName()));
			}
		}
	}

	private static Object evaluate(IExpressionEngine ee, String expression) {
		try {
			return ee.evaluate(expression);
		} catch (Exception e) {
			throw new IllegalArgumentException("Expression '" + expression + "': " + e.getMessage(), e);
		}
	}

	@Override
	public String getStartNodeId(Object processDefinition) {
		return ((LogicFlowControl) processDefinition).getStartNodeId();
	}

	@Override
	public String getExceptionProxyId(Object processDefinition) {
		return ((LogicFlowControl) processDefinition).getExceptionProxyId();
	}

	@Override
	public Map<String, String> getOutNextMap(Object processDefinition, String nodeId) {
		ComponentElement ce = ((LogicFlowControl) processDefinition).getComponentElement(nodeId);
		return ce == null ? Collections.<String, String>emptyMap() : ce.getOutNextMap();
	}

	@Override
	public String getExceptionNext(Object processDefinition, String node) {
		ComponentElement ce = ((LogicFlowControl) processDefinition).getComponentElement(node);
		return ce == null ? null : ce.getExceptionNext();
	}

	@Override
	public void checkLocalSupport(ProcessDefinition processDefinition) throws Exception {
	}

	@Override
	public String getNodeCaption(Object processDefinition, String nodeId) {
		LogicFlowControl lfc = (LogicFlowControl) processDefinition;
		ComponentElement ce = lfc.getComponentElement(nodeId);
		if (ce != null) {
			return ce.getCaption() != null ? ce.getCaption() : nodeId;
		}
		String endName = lfc.getEndValues().get(nodeId);
		return endName != null ? endName : nodeId;
	}
}
