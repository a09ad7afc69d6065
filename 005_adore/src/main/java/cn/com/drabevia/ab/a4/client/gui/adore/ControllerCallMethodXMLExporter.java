/*
 * Builds an XML document that lists the public methods of GUI view classes registered through an
 * extension point, with their return types, parameter types and annotation captions, and writes it
 * to ControllerCallMethodConfig.xml in the platform configuration location. export drives the
 * sequence: initViewInfo fills three maps keyed by view name, initViewQueue fixes the output order
 * of well-known views, and createCallMethodFile walks that queue and then the remaining registered
 * views, calling addViewConfig for each. The maps are instance state shared by these steps, so
 * initViewInfo must run before the file is created. Nothing is done on platforms other than
 * Windows.
 */
package cn.com.drabevia.ab.a4.client.gui.adore;

import cn.com.drabevia.ab.a4.client.gui.adore.view.AbstractView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.ArgsInfo;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.MethodInfo;
import cn.com.drabevia.ab.a4.pub.extension.ExtensionRegistryFactory;
import cn.com.drabevia.ab.a4.pub.extension.IABConfigurationElement;
import cn.com.drabevia.ab.a4.pub.extension.IABExtension;
import cn.com.drabevia.ab.a4.pub.extension.IABExtensionPoint;
import cn.com.drabevia.ab.a4.pub.runtime.ABPlatform;
import cn.com.drabevia.adore.msg.Callback;

import java.io.File;
import java.io.PrintWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 生成ControllerCallMethodConfig.xml
 *
 */
public class ControllerCallMethodXMLExporter {
	private static final Log logger = LogFactory
			.getLog(ControllerCallMethodXMLExporter.class);
	private Map<String, String> transMap = new HashMap<String, String>();// 该map记录控件名称及其对应的中文名称
	private Map<String, String> packgeMap = new HashMap<String, String>();// 该map记录控件名称及其对应的配置类全名
	/**
	 * Holds only views whose class lies outside AbstractView's package; addViewConfig takes the
	 * class from here in preference to loading it with Class.forName.
	 */
	private Map<String, Class<?>> clazzMap = new HashMap<String, Class<?>>();// 该map记录控件名称及其对应的类对象

	/**
	 * Every failure in reading extensions, reflecting or building the document is caught and
	 * logged here, so callers never see an exception.
	 */
	public void export() {
		if (ABPlatform.isWindows()) {
			try {
				initViewInfo();
				Queue<String> viewQueue = initViewQueue();
				List<String> avoidMethods = initAvoidMethods();
				File callMethodFile = new File(
						ABPlatform.getConfigurationLocation(),
						"ControllerCallMethodConfig.xml");

				createCallMethodFile(avoidMethods, callMethodFile, viewQueue);
			} catch (Throwable e) {
				logger.error("导出ControllerCallMethodConfig.xml错误", e);
			}
		}
	}

	/**
	 * Keyed by each element's name attribute; a later element with the same name overwrites the
	 * earlier caption and class name, leaving one entry per name, and a warning is logged.
	 */
	private void initViewInfo() {
		IABExtensionPoint point = ExtensionRegistryFactory.getRegistry()
				.getExtensionPoint(
						"cn.com.drabevia.ab.a4.client.gui.adore.exportViewMethod");
		IABExtension[] exts = point.getExtensions();// 获取所有view的扩展
		String packageName = AbstractView.class.getPackage().getName();
		for (int i = 0; i < exts.length; i++) {

			IABConfigurationElement[] elements = exts[i]
					.getConfigurationElements();
			for (int j = 0; j < elements.length; j++) {
				IABConfigurationElement ice = elements[j];
				String viewName = ice.getAttribute("name");
				String viewCaption = ice.getAttribute("caption");
				String viewClazz = ice.getAttribute("class");

				// Views in the adore package are not instantiated here; their class is loaded
				// later by name in addViewConfig.
				if (!viewClazz.startsWith(packageName)) {// 非adore包中的view通过扩展创建并记录其类对象
					IView clazz = (IView) ice.createExecutableExtension("class");
					clazzMap.put(viewName, clazz.getClass());
				}

				if (transMap.containsKey(viewName)) {
					logger.warn(new StringBuilder(
							"导出ControllerCallMethodConfig.xml时存在同名view：")
							.append(viewName).toString());// 存在重名view
				}
				transMap.put(viewName, viewCaption);
				packgeMap.put(viewName, viewClazz);
			}
		}
	}

	/**
	 * Entries must match the name attributes from the extension point; a queued name with no
	 * registered view is skipped when the file is written.
	 */
	private Queue<String> initViewQueue() {
		Queue<String> viewQueue = new LinkedList<String>();// 该队列用于保存控件名称，控件的顺序即为导出控件的顺序
		viewQueue.add("AbstractView");
		viewQueue.add("LabelView");
		viewQueue.add("TextView");
		viewQueue.add("SelectView");
		viewQueue.add("DateTextView");
		viewQueue.add("CalendarComboView");
		viewQueue.add("TextAreaView");
		viewQueue.add("ButtonView");
		viewQueue.add("RadioButtonView");
		viewQueue.add("CheckButtonView");
		viewQueue.add("TableView");
		viewQueue.add("DrawerMenuView");
		viewQueue.add("GroupView");
		viewQueue.add("BookCompositeView");
		viewQueue.add("TabFolderView");
		viewQueue.add("CompositeView");
		viewQueue.add("SinglePanelCompositeView");
		viewQueue.add("MultiPanelCompositeView");
		return viewQueue;
	}

	private void createCallMethodFile(List<String> avoidMethods,
			File methodFile, Queue<String> viewQueue) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		// A failure to create the file is only logged; writing is still attempted below.
		if (!methodFile.exists()) {
			if (!methodFile.createNewFile()) {
				logger.error(new StringBuilder("创建文件失败：").append(methodFile)
						.toString());
			}

		}
		Document methodDoc = factory.newDocumentBuilder().newDocument();
		Element root = methodDoc.createElement("Methods");
		methodDoc.appendChild(root);
		for (String viewName : viewQueue) {// 获取方法、方法参数、注解等相关信息，生成文档
			// remove rather than get, so the loop at 142 writes only the views not named in the
			// queue, each once; those follow HashMap iteration order, not registration order.
			String viewClazz = packgeMap.remove(viewName);
			if (viewClazz != null) {
				addViewConfig(viewName, viewClazz, avoidMethods, root, methodDoc);
			}
		}

		for (Map.Entry<String, String> entry : packgeMap.entrySet()) {
			addViewConfig(entry.getKey(), entry.getValue(), avoidMethods, root,
					methodDoc);
		}

		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer = tf.newTransformer();

		DOMSource source = new DOMSource(methodDoc);
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty(OutputKeys.CDATA_SECTION_ELEMENTS, "yes");
		transformer.setOutputProperty(
				"{http://xml.apache.org/xslt}indent-amount", "2");

		// Errors while writing or closing are logged and not rethrown, so export's catch block
		// does not see them.
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(methodFile, "UTF-8");
			StreamResult result = new StreamResult(pw);
			transformer.transform(source, result);
		} catch (Exception e) {
			logger.error(new StringBuilder("生成ControllerCallMethodConfig.xml出错:")
					.append(e).toString());
		} finally {
			try {
				if (pw != null) {
					pw.close();
				}
			} catch (Exception e) {
				logger.error(new StringBuilder(
						"关闭写ControllerCallMethodConfig.xml流出错:").append(e)
						.toString());
			}
		}
	}

	/**
	 * Only methods declared directly on the class are listed, not inherited ones; AbstractView's
	 * own methods are written once under a CommonMethod element, every other view under a
	 * ControllerName element.
	 */
	private void addViewConfig(String viewName, String viewClazz,
			List<String> avoidMethods, Element root, Document methodDoc)
			throws ClassNotFoundException {

		Class<?> view = clazzMap.containsKey(viewName) ? clazzMap.get(viewName)
				: Class.forName(viewClazz);

		Method[] viewMethods = view.getDeclaredMethods();

		// A class with no declared methods produces no element at all, not even an empty
		// controller element.
		if (viewMethods.length == 0) {// 若类中无声明的方法，则直接返回
			return;
		}

		Element controllerName;

		if (viewName.equals("AbstractView")) {
			controllerName = methodDoc.createElement("CommonMethod");
		} else {
			controllerName = methodDoc.createElement("ControllerName");
		}

		// The caption is wrapped in literal double quotes, so caption Text becomes the attribute
		// value "Text" with the quotes; a missing caption gives "null" in quotes.
		String name = transMap.get(viewName);
		controllerName.setAttribute("name", new StringBuilder("\"").append(
				name).append("\"").toString());
		root.appendChild(controllerName);

		for (Method method : viewMethods) {
			if (method != null) {
				Element viewMethod;
				String returnType = method.getReturnType().getSimpleName();

				// Matching is by name only, so every overload with a listed name is left out in
				// every view.
				if (avoidMethods.contains(method.getName())) {
					continue;// 除去配置中不可执行的方法
				}
				// A modifier value of exactly 1 is Modifier.PUBLIC with no other bit, so public
				// static, final, synchronized, abstract, varargs or bridge methods are skipped
				// along with non-public ones.
				if (1 == method.getModifiers()) {
					viewMethod = methodDoc.createElement("CallMethod");
				} else {
					continue;
				}

				// Uses the simple name without generic arguments, e.g. List rather than
				// List<String>; void methods carry no returnType attribute.
				if (!returnType.equals("void")) {
					viewMethod.setAttribute("returnType", returnType);
				}

				viewMethod
						.setAttribute(
								"name",
								new StringBuilder("\"").append(
										method.getName()).append("\"")
										.toString());

				Annotation[] methodAnnotations = method
						.getDeclaredAnnotations();

				// Without a MethodInfo annotation the CallMethod element has no caption or
				// returnCaption.
				if (methodAnnotations != null && methodAnnotations.length > 0) {
					for (Annotation methodAnnotation : methodAnnotations) {
						if (methodAnnotation instanceof MethodInfo) {
							MethodInfo methodInfo = (MethodInfo) methodAnnotation;
							viewMethod.setAttribute("caption",
									methodInfo.caption());
							viewMethod.setAttribute("returnCaption",
									methodInfo.returnCaption());
							break;
						}
					}
				}

				controllerName.appendChild(viewMethod);

				Class[] paramClass = method.getParameterTypes();
				Annotation[][] params = method.getParameterAnnotations();
				for (int i = 0; i < paramClass.length; i++) {

					// Only a parameter of exactly type Callback in the last position is left out:
					// m(String, int, Callback) yields two InArg elements, while a Callback earlier
					// in the list or a subclass of it is still listed.
					if (i == paramClass.length - 1) {// 当方法包含回调函数时，不对回调函数参数进行配置。
						if (Callback.class == paramClass[i]) {
							continue;
						}
					}

					Element inArg = methodDoc.createElement("InArg");
					inArg.setAttribute("type", paramClass[i].getSimpleName());
					// name and caption come from an ArgsInfo annotation on the parameter; without
					// one the InArg has only its type.
					for (int j = 0; j < params[i].length; j++) {
						if (params != null && params.length > 0) {
							if (params[i][j] instanceof ArgsInfo) {
								ArgsInfo ai = (ArgsInfo) params[i][j];
								inArg.setAttribute("name", ai.name());
								inArg.setAttribute("caption", ai.caption());
							}
						}
					}
					viewMethod.appendChild(inArg);
				}
			}
		}
	}

	/**
	 * These names are excluded from every view's output, whichever class declares them.
	 */
	private List<String> initAvoidMethods() {
		List<String> avoidMethods = new ArrayList<String>();
		avoidMethods.add("configController");
		avoidMethods.add("configDragSource");
		avoidMethods.add("configDropTarget");
		avoidMethods.add("dispose");
		avoidMethods.add("getPrintContent");
		avoidMethods.add("processOnBlur");
		avoidMethods.add("reflectCallMethod");
		avoidMethods.add("refreshViewWithChildren");
		avoidMethods.add("registerEffects");
		avoidMethods.add("resizeWithResolution");
		avoidMethods.add("setFocus");
		avoidMethods.add("refresh");
		avoidMethods.add("dropDown");
		avoidMethods.add("layout");
		avoidMethods.add("isDeltaEnabled");
		avoidMethods.add("getContentPane");
		avoidMethods.add("getControl");
		avoidMethods.add("setDataView");
		avoidMethods.add("getDataView");
		avoidMethods.add("setDeltaEnabled");
		avoidMethods.add("enableDND");
		avoidMethods.add("setDragSource");
		avoidMethods.add("setDropTarget");
		avoidMethods.add("domainDisposed");
		avoidMethods.add("captureNextWindow");
		avoidMethods.add("getBrowser");

		return avoidMethods;
	}
}
