/*
 * Applies a batch of method calls to controls described by a JSON object whose keys are control
 * ids and whose values map method names to arguments, e.g. {"name":{"setText":"Tom"}}. getMap
 * turns the JSON into nested maps, and handleCommand walks them. For each call, callControlMethod
 * finds the controller, in the realm's DomainPanel or else across the Domain's panels, and runs
 * reflectCall synchronously on that panel's display. Calls run one after another, and the first
 * failure stops the batch, leaving earlier calls applied. That failure is posted to the callback
 * on the current AdoreDisplay, while full success posts a plain "success" result.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.controller;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.view.AbstractView;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.adore.AdoreDisplay;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
* @Description:   在同域或不同域，通过传的json参数执行各个控件的指定方法
*/
public class ControllerCallMethodByJson implements ICommandHandler {

	public static final String METHOD_NAME = "methodName";

	public static final String METHOD_ARGS = "methodArgs";

	public static final String CONTROLLER_CALL_METHOD = "ControllerCallMethod";

	public static final String CONTROLLER_ID = "controllerId";

	/**
	 * Each callControlMethod call sets this from the outcome of its display run and rethrows it
	 * from there; the field is shared by every command this instance handles.
	 */
	private Exception exception = null;

	@Override
	public void handleCommand(Command command, final Callback<CommandResult> callback) throws Exception {
		String json = command.stringParameter("json");
		if (json == null || json.trim().equals("")) {
			callback.handleException(new NullPointerException("入参json为空"));
			return;
		}

		// Malformed JSON gives an empty map, so the loops are skipped and the command reports
		// success without calling anything.
		Map<String, Map<String, Object>> map = getMap(json);
		for (Map.Entry<String, Map<String, Object>> entry : map.entrySet()) {
			final String controlId = entry.getKey();// 控件id
			Map<String, Object> controlArg = entry.getValue();
			for (Map.Entry<String, Object> argEntry : controlArg.entrySet()) {
				final String methodName = argEntry.getKey();// 调用方法
				Object methodArgs = argEntry.getValue();// 参数列表
				try {
					callControlMethod(controlId, methodName, methodArgs);
				} catch (final Exception e) {
					AdoreDisplay.getCurrent().asyncExec(new Runnable() {
						public void run() {
							callback.handleException(e);
						}
					});
					// Returning here skips the remaining methods and controls and the success
					// post.
					return;
				}
			}
		}

		// 拼接返回值
		final CommandResult commandResult = new CommandResult();
		commandResult.setOutput("success");
		AdoreDisplay.getCurrent().asyncExec(new Runnable() {
			@Override
			public void run() {
				callback.call(commandResult);
			}
		});

	}

	/**
	* @Description 获取控件并调用其方法
	*/
	private String callControlMethod(String controllerId, final String methodName, Object methodArgsObject) throws Exception {
		// 接受传来的参数
		Object[] methodArgs = null;
		if (methodArgsObject instanceof List) {
			List<?> list = (List<?>) methodArgsObject;
			methodArgs = list.toArray();
		} else if (methodArgsObject instanceof Object[]) {
			methodArgs = (Object[]) methodArgsObject;
		} else if (methodArgsObject == null) {
			methodArgs = new Object[0];
		} else {
			// 单个参数
			methodArgs = new Object[] { methodArgsObject };
		}
		final Object[] args = methodArgs;

		// 通过controllerId获取控件名
		final Object target;
		DomainPanel domainPanel = null;
		// 通过控件房东的domainPanel进行查询
		domainPanel = LogicRealmTask.getCurrent().get(DomainPanel.class);

		if (controllerId == null || controllerId.length() == 0) {
			target = null;
		} else {
			IController controller = null;
			// A realm panel that lacks the id does not end the search. The Domain's panels are
			// then scanned, and the first one holding the id supplies both the controller and the
			// panel whose display runs the call.
			if (domainPanel == null || domainPanel.findControllerById(controllerId) == null) {
				// 从Domain里面遍历寻找控件
				Domain domain = Context.getCurrent().get(Domain.class);
				List<DomainPanel> domainPanelList = domain.getDomainPanelList();

				for (DomainPanel panel : domainPanelList) {
					controller = panel.findControllerById(controllerId);
					if (controller == null) {
						continue;
					}
					domainPanel = panel;
					break;
				}
			} else {
				// 从controller里面寻找控件
				controller = domainPanel.findControllerById(controllerId);
			}

			if (controller == null) {
				// 未找到
				throw new Exception("无法找到控件：" + controllerId);
			}
			target = controller.getView();
		}

		if (target == null) {
			// 未找到
			throw new Exception("无法找到控件：" + controllerId);
		}

		// syncExec blocks until the runnable finishes on the display thread. Runnable.run cannot
		// throw checked exceptions, so a failure is carried out in the AtomicReference and
		// rethrown on this thread.
		AtomicReference<Exception> exceptionRef = new AtomicReference<>();
		domainPanel.getPanelComposite().getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				try {
					reflectCall(target, methodName, args);
				} catch (Exception e) {
					exceptionRef.set(e);
				}
			}
		});
		exception = exceptionRef.get();

		if (exception != null) {
			throw exception;
		}

		return controllerId;
	}

	/**
	* @Description: 反射调用起来
	*/
	private Object reflectCall(Object target, String method, Object[] args) throws Exception {
		// Picks a public method by name and argument count. A candidate whose parameters are all
		// String is a perfect match and ends the search at once. A candidate whose parameters are
		// all String, Boolean, boolean, Integer, int, Long, long, Map or List is a potential
		// match, and when there are several, the last one seen is kept.
		Method perfectMatchMethod = null;
		Method potentialMatchMethod = null;

		// 特殊处理setAttribute
		boolean setAttribute = false;
		// For setAttribute with two arguments no parameter type is checked, so the first
		// two-parameter setAttribute found counts as a perfect match and gets the arguments
		// unconverted.
		if ("setAttribute".equals(method) && args.length == 2) {
			setAttribute = true;
		}

		// 通过反射找到方法
		for (Method m : target.getClass().getMethods()) {
			if (method.equals(m.getName()) && m.getParameterTypes().length == args.length) {
				boolean perfectMatch = true;// 必需全部为String类型，无需转换即可直接对应
				boolean potentialMatch = true;// 必须全部为可以转化的类型
				for (Class<?> paramType : m.getParameterTypes()) {
					if ((paramType != String.class) && !setAttribute) {
						perfectMatch = false;
						if (Boolean.class != paramType && boolean.class != paramType && Integer.class != paramType
							&& Map.class != paramType && int.class != paramType && Long.class != paramType
							&& long.class != paramType && List.class != paramType) {
							potentialMatch = false;
							break;
						}
					}
				}
				if (perfectMatch) {
					perfectMatchMethod = m;
					break;
				} else if (potentialMatch) {
					potentialMatchMethod = m;
				}
			}
		}

		if (perfectMatchMethod != null) {
			Object result = perfectMatchMethod.invoke(target, args);
			return result;
		} else if (potentialMatchMethod != null) {
			// 需要进行自动类型转换
			Object[] convertParams = new Object[args.length];
			Class<?>[] paramTypes = potentialMatchMethod.getParameterTypes();
			for (int i = 0; i < convertParams.length; i++) {
				if (args[i] == null) {
					convertParams[i] = null;
				} else if (paramTypes[i] == String.class) {
					convertParams[i] = args[i].toString();
				} else if (paramTypes[i] == Boolean.class || paramTypes[i] == boolean.class) {
					convertParams[i] = new Boolean(args[i].toString());
				} else if (paramTypes[i] == Integer.class || paramTypes[i] == int.class) {
					convertParams[i] = new Integer(args[i].toString());
				} else if (paramTypes[i] == Long.class || paramTypes[i] == long.class) {
					convertParams[i] = new Long(args[i].toString());
				} else if (paramTypes[i] == List.class) {
					convertParams[i] = args[i];
				} else if (paramTypes[i] == Map.class) {
					convertParams[i] = args[i];
				} else {
					throw new Exception("未支持自动转换类型:" + paramTypes[i]);
				}
			}
			Object result = potentialMatchMethod.invoke(target, convertParams);
			return result;
		} else if ((perfectMatchMethod == null) && (potentialMatchMethod == null)) {
			// With no fitting public method, the call goes to the view's own reflectCallMethod; a
			// target that is not an AbstractView throws ClassCastException here.
			AbstractView abstactView = (AbstractView) target;
			Object result = abstactView.reflectCallMethod(method, args);
			return result;
		}

		throw new NoSuchMethodException(method);
	}

	/**
	 * Parses the outer object, then parses each value's text again as an object and copies its
	 * entries into a new HashMap. Unparsable input or a null parse result gives an empty map. A
	 * control whose value is null or not an object throws inside the try and is skipped without
	 * error.
	 */
	public Map<String, Map<String, Object>> getMap(String json) {
		Map<String, Map<String, Object>> result = new HashMap<String, Map<String, Object>>();
		Map<String, Object> map = null;
		try {
			map = JSON.parseObject(json);
		} catch (Exception e) {
			return result;
		}

		if (map == null) {
			return result;
		}

		for (Map.Entry<String, Object> entry : map.entrySet()) {
			String controlId = entry.getKey();// 控件id
			Object controlArg = entry.getValue();
			Map<String, Object> argMap = null;
			try {
				argMap = JSON.parseObject(controlArg.toString());
				Map<String, Object> tmpMap = new HashMap<String, Object>();
				for (Map.Entry<String, Object> argEntry : argMap.entrySet()) {
					String argKey = argEntry.getKey();
					Object argValue = argEntry.getValue();
					tmpMap.put(argKey, argValue);
				}
				result.put(controlId, tmpMap);

			} catch (Exception e) {
				continue;
			}
		}
		return result;
	}
}
