/*
 * Builds a UIModel tree from bean XML. uiBuildModel makes a child model for each Bean, fills it
 * through EntriesUpdater, prefixes its id with the parent's id, and recurses into the bean's inner
 * beans. For an EmbedComposite it instead calls expand, which loads the referenced document and
 * attaches its beans under a Composite content model, so the two methods recurse into each other.
 * addBookPageBean and needAddBookPage wrap beans that sit under a BookComposite in a BookPage.
 * loadEmbedAbf builds an embedded screen through the panel's own uiBuildModel.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.entry;

import cn.com.drabevia.ab.a4.client.gui.adore.AgreeBrowserFace;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.XmlUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.feature.IFeature;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.pub.resource.ResourceDocumentTable;
import cn.com.drabevia.ab.a5.runtime.context.Context;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class UIModelUpdater {

	public static void expand(DomainPanel domainPanel, UIModel uiModel,
			String path) throws Exception {
		// With a null or empty path, the model, its path value and its existing children all stay
		// as they are.
		if (path == null || path.equals("")) {
			return;
		}
		// 在uiModel的属性中记录下path
		uiModel.setValue("path", path);

		// 移除连接之前的内容
		uiModel.removeAllChildren();

		// 找到内嵌的部分
		AgreeBrowserFace subAbf = (Context
				.getCurrent().get(ResourceDocumentTable.class)).getDocument(
				path, AgreeBrowserFace.class);

		// 相当于创建一个Composite component
		String featureName = "Composite";
		IFeature feature = domainPanel.getDomain().getHost()
				.getFeatureRegistry().get(featureName);
		// The content model is named by its own id, the parent's id plus ".EContent"; e.g.
		// "main.emb" gives "main.emb.EContent".
		UIModel contentModel = new UIModel(domainPanel, featureName, feature);

		// 记录Composite底下的属性
		Element[] entries = subAbf.getEntries();
		EntriesUpdater.updateModelEntries(domainPanel, contentModel, entries);
		// 给contentModel的id分配
		contentModel.setValue("id", uiModel.getId() + ".EContent");

		// 继续从connection的内部代码中展开相关组件
		uiBuildModel(domainPanel, contentModel, subAbf.getBeans());

		// 将此connection中的组件作为一个整体挂接到主流程中, 与主流程相关联
		uiModel.addChild(contentModel);
	}

	/**
	 * 展开复合面板，有多少个BeanElement, 代码就要做多少次循环
	 * 
	 * @param domainPanel
	 * @param uiModel
	 * @param beans
	 * @throws Exception
	 */
	public static void uiBuildModel(DomainPanel domainPanel, UIModel uiModel,
			Element[] beans) throws Exception {
		// Clearing first means a rebuild replaces the children instead of adding to them.
		uiModel.removeAllChildren();

		for (int i = 0; i < beans.length; i++) {
			Element childBean = beans[i];
			String featureName = childBean.getAttribute("feature");
			IFeature feature = domainPanel.getDomain().getHost()
					.getFeatureRegistry().get(featureName);
			// An unknown feature throws and ends the build; children added in earlier iterations
			// stay attached.
			if (feature == null) {
				throw new Exception("未知的组件类型: " + featureName);
			}

			UIModel childModel = new UIModel(domainPanel, featureName, feature);

			// 获取子元素的属性信息
			Element[] childEntries = XmlUtils.getChildrenElementsIgnoreCase(
					childBean, "Entry");
			EntriesUpdater.updateModelEntries(domainPanel, childModel,
					childEntries);
			// Runs after the entries are applied, so it prefixes the bean's own id; e.g. parent
			// "main" and bean "panel" give "main.panel".
			childModel.setValue("id", uiModel.getId() + "." + childModel.getId());

			// An EmbedComposite takes its children from the document named by its "path" entry,
			// and any inline Bean children are not read.
			if (featureName.equals("EmbedComposite")) {
				expand(domainPanel, childModel, (String) childModel
						.getValue("path"));
			} else {
				Element[] innerBeanElements = XmlUtils
						.getChildrenElementsIgnoreCase(childBean, "Bean");
				uiBuildModel(domainPanel, childModel, innerBeanElements);
			}

			uiModel.addChild(childModel);
		}
	}

	/**
	 * 将之前的BookComposite中的内容分别用一个BookPage包应用
	 * 
	 * @param domainPanel
	 * @param model
	 * @param bean
	 */
	public static Element addBookPageBean(DomainPanel domainPanel,
			UIModel model, Element bean) {
		// Already a BookPage, compared without regard to case: returned unchanged, so calling this
		// twice does not nest.
		if ("BookPage".equalsIgnoreCase(bean.getAttribute("feature"))) {
			return bean;
		}

		Document doc = bean.getOwnerDocument();

		// 取出childBean插入到BookPage中
		Node parent = bean.getParentNode();
		// The bean must have a parent. The new BookPage is appended at the end of that parent, so
		// the wrapped bean moves after its former siblings.
		parent.removeChild(bean);
		Element bookPage = doc.createElement("Bean");
		bookPage.setAttribute("feature", "BookPage");

		Element idEntry = doc.createElement("Entry");
		idEntry.setAttribute("key", "id");
		idEntry.setAttribute("type", "String");
		// E.g. a bean with id "p1" gives "BookPage_p1"; with no id entry, getBeanId returns null
		// and the text "null" is used.
		idEntry.setAttribute("value", "BookPage_" + getBeanId(bean));
		bookPage.appendChild(idEntry);

		bookPage.appendChild(bean);
		parent.appendChild(bookPage);
		return bookPage;
	}

	public static boolean needAddBookPage(Element bean) {
		Node parent = bean.getParentNode();
		// True only when the direct parent is an element whose feature is BookComposite, compared
		// without regard to case.
		if (parent instanceof Element) {
			Element parentE = (Element) parent;
			String feature = parentE.getAttribute("feature");
			if ("BookComposite".equalsIgnoreCase(feature)) {
				return true;
			}
		}
		return false;
	}

	private static String getBeanId(Element childBean) {
		Element[] childEntries = XmlUtils.getChildrenElementsIgnoreCase(
				childBean, "Entry");
		String id = null;
		// When several entries have the key id, the last one wins; the result is null if none
		// does.
		for (Element childEntry : childEntries) {
			if ("id".equals(childEntry.getAttribute("key"))) {
				id = childEntry.getAttribute("value");
			}
		}
		return id;
	}

	/**
	 * 加载嵌入式画面
	 * 
	 * @param domainPanel
	 * 
	 * @param childBean
	 * @param model
	 * @param clear
	 */
	public static void loadEmbedAbf(DomainPanel domainPanel, Element childBean,
			UIModel model, boolean clear) throws Exception {
		Element[] childEntries = XmlUtils.getChildrenElementsIgnoreCase(
				childBean, "Entry");
		String source = "";
		String embedId = "";
		// Reads the source and id entries; the last of each wins, and both default to empty.
		for (Element childEntry : childEntries) {
			if ("source".equals(childEntry.getAttribute("key"))) {
				source = childEntry.getAttribute("value");
			}
			if ("id".equals(childEntry.getAttribute("key"))) {
				embedId = childEntry.getAttribute("value");
			}
		}
		// The feature is checked before the source, so a missing feature is reported even when the
		// source is also empty.
		IFeature feature = domainPanel.getFeature("Composite", embedId);
		if (feature == null) {
			throw new Exception("0010 未知的组件类型: Composite");
		}
		// The document is fetched from the panel's own context, and the clear flag is passed on
		// unchanged to the panel's uiBuildModel.
		if (source != null && !source.isEmpty()) {
			UIModel childModel = new UIModel(domainPanel, "Composite", feature);
			AgreeBrowserFace abf = (domainPanel
					.getContext().get(ResourceDocumentTable.class))
					.getDocument(source, AgreeBrowserFace.class);
			Element[] embedChildBeans = abf.getBeans();
			domainPanel.uiBuildModel(childModel, childEntries, embedChildBeans,
					clear);
			model.addChild(childModel);
		} else {
			throw new Exception("待嵌入的画面的路径未指定。");
		}
	}
}
