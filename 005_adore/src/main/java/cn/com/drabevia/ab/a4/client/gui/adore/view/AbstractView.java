package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.UIContextUtil;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.pub.resource.ResourceManager;
import cn.com.drabevia.ab.a4.pub.runtime.ABPlatform;
import cn.com.drabevia.ab.a4.pub.trade.protocol.IUIComponentKeys;
import cn.com.drabevia.adore.layout.FillLayout;
import cn.com.drabevia.adore.widget.AdoreIFrame;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.IntegrationIFrame;
import cn.com.drabevia.adore.widget.Widget;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractView implements IView, IUIComponentKeys {
	protected static final String COMMAND = ".command";
	/**
	 * Set only by configController; getId, getModel, getAttribute and the other model accessors
	 * all read through it.
	 */
	protected IController controller;

	private static Log logger = LogFactory.getLog(AbstractView.class);

	@Override
	public void configController(IController controller) {
		this.controller = controller;
	}

	/**
	 *
	 * @param controller
	 * @param parent
	 * @return 组件可能是创建在parent下面的，也可能是创建IntegrationWidget的frame下面
	 */
	protected Container findIntegrationFrame(IController controller, Container parent) {
		// For an integration panel, an AdoreIFrame with FillLayout is created under parent. It is
		// linked to the IntegrationIFrame stored in the panel composite's data under
		// "integrationIFrame" and to the model id. The caller then builds its widget under
		// whichever container is returned.
		if (isIntegrationWidget(controller)) {
			Container panelComposite = controller.getDomainPanel().getPanelComposite();
			IntegrationIFrame iframe = (IntegrationIFrame) panelComposite.getData("integrationIFrame");
			AdoreIFrame frame = new AdoreIFrame(parent, 0);
			// The page is resolved against the parent directory of the configuration location. For
			// example, /app/configuration gives /app/interface/www/index.html.
			File indexHtml = new File(ABPlatform.getConfigurationLocation().getParent(), "interface/www/index.html");
			frame.setLayout(new FillLayout());
			frame.embed2Integration("file://" + indexHtml.getAbsolutePath(), iframe.getId(), controller.getModel().getId());

			return frame;
		} else {
			return parent;
		}
	}

	/**
	 * 释放相关资源，一般情况下由框架代码释放，如果子类中控件需要后台持有，需要重写该方法实现资源释放
	 */
	@Override
	public void dispose() {
		// Only the widget from getControl is disposed; a subclass holding other widgets must
		// release them itself.
		Widget control = getControl();
		if (control != null) {
			control.dispose();
		}
	}

	/**
	 * 获取Controller唯一id
	 *
	 * @return String
	 */
	public String getId() {
		return controller.getId();
	}

	/**
	 * 获取指定模型属性值
	 *
	 * @param attributeKey 模型属性名称，各类模型属性名参见IUIComponentKeys接口
	 * @return 模型属性值，如果该属性值未初始化或不存在，返回null
	 */
	@Override
	public Object getAttribute(String attributeKey) {
		return controller.getModel().getValue(attributeKey);
	}

	/**
	 * 获取Controller
	 *
	 * @return Controller
	 */
	@Override
	public IController getController() {
		return controller;
	}

	/**
	 * 获取DomainPanel
	 *
	 * @return DomainPanel
	 */
	protected DomainPanel getDomainPanel() {
		Widget control = getControl();
		if (control == null) {
			return null;
		}
		// The DomainPanel is looked up from the control through UIContextUtil, so this returns
		// null until the control exists.
		return UIContextUtil.get(control, DomainPanel.class);
	}

	/**
	 * 获取Model
	 *
	 * @return UIModel
	 */
	protected UIModel getModel() {
		return controller.getModel();
	}

	/**
	 * 获取该控件的打印内容，子类可以根据需求继承该方法
	 *
	 * @return 返回打印内容
	 */
	@Override
	public String getPrintContent() {
		Widget control = getControl();

		try {
			// getMethod throws NoSuchMethodException instead of returning null. A control with no
			// public getText, or a null control, therefore reaches the catch block and yields "".
			Method getText = control.getClass().getMethod("getText");
			if (getText == null) {
				return "";
			} else {
				return (String) getText.invoke(control);
			}
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 焦点离去时校验输入内容是否与 Model.expectation 期望值一致
	 */
	@Override
	public String processOnBlur() {
		UIModel model = controller.getModel();
		String expectation = (String) model.getValue("expectation");
		// Only a non-empty expectation triggers the check. For example, with expectation "123" and
		// text "12", the text is cleared to "" and a message is returned. A null text passes, and
		// null means nothing to report.
		if (expectation != null && expectation.length() > 0) {
			String text = (String) model.getValue("text");
			if ((text != null) && (!expectation.equals(text))) {
				model.setValue("text", "");
				String popupMessage = (String) model.getValue("popupMessage");
				if (popupMessage != null && popupMessage.length() > 0) {
					return popupMessage;
				} else {
					return "输入内容与预设内容不匹配，请重试。";
				}
			}
		}
		return null;
	}


	@Override
	public void registerEffects(){

	}

	@Override
	public void refreshViewWithChildren(String key){

	}

	@Override
	public boolean resizeWithResolution() {
		// A missing model key means the view resizes with resolution.
		Boolean e = (Boolean) getModel().getValue("resizeWithResolution");
		if (e != null) {
			return e;
		}
		return true;
	}

	/**
	 * 设置指定属性名对应的值
	 *
	 * @param attributeKey 属性名
	 * @param attributeValue 属性值
	 */
	@MethodInfo(caption = "设置属性名称对应的值", returnCaption = "返回值类型为void")
	@Override
	public void setAttribute(@ArgsInfo(name = "attributeKey", caption = "属性名称") String attributeKey, @ArgsInfo(name = "attributeValue", caption = "属性值") Object attributeValue) {
		// A null key or value is ignored, so this method cannot reset an attribute to null.
		if ((attributeKey == null) || (attributeValue == null)) return;
		UIModel model = controller.getModel();
		model.setValue(attributeKey, attributeValue);
	}

	/**
	 * 设置控件是否可用
	 *
	 * @param enabled  布尔变量，控件是否可用
	 * 
	 * @return 执行结果
	 */
	@MethodInfo(caption = "设置控件是否可用", returnCaption = "返回值类型为boolean")
	@Override
	public boolean setEnabled(boolean enabled) {
		//设置底层模型enable属性
		getModel().setValue("enable", enabled);
		// Returns true only if, right after the model write, the widget's getEnabled() already
		// equals the requested value; otherwise it returns false.
		if (getControl().getEnabled() == enabled) {
			return true;
		}
		return false;
	}

	/**
	 * 设置控件显示隐藏
	 *
	 * @param visible boolean型变量，决定控件是否显示
	 */
	@MethodInfo(caption = "设置控件是否可见", returnCaption = "返回值类型为void")
	public void setVisible(boolean visible) {
		getModel().setValue("visible", visible);
	}

	/**
	 * 设置焦点
	 *
	 * @return boolean型，执行结果
	 */
	@Override
	public boolean setFocus() {
		return false;
	}

	/**
	 * 设置控件的必输属性
	 *
	 * @param requisite 布尔变量表示控件是否必输
	 */
	@MethodInfo(caption = "设置控件的必输属性", returnCaption = "返回值类型为void")
	public void setRequisite(
			boolean requisite) {
		// Marking a control as required first enables it if the widget is currently disabled.
		if (requisite == true) {//如果设置控件为必输
			if (getControl().isEnabled() == false) {//判断控件是否可用
				setEnabled(true);
			}
		}
		getModel().setValue("requisite", requisite);
	}

	/**@description 生成动态方法调用
	 *@param method 方法名
	 *@param args 参数值
	 *@return 反射调用的结果
	 */
	public Object reflectCallMethod(String method, Object[] args) throws Exception {
		Method perfectMatchMethod = null;//完美匹配的方法
		Method potentialMatchMethod = null;//潜在匹配的方法
		//获得反射类
		Widget target = getControl();
		// 获取与方法同名，参数个数相同的方法概况
		Method[] methods = target.getClass().getMethods();
		// Candidates must match by name and argument count. An exact class match on every argument
		// wins immediately. Otherwise, the last method whose mismatched parameters are all
		// boolean, int, long, their wrappers, String, or List is kept for conversion.
		for (Method m : methods) {
			if (method.equals(m.getName())) {
				Class<?>[] paramTypes = m.getParameterTypes();
				if (paramTypes.length == args.length) {
					boolean perfectMatch = true;//完美的匹配
					boolean potentialMatch = true;//潜在的匹配
					for (int i = 0; i < paramTypes.length; i++) {
						Class<?> paramType = paramTypes[i];
						// A null argument is never a perfect match; it is left to the conversion
						// path below.
						if (args[i] == null || paramType != args[i].getClass()) {
							perfectMatch = false;
							// A String parameter fed a non-String argument stays a potential
							// match, since conversion below supports String.
							if (Boolean.class == paramType || boolean.class == paramType || Integer.class == paramType || int.class == paramType || Long.class == paramType
									|| long.class == paramType || String.class == paramType || List.class == paramType) {
								continue;
							}
							potentialMatch = false;
							break;
						}
					}
					if (perfectMatch) {
						perfectMatchMethod = m;
						break;
					}
					if (potentialMatch) {
						// If several candidates qualify, the last one returned by getMethods wins,
						// and that order is not specified.
						potentialMatchMethod = m;
					}
				}
			}
		}
		if (perfectMatchMethod != null) {
			Object result = perfectMatchMethod.invoke(target, args);
			return result;
		}
		// 尝试将传入参数转换为方法声明的参数类型（Boolean、Integer、Long、String、List）
		if (potentialMatchMethod != null) {
			Object[] convertParams = new Object[args.length];
			Class<?>[] paramTypes = potentialMatchMethod.getParameterTypes();
			// Values are converted by parsing toString(). For example, setWidth(int) called with
			// "120" gets 120, while "abc" throws NumberFormatException out of this method. Boolean
			// parsing turns anything other than "true" (case-insensitive) into false. A null
			// passed for a primitive parameter makes invoke throw IllegalArgumentException.
			for (int i = 0; i < convertParams.length; i++) {
				if (args[i] == null) {
					convertParams[i] = null;
				} else if (paramTypes[i] == String.class) {
					convertParams[i] = args[i].toString();
				} else if (paramTypes[i] == Boolean.class || paramTypes[i] == boolean.class) {
					convertParams[i] = new Boolean((args[i].toString()));
				} else if (paramTypes[i] == Integer.class || paramTypes[i] == int.class) {
					convertParams[i] = new Integer((args[i].toString()));
				} else if (paramTypes[i] == Long.class || paramTypes[i] == long.class) {
					convertParams[i] = new Long(args[i].toString());
				} else if (paramTypes[i] == List.class) {
					convertParams[i] = args[i];
				} else {
					// Reached when a potential match also has a parameter of another type whose
					// argument matched it exactly.
					throw new Exception("未支持自动转换类型:" + paramTypes[i]);
				}
			}
			Object result = potentialMatchMethod.invoke(target, convertParams);
			return result;
		}
		// The error lists each argument's simple class name, for example "(String,null,Integer)".
		StringBuilder sb = new StringBuilder();
		if (args != null && args.length > 0) {
			for (Object o : args) {
				if (o == null)
					sb.append("null");
				else
					sb.append(o.getClass().getSimpleName());
				sb.append(",");
			}
			sb.deleteCharAt(sb.length() - 1);
		}
		throw new NoSuchMethodException("控件[" + this.getClass().getSimpleName() + "]" + getId() + "无此方法：" + method + "(" + sb.toString() + ")");
	}

	// 生成widget的id
	protected String generateWidgetId(IController controller) {
		String controllerId = controller.getId();
		DomainPanel domainPanel = controller.getDomainPanel();
		// For example, panel id "p1" and controller id "btn" give "PANEL_p1_btn".
		String widgetId = "PANEL_" + domainPanel.getId() + "_" + controllerId;
		return widgetId;
	}

	@MethodInfo(caption = "设置控件的text属性值", returnCaption = "返回值类型为void")
	public void setValue(String value) {
		UIModel model = controller.getModel();
		// A null value leaves the existing text unchanged.
		if (value != null) {
			model.setValue("text", value);
		}
	}

	@MethodInfo(caption = "获取控件的text属性值", returnCaption = "返回值类型为String")
	public String getValue() {
		UIModel model = controller.getModel();
		return (String) model.getValue("text");
	}

	@Override
	public void refresh(String key) {
		// The same changed key is passed to each delegator in a fixed order: background,
		// foreground, visible, enable, css, css class and removed css class.
		RefreshDelegator.refreshBackground(getControl(), getController(), getModel(), key);
		RefreshDelegator.refreshForeground(getControl(), getController(), getModel(), key);
		RefreshDelegator.refreshVisible(getControl(), getModel(), key);
		RefreshDelegator.refreshEnable(getControl(), getModel(), key);
		RefreshDelegator.refreshCss(getControl(), getModel(), key);
		RefreshDelegator.refreshCssClass(getControl(), getModel(), key);
		RefreshDelegator.refreshRemovedCssClass(getControl(), getModel(), key);
	}

	protected String getImagePath(String imagePath) {
		if (imagePath == null || imagePath.trim().length() == 0) {
			return null;
		}
		if (imagePath.startsWith("http://") || imagePath.startsWith("https://")) {
			return imagePath;
		}
		String prefex = "file://";
		String path = imagePath;
		if (imagePath.startsWith(prefex)) {
			path = imagePath.replace(prefex, "");
		}

		try {
			URL url = ResourceManager.getDefault().getResourceURL(path);
			File f = new File(url.toURI());
			return prefex + f.getAbsolutePath();
		} catch (Throwable e) {
			File f = new File(path);
			if (f.isFile()) {
				return prefex + f.getAbsolutePath();
			}
			logger.error("getResource error,path[" + imagePath + "]", e);
			return null;
		}
	}

	/**
	 *@description 判断控件所在面板是否导入了集成内容
	 */
	protected boolean isIntegrationWidget(IController  iController) {
		UIModel  contentModel = iController.getDomainPanel().getContentModel();
		if(contentModel != null){
			String importValue = (String) contentModel.getValue("import");
			// A non-blank "import" value in the panel's content model marks the panel as
			// integrated.
			if(importValue != null && importValue.trim().length() != 0){
				 return true; 
			}
		}
		return false;
	}

	@MethodInfo(caption = "判断控件是否可用", returnCaption = "返回值类型为boolean")
	public boolean isEnable() {
		// A missing "enable" key counts as enabled.
		Boolean b = (Boolean) getModel().getValue("enable");
		if (b == null) {
			return true;
		}
		return b.booleanValue();
	}
	
	@MethodInfo(caption = "判断控件是否可见", returnCaption = "返回值类型为boolean")
	public boolean isVisible() {
		Boolean b = (Boolean) getModel().getValue("visible");
		if (b == null) {
			return true;
		}
		return b.booleanValue();
	}

	@MethodInfo(caption = "设置组件的css样式", returnCaption = "返回值类型为void")
	public void setCss(Map<String, String> cssStyle) {
		// The styles go straight to the widget, not into the model.
		getControl().setCss(cssStyle);
	}

	public void addCSSClass(String classNames) {
		getControl().addClass(classNames);
	}

	public void removeCSSClass(String classNames) {
		getControl().removeClass(classNames);
	}
}
