/*
 * Adds one or more child controls to an existing container on the current panel while the screen
 * is running. handleCommand wraps the command parameters in RequisiteData and OtherData, and
 * createControl then checks the target container, its layout and the requested feature. For each
 * control id, createControl has createControlBean build an XML Bean element with Entry children,
 * turns it into a UIModel and attaches that model to the container's model. Once all ids are
 * processed, the container is laid out and refreshed on the display thread. When isNewRow is set,
 * existing children at or below the target row are first pushed down one row.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.panel;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.XmlUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.entry.EntriesUpdater;
import cn.com.drabevia.ab.a4.client.gui.adore.entry.UIModelUpdater;
import cn.com.drabevia.ab.a4.client.gui.adore.feature.IFeature;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.layout.RowGridLayoutData;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DynamicGeneratePanel implements ICommandHandler {

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		
		
		// Both holders read the command before the try block, so a cast failure in their
		// constructors is thrown from handleCommand itself rather than passed to the callback.
		RequisiteData requisiteData = new RequisiteData(command);
		OtherData otherData = new OtherData(command);

		try {
			createControl(requisiteData, otherData);
		} catch (Exception e) {
			// Any validation or build error goes to the callback and the method returns, so a
			// failed command never also reports success.
			callback.handleException(e);
			return;
		}

		CommandResult result = new CommandResult("success");

		callback.call(result);

	}

	/**
	 * The checks run in a fixed order: container lookup, layout, feature, id list. Only after all
	 * of them pass can a row shift or a new model change the screen.
	 */
	private void createControl(RequisiteData requisiteData, OtherData otherData) throws Exception {
		IController controller = null;

		// 从当前LogicRealmTask获取DomainPanel对象
		final DomainPanel domainPanel = LogicRealmTask.getCurrent().get(DomainPanel.class);

		// 找到父容器controller
		controller = domainPanel.findControllerById(requisiteData.compositeId);
		if(controller == null) {
			// A missing container is reported as a NullPointerException that carries the requested
			// id.
			throw new NullPointerException("当前画面不包含响应容器:" + requisiteData.compositeId + ",技术组件无法执行");
			
		}
		
		UIModel compositeUIModel = controller.getModel();

		// Only container models hold a "layout" map, so a null map means compositeId names a plain
		// control.
		Map layoutDataMap = (LinkedHashMap) compositeUIModel.getValue("layout");
		if(layoutDataMap == null) {
			throw new NullPointerException("传入的容器ID并非容器组件ID。");
		}
		// The layout name is stored in requisiteData so that createControlBean can choose which
		// constraint entries to emit.
		requisiteData.layout = (String) layoutDataMap.get("layout");
		
		if("sash".equals(requisiteData.layout)){
			throw new Exception("controlId对应的容器layout类型不能为sash");
		}

		// 获得参数
		IFeature feature = domainPanel.getFeature(requisiteData.feature, null);
		if (feature == null) {
			throw new Exception("0010 未知的组件类型: " + requisiteData.feature);
		}

		// 处理称为空的情况
		if (requisiteData.controlId == null) {
			throw new Exception("未指定控件ID。 ");
		}

		// 新增行时,将指定行及其后的子控件下移一行
		if (otherData.isNewRow) {
			// Only the first location's row drives the shift. For example, "2,0,0,6" gives row 2.
			// A non-numeric row makes parseInt throw. newRow queues its work with asyncExec, so
			// the shift runs later on the display thread.
			String row = requisiteData.controlLocation.get(0).split(",")[0];
			newRow(Integer.parseInt(row), controller);
		}

		IController controllerChild = null;
			// Index i pairs controlId[i] with controlLocation[i] and with entry i of each optional
			// list that is present, so those lists must be at least as long as controlId.
			for(int i = 0;i < requisiteData.controlId.size();i++){

				// The duplicate check searches the whole panel, not just the target container.
				controllerChild = domainPanel.findControllerById(requisiteData.controlId.get(i));
				if (controllerChild != null) {
					throw new Exception("控件ID: " + requisiteData.controlId.get(i) + " 已存在,创建失败！");
				} else {
					// 将新增controller的model保存在compositeModel中
					UIModel childModel = new UIModel(domainPanel, requisiteData.feature, feature);
	
					// Each control gets its own Bean element. Its Entry children are applied to
					// the model first, and its nested Bean children are built after that.
					Element beanElement = createControlBean(i, requisiteData, otherData);
	
					// 获得beanElement的所有子元素
					Element[] childEntries = XmlUtils.getChildrenElementsIgnoreCase(beanElement, "Entry");
	
					// 将文档转配置动态绑定父容器到指定位置,需要重新更新容器布局引用属性
					EntriesUpdater.updateModelEntries(domainPanel, childModel, childEntries);
					childModel.setValue("id", childModel.getId());
					UIModelUpdater.uiBuildModel(domainPanel, childModel, XmlUtils.getChildrenElementsIgnoreCase(beanElement, "Bean"));
					// Attaching the model does not redraw anything; the view is updated only by
					// refreshComposite below.
					compositeUIModel.addChild(childModel);
				}
			}
		
		// 配置完成后,更新容器
		refreshComposite(controller);
	}

	/**
	 * 创建每个控件Bean
	 * 
	 * @param index 创建控件序号
	 * @param requisiteData 必填Bean参数
	 * @param otherData 其它选填参数或扩展参数
	 * @return 控件的Bean元素
	 * @throws Exception
	 */
	private Element createControlBean(int index, RequisiteData requisiteData, OtherData otherData) throws Exception {

		// A new DOM document is created for each control, with the Bean element as its root and
		// each setting written as an Entry with key, type and value attributes.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.newDocument();
		Element beanElement = document.createElement("Bean");
		document.appendChild(beanElement);
		beanElement.setAttribute("feature", requisiteData.feature);

		/** 添加entry start */

		// fill布局不添加布局约束
		if(!"fill".equals(requisiteData.layout)){
			if("rowgrid".equals(requisiteData.layout)){
				// The location is split at its first comma. For example, "2,0,0,6" gives row "2"
				// and offset "0,0,6". A location with no comma makes indexOf return -1, and
				// substring then throws.
				String cntlLoc = requisiteData.controlLocation.get(index);
				String row = cntlLoc.substring(0,cntlLoc.indexOf(","));
				String offset = cntlLoc.substring(cntlLoc.indexOf(",") + 1);
				String size = otherData.controlSize == null ? null : otherData.controlSize.get(index);

				Element  entryRowElem = document.createElement("Entry");
				entryRowElem.setAttribute("key", "constraints#row");
				entryRowElem.setAttribute("type", "Integer");
				entryRowElem.setAttribute("value", row);
				beanElement.appendChild(entryRowElem);

				Element entryOffsetElem = document.createElement("Entry");
				entryOffsetElem.setAttribute("key", "constraints#offset");
				entryOffsetElem.setAttribute("type", "ScreenData");
				// An offset that fails checkScreenData aborts the whole command.
				if(checkScreenData(offset)){
					entryOffsetElem.setAttribute("value", offset);
				}else{
					throw new Exception("输入的location中对应的offset不正确:offset:" + offset);
				}
				beanElement.appendChild(entryOffsetElem);

				Element entryWidthElem = document.createElement("Entry");
				entryWidthElem.setAttribute("key", "constraints#size");
				entryWidthElem.setAttribute("type", "ScreenData");
				// A missing or invalid size silently falls back to "0,0,1" instead of failing.
				if(checkScreenData(size)) {
					entryWidthElem.setAttribute("value", size);
				}else {
					entryWidthElem.setAttribute("value", "0,0,1");
				}
				beanElement.appendChild(entryWidthElem);
			}else if("headerfooter".equals(requisiteData.layout)){
				// Only Composite is accepted here, because the entries below give the new control
				// a layout of its own.
				if(!"Composite".equals(requisiteData.feature)){
					throw new Exception("layout为headerfooter的容器只支持composite复合容器的添加，feature:" + requisiteData.feature);
				}
				String cntlLoc = requisiteData.controlLocation.get(index);

				// The new composite gets its own rowgrid layout with 5 rows, so later controls can
				// be placed into it by row.
				Element entryRowSumElem = document.createElement("Entry");
				entryRowSumElem.setAttribute("key", "layout#layout");
				entryRowSumElem.setAttribute("type", "String");
				entryRowSumElem.setAttribute("value", "rowgrid");
				beanElement.appendChild(entryRowSumElem);

				Element entryRowElem = document.createElement("Entry");
				entryRowElem.setAttribute("key", "layout#rowsum");
				entryRowElem.setAttribute("type", "Integer");
				// 默认5行
				entryRowElem.setAttribute("value", "5");
				beanElement.appendChild(entryRowElem);

				// For example, "body,120" gives position "body" and height "120". Without a comma,
				// the [1] index throws. The height is parsed only to validate it and is stored as
				// the original string.
				String location = cntlLoc.split(",")[0];
				String height = cntlLoc.split(",")[1];
				if(!"header".equals(location) && !"body".equals(location) && !"footer".equals(location)) {
					throw new Exception("入参controlLocation中position(header|body|footer)的格式不正确,position:" + cntlLoc);
				}
				try {
					Integer.parseInt(height);
				}catch(Exception e){
					throw new Exception("controlLocation中的composite高度设置不正确:" + e);
				}

				Element entryLocationElem = document.createElement("Entry");
				entryLocationElem.setAttribute("key", "constraints#location");
				entryLocationElem.setAttribute("type", "String");
				entryLocationElem.setAttribute("value", location);
				beanElement.appendChild(entryLocationElem);

				Element entryHeightElem = document.createElement("Entry");
				entryHeightElem.setAttribute("key", "constraints#height");
				entryHeightElem.setAttribute("type", "Integer");
				entryHeightElem.setAttribute("value", height);
				beanElement.appendChild(entryHeightElem);
			}
		}

		// id
		Element entryIdElem = document.createElement("Entry");
		// The id entry is always written, whatever the layout.
		entryIdElem.setAttribute("key", "id");
		entryIdElem.setAttribute("type", "String");
		entryIdElem.setAttribute("value", requisiteData.controlId.get(index));
		beanElement.appendChild(entryIdElem);
		// style
		if(otherData.controlStyle!=null){
			Element entryStyleElem = document.createElement("Entry");
			if("Button".equals(requisiteData.feature)){
				entryStyleElem.setAttribute("key", "btnStyle");
			}else{
				entryStyleElem.setAttribute("key", "style");
			}
			entryStyleElem.setAttribute("type", "String");
			entryStyleElem.setAttribute("value", otherData.controlStyle.get(index));
			beanElement.appendChild(entryStyleElem);
		}
		// class
		if(otherData.controlClass!=null && !otherData.controlClass.isEmpty()){
			Element entryClassElem = document.createElement("Entry");
			entryClassElem.setAttribute("key", "CSSClass");
			entryClassElem.setAttribute("type", "String");
			entryClassElem.setAttribute("value", otherData.controlClass.get(index));
			beanElement.appendChild(entryClassElem);
		}

		// text
		if(otherData.controlText!=null && !otherData.controlText.isEmpty()){
			Element entryTextElem = document.createElement("Entry");
			entryTextElem.setAttribute("key", "text");
			entryTextElem.setAttribute("type", "String");
			entryTextElem.setAttribute("value", otherData.controlText.get(index));
			beanElement.appendChild(entryTextElem);
		}

		// onclick
		if(otherData.controlOnClick!=null && !otherData.controlOnClick.isEmpty()){
			// The OnClick Flow entry gets one InArg whose name comes from exeEvCntlId at the same
			// index, so exeEvCntlId must be supplied whenever controlOnClick is. The InArg's
			// caption, type and text are fixed.
			Element entryOnClickElem = document.createElement("Entry");
			entryOnClickElem.setAttribute("key", "OnClick");
			entryOnClickElem.setAttribute("type", "Flow");
			entryOnClickElem.setAttribute("value", otherData.controlOnClick.get(index));
			// InArg
			Element onClickInArgElem = document.createElement("InArg");
			onClickInArgElem.setAttribute("caption", "描述");
			onClickInArgElem.setAttribute("name", otherData.exeEvCntlId.get(index));
			onClickInArgElem.setAttribute("type", "类型");
			onClickInArgElem.setTextContent("\"id\"");

			entryOnClickElem.appendChild(onClickInArgElem);
			beanElement.appendChild(entryOnClickElem);
		}

		// css
		if(otherData.controlCss!=null && !otherData.controlCss.isEmpty()) {
			Element entryCssElem = document.createElement("Entry");
			entryCssElem.setAttribute("key", "CSS");
			entryCssElem.setAttribute("type", "String");
			entryCssElem.setAttribute("value", otherData.controlCss.get(index));
			beanElement.appendChild(entryCssElem);
		}

		// otherInArgs
		if(otherData.controlAde!=null && !otherData.controlAde.isEmpty()) {
			// controlAde and controlName come from the otherInArgs map, not from top-level command
			// parameters.
			Element adeElem = document.createElement("Entry");
			adeElem.setAttribute("key", "ade");
			adeElem.setAttribute("type", "String");
			adeElem.setAttribute("value", otherData.controlAde.get(index));
			beanElement.appendChild(adeElem);
		}
		
		if(otherData.controlName!=null && !otherData.controlName.isEmpty()) {
			Element name = document.createElement("Entry");
			name.setAttribute("key", "name");
			name.setAttribute("type", "String");
			name.setAttribute("value", otherData.controlName.get(index));
			beanElement.appendChild(name);
		}

		/** 添加entry end  */

		return beanElement;

	}

	/**
	 * 刷新容器
	 * @param controller 父容器控件
	 */
	private void refreshComposite(final IController controller) {
		// syncExec blocks until layout and refresh have run on the display thread. Widgets that
		// are not a Container are left untouched.
		AdoreDisplay.getCurrent().syncExec(new Runnable() {

			@Override
			public void run() {
				Widget control = controller.getView().getControl();
				if (control instanceof Container) {
					((Container) control).layout();
					((Container) control).refresh();

				}

			}

		});

	}

	/**
	 * 检查startLocSize是否为逗号分隔的3个1到2位、取值0到12的数字
	 * @param startLocSize
	 * @return 合规时返回true
	 */
	private boolean checkScreenData(String startLocSize){
		// Examples: "0,0,6" passes; "0,13,1" and "1,2" fail. A part that is not a number makes
		// Integer.valueOf throw rather than return false. Trailing empty parts are dropped by
		// split, so "1,2," counts as two parts.
		if(startLocSize==null || startLocSize.split(",").length != 3) {
			return false;
		}else{
			for(String str : startLocSize.split(",")){
				if(str.length()<1 || str.length()>2 || Integer.valueOf(str)<0 || Integer.valueOf(str)>12){
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * 获得输入的必填参数，或具有固定格式:{前缀字符串} + List类型
	 */
	private class RequisiteData{
		private String compositeId;
		private String feature;
		/**
		 * Left unset by the constructor; createControl fills it from the container's layout map.
		 */
		private String layout;
		
		// 多控件
		// 只要控件Id,layout属性由父容器调整
		private List<String> controlId;
		// 容器传入Position,控件传入StartLocSize
		private List<String> controlLocation;
		
		public RequisiteData(Command command){
			
			compositeId = command.stringParameter("compositeId");
			feature = command.stringParameter("feature");
			// These unchecked casts succeed regardless of element type; a wrong element type
			// surfaces later as a ClassCastException when an element is read as a String.
			controlId = (List<String>)command.getParameter("controlId");
			controlLocation = (List<String>)command.getParameter("controlLocation");
		}
	}
	/**
	 * 获得输入的选填参数，或具有固定格式:{前缀字符串} + List类型
	 */
	// 创建控件相关
	private class OtherData{
		private List<String> controlText;
		private List<String> controlSize;
		private List<String> controlStyle;

		private List<String> controlOnClick;
		// OnClick的InArg名称
		private List<String> exeEvCntlId;
		private List<String> controlCss;
		private List<String> controlClass;
		private List<String> controlAde;
		private List<String> controlName;

		/**
		 * The parameter must be a String: an absent value gives false, and otherwise only a
		 * case-insensitive "true" gives true.
		 */
		private boolean isNewRow;
		
		public OtherData(Command command){
			controlText = (List<String>)command.getParameter("controlText");
			controlStyle = (List<String>)command.getParameter("controlStyle");
			controlOnClick = (List<String>)command.getParameter("controlOnClick");
			controlSize = (List<String>)command.getParameter("controlSize");
			exeEvCntlId = (List<String>)command.getParameter("exeEvCntlId");
			controlCss = (List<String>)command.getParameter("controlCss");
			controlClass = (List<String>)command.getParameter("controlClass");
			// 其它参数
			isNewRow = (command.getParameter("isNewRow")==null ? false :Boolean.parseBoolean((String) command.getParameter("isNewRow")));

			handlerOtherInArgs(command);
		}
		
		private void handlerOtherInArgs(Command command){
			Map<String,List> otherInArgs = (Map<String,List>)command.getParameter("otherInArgs");
			// Without an otherInArgs map, controlAde and controlName stay null and their entries
			// are skipped.
			if(otherInArgs==null) return;

			controlAde = otherInArgs.get("controlAde");
			controlName = otherInArgs.get("controlName");
		}
	}
	
	/**
	 * Every child's layout data must be RowGridLayoutData. A child at row >= rowNumber moves down
	 * one row; with rowNumber 3, rows 3 and 5 become 4 and 6, and row 2 stays where it is.
	 */
	private void newRow(final int rowNumber, final IController controller){
		AdoreDisplay.getCurrent().asyncExec(new Runnable() {
			@Override
			public void run() {
				List<IController> controllers = controller.getChildren();
				for(IController childController:controllers) {
					UIModel uiModel = childController.getModel();
					Widget widget = childController.getView().getControl();
					RowGridLayoutData childLayout = (RowGridLayoutData) widget.getLayoutData();
					int row = childLayout.getRow();
					if(row >= rowNumber) {
						childLayout.setRow(row + 1);
						// The model's "constraintsBak" map receives the new row as a string, which
						// keeps the model in step with the widget; every shifted child must have
						// this map.
						Map<String,Object> constraintsMap = (Map<String, Object>) uiModel.getValue("constraintsBak");
						constraintsMap.put("row", Integer.toString(row + 1));
						childLayout.setNewRow(true);
						widget.setLayoutData(childLayout);
					}
				}
			}
		});
	}
	
}
