/*
 * Converts the live controller tree of one domain panel into a tree of WidgetModel nodes, then
 * writes that tree as a print-layout XML string. Settings come from three maps applied global,
 * module, then page, so later maps override earlier values. A scan walks the controllers
 * recursively through scan, which dispatches on layout type (rowgrid, headerfooter, fill) or view
 * type and fixes left and width as fractions of the page width. clacHeight then sizes the nodes
 * bottom-up and clacTop stacks them. getPrintXmlData or getPrintXml then turns that tree into
 * Constant and Table elements, scaling fractions by paperWidth, so the intended order is init, a
 * scan, then an XML method.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.scan;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.TableColumnInfo;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.view.BookCompositeView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.BookPageView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.ButtonView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.CalendarComboView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.CheckButtonView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.DateTextView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.DoubleInputTextView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.GroupView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.ListView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.MindTextView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.MultiPanelCompositeView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.MultipleSelectView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.RadioButtonView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.SelectView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.SinglePanelCompositeView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.TabFolderView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.TableView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.TextAreaView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.TextView;
import cn.com.drabevia.adore.widget.tabfolder.TabFolder;
import cn.com.drabevia.adore.widget.tabfolder.TabItem;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * TODO: 交易模型扫描类
 */
public class DomainScanner {

    /**
     * Used for error and warning messages and, at debug level, the indented dump of the scanned
     * tree.
     */
    private static Log logger = LogFactory.getLog(DomainScanner.class);

    /**
     * Supplies the module config key (getTadPath) and the title that getPrintXml can print.
     */
    private Domain domain;

    /**
     * Panel whose root controller's content is scanned; its UI path selects the page-level config
     * map.
     */
    private DomainPanel domainPanel;

    /**
     * Root of the print tree; scans add to it and both XML methods read from it, so repeated scans
     * on one instance add to the same tree.
     */
    private WidgetModel content;

    // 打印机类型
    private String printerType = "Prt";
    // 以下属性的默认配置应该采用A4纸的尺寸
    // 页名
    private String pageName = "A4(210*297)";
    // 页面宽度(毫米)
    private double paperWidth = 210;
    // 页面距上边距离(毫米)
    private double paperTop = 0;
    // 页面距左边距离(毫米)
    private double paperLeft = 0;
    // 列宽
    private double colWidth = DomainScanConstants.COL_INTERVAL;
    // 行高
    private double lineHeight = DomainScanConstants.LINE_INTERVAL;
    // 表格行高
    private double tableTrHeight = DomainScanConstants.LINE_INTERVAL;

    // 不打印的UI组件列表
    private List<String> ignoreFeatures = new ArrayList<String>();

    // 行网格布局参照的屏幕，可设置的值有L、M、S，默认是L
    private String rowgridScreenData = "L";
    // textName宽度占text的百分比
    private int widthPercentageOfTextName = DomainScanConstants.WIDTH_PERCENTAGE_OF_TEXT_NAME;
    // 多行文本框名称宽度占textarea的百分比
    private int widthPercentageOfTextAreaName = DomainScanConstants.WIDTH_PERCENTAGE_OF_TEXT_AREA_NAME;
    // 是否打印输入域组件前面的标签名字
    private boolean isPrintNameOfWidget = true;
    // 即使是不可见的，也需要把输出内容占用的宽度高度空出来
    private boolean hasWidthHeightWhenNotVisible = true;
    //打印分组面的分组名
    private boolean isPrintGroupName = true;
    //打印分页面的分页名
    private boolean isPrintTabfolderName = true;
    //交易名称打印位置，格式为"left,top,width,height"
    private String domainNamePosition = null;
    // 保存返回的结果集
    private List<IController> resoult = new ArrayList<IController>();

    /**
     * Scans whichever panel is active on the domain at construction time.
     */
    public DomainScanner(Domain domain) {
        this.domain = domain;
        this.domainPanel = domain.getActiveDomainPanel();
        content = new WidgetModel();
    }

    /**
     * Scans the given panel, which need not be the domain's active one.
     */
    public DomainScanner(Domain domain, DomainPanel domainPanel) {
        this.domain = domain;
        this.domainPanel = domainPanel;
        content = new WidgetModel();
    }

    /**
     * TODO: 各组件树的扫描初始化
     */
    public void init() {
        // 初始化配置项 - 全局配置
        init(DomainScanConstants.ABC_MAP);
        // 初始化配置项 - 模块级别配置文件的内容
        init(DomainScanConstants.TAD_MAP.get(domain.getTadPath()));
        // 初始化配置项 - 页面级别配置文件的内容
        init(DomainScanConstants.ABF4A_MAP.get(domainPanel.getUIPath()));
    }

    /**
     * Each key is applied only when present and of exactly the expected boxed type; anything else
     * is silently ignored, so paperWidth given as Integer 210 leaves the default, and a null map
     * changes nothing.
     */
    private void init(Map<String, Object> map) {
        if (map != null) {
            // Scalar settings simply overwrite, which is what lets the module and page maps
            // override the global map in init().
            Object obj = map.get("printerType");
            if (obj != null && obj instanceof String) {
                printerType = (String) obj;
            }

            obj = map.get("pageName");
            if (obj != null && obj instanceof String) {
                pageName = (String) obj;
            }

            // Lengths must be Double; they are in the same units as the page width and end up in
            // the XML after scaling.
            obj = map.get("paperWidth");
            if (obj != null && obj instanceof Double) {
                paperWidth = (Double) obj;
            }

            obj = map.get("paperTop");
            if (obj != null && obj instanceof Double) {
                paperTop = (Double) obj;
            }

            obj = map.get("paperLeft");
            if (obj != null && obj instanceof Double) {
                paperLeft = (Double) obj;
            }

            obj = map.get("colWidth");
            if (obj != null && obj instanceof Double) {
                colWidth = (Double) obj;
            }

            obj = map.get("lineHeight");
            if (obj != null && obj instanceof Double) {
                lineHeight = (Double) obj;
            }

            obj = map.get("tableTrHeight");
            if (obj != null && obj instanceof Double) {
                tableTrHeight = (Double) obj;
            }

            obj = map.get("ignoreFeatures");
            if (obj != null && obj instanceof String) {
                // 已经配置过的需要先清除
                ignoreFeatures.clear();
                // A comma-separated list replaces any list set by an earlier map rather than
                // merging with it.
                String feature = (String) obj;
                // Entries are kept exactly as split, with no trimming, and parse matches them with
                // equals against feature names, so "A, B" yields "A" and " B".
                for (String f : feature.split(",")) {
                    ignoreFeatures.add(f);
                }
            }

            obj = map.get("rowgridScreenData");
            if (obj != null && obj instanceof String) {
                rowgridScreenData = (String) obj;
            }

            // Percentages must be Integer; they set how much of an input's width its name label
            // takes in scanInputWithName and scanTextArea.
            obj = map.get("widthPercentageOfTextName");
            if (obj != null && obj instanceof Integer) {
                widthPercentageOfTextName = (Integer) obj;
            }

            obj = map.get("widthPercentageOfTextAreaName");
            if (obj != null && obj instanceof Integer) {
                widthPercentageOfTextAreaName = (Integer) obj;
            }

            obj = map.get("isPrintNameOfWidget");
            if (obj != null && obj instanceof Boolean) {
                isPrintNameOfWidget = (Boolean) obj;
            }

            obj = map.get("hasWidthHeightWhenNotVisible");
            if (obj != null && obj instanceof Boolean) {
                hasWidthHeightWhenNotVisible = (Boolean) obj;
            }

            obj = map.get("isPrintGroupName");
            if (obj != null && obj instanceof Boolean) {
                isPrintGroupName = (Boolean) obj;
            }

            obj = map.get("isPrintTabfolderName");
            if (obj != null && obj instanceof Boolean) {
                isPrintTabfolderName = (Boolean) obj;
            }

            // Expected as four comma-separated values; only getPrintXml reads it.
            obj = map.get("domainNamePosition");
            if (obj != null && obj instanceof String) {
                domainNamePosition = (String) obj;
            }
        }
    }

    /**
     * Returns the configured printer type, "Prt" when no config map sets one.
     */
    public String getPrinterType() {
        return printerType;
    }

    /**
     * TODO: 进行组件树的转换，转换成内部的打印象素组件树
     */
    public void scanTradeScreen() throws Exception {
        // The try ensures the virtual id seed is reset even when scanning or sizing throws.
        try {
            // Scanning starts at the content controller under the root, not at the root controller
            // itself.
            IController contentController = domainPanel.getRootController().getContent();
            UIModel uiModel = contentController.getModel();

            // Left 0 and width 1.0 mean the whole page width; every nested position is a fraction
            // of this.
            double left = 0, width = 1.0;
            // The root node gets its feature name, id, visibility and converted height from the
            // content model before its children are built.
            setAttr(content, uiModel, left, width);

            // Builds the whole node tree with horizontal geometry only; tops are not known yet.
            scan(content, contentController, left, width);

            // 迭代计算高度、位置
            clacHeight(content);

            // Must follow clacHeight, because vertical stacking adds up the final child heights.
            clacTop(content);

            // The full-tree dump is built only when debug logging is on, since it walks every
            // node.
            if (logger.isDebugEnabled()) {
                print(content, 0);
            }
        } finally {
            // Resets the virtual id seed so ids from the DomainScanConstants id getters start
            // afresh on the next scan.
            DomainScanConstants.resetVirtualIdSeed();
        }
    }

    /**
     * TODO: 根据转换的组件树，打印生成映射文件所需要的xml
     */
    public String getPrintXmlData() throws Exception {

        // 加载XML文档格式做调整
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Builds a fresh DOM document on each call; only the content tree and config fields feed
        // it.
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document doc = db.newDocument();
        // 设置xml声明为standalone
        doc.setXmlStandalone(true);

        // The root carries an empty caption attribute.
        Element root = doc.createElement("Root");
        addAttrForEle(doc, root, "caption", "");
        // 往文档中添加根节点
        doc.appendChild(root);

        // Setting/Page holds the page name and the configured column and line intervals.
        Element setting = doc.createElement("Setting");
        root.appendChild(setting);
        Element page = doc.createElement("Page");
        addAttrForEle(doc, page, "name", pageName);
        setting.appendChild(page);
        // String.valueOf on a double always prints a decimal point, for example 210 becomes
        // "210.0".
        creEleAndAddTextNode(doc, page, "ColInterval", String.valueOf(colWidth));
        creEleAndAddTextNode(doc, page, "LineInterval", String.valueOf(lineHeight));
        creEleAndAppend(doc, page, "PrintBackgroundImage");
        // The code title file name is a fixed literal, not taken from config.
        creEleAndAddTextNode(doc, page, "CodeTitleFile", "DG_convert.dat");

        Element contentEle = doc.createElement("Content");
        root.appendChild(contentEle);

        // Appends one element per visible, non-ignored leaf or table of the scanned tree, in tree
        // order.
        parse(content, doc, contentEle);

        // Empty DataBasket and InArgs elements close the document after Content.
        creEleAndAppend(doc, root, "DataBasket");
        creEleAndAppend(doc, root, "InArgs");

        // 输出为UTF-8编码的xml字符串
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // A new identity transformer serializes the DOM unchanged, apart from indentation.
            TransformerFactory transFactory = TransformerFactory.newInstance();
            Transformer transFormer = transFactory.newTransformer();
            // Indentation adds whitespace between elements.
            transFormer.setOutputProperty(OutputKeys.INDENT, "yes");
            transFormer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            DOMSource domSource = new DOMSource(doc);
            transFormer.transform(domSource, new StreamResult(out));
            // Decoding with UTF-8 matches the ENCODING property, so non-ASCII text such as the
            // check mark survives.
            String xml = out.toString("UTF-8");
            return xml;
        }
    }


    /**
     * TODO: 进行组件树的转换，转换成内部的打印象素组件树(针对fill之后的各个actived页面的组件)
     */
    public void scanTradeScreen(String featrueName) throws Exception {
        // Like scanTradeScreen() but adds to content only controllers with the given feature name,
        // each scanned into its own node, instead of scanning the whole page.
        try {
            IController contentController = domainPanel.getRootController().getContent();
            contentController.getModel().getChildren();
            // Only direct children of the content controller are examined here; deeper matches
            // come from loopSearch.
            List<IController> lic = contentController.getChildren();
            for (IController ctl : lic) {
                // Children without their own children are left to the second loop below.
                List<IController> lictl = ctl.getChildren();
                if (lictl != null && !lictl.isEmpty()) {
                    // loopSearch returns the shared resoult list, so it is cleared first to
                    // hold only the entries of this child.
                    resoult.clear();
                    lictl = loopSearch(ctl);
                    if (lictl != null && !lictl.isEmpty()) {
                        for (IController controller : lictl) {
                            UIModel Model = controller.getModel();
                            // The loop stops at the first collected controller whose feature name
                            // differs, so only a leading run of matches is scanned; loopSearch
                            // itself only collects "Table" controllers.
                            if (!featrueName.equals(Model.getFeatureName())) {
                                break;
                            }
                            double left = 0, width = 1.0;
                            WidgetModel cont = new WidgetModel();
                            // gen picks the model subclass so scanTable and clacHeightOfNormal
                            // recognize the node.
                            cont = gen(controller);
                            setAttr(cont, Model, left, width);
                            scan(cont, controller, left, width);
                            // Each scanned match becomes a direct child of content, which keeps
                            // its default child arrangement.
                            content.addChild(cont);
                            // With debug logging off the loop ends after the first added node;
                            // with it on, each addition dumps the whole tree.
                            if (!logger.isDebugEnabled()) {
                                break;
                            }
                            print(content, 0);
                        }
                    }
                }
            }
            // Second pass: direct children whose own feature name matches are scanned as whole
            // nodes.
            Iterator<IController> local = lic.iterator();
            while (local.hasNext()) {
                IController ic = local.next();
                UIModel del = ic.getModel();
                // Children with another feature name are skipped; featrueName must not be null or
                // equals throws.
                if (!featrueName.equals(del.getFeatureName())) {
                    continue;
                }
                double left = 0, width = 1.0;
                WidgetModel cont = new WidgetModel();
                cont = gen(ic);
                setAttr(cont, del, left, width);
                scan(cont, ic, left, width);
                // Nodes from both loops are appended to the same content tree, first-loop entries
                // first.
                content.addChild(cont);
                // Same early exit as in the first loop: without debug logging at most one direct
                // child is added here.
                if (!logger.isDebugEnabled()) {
                    break;
                }
                print(content, 0);
            }

            // 迭代计算高度、位置
            clacHeight(content);

            clacTop(content);
        } finally {
            // Clears the shared result list so a later call starts empty, then resets the id seed
            // as the other scan does.
            resoult.clear();
            DomainScanConstants.resetVirtualIdSeed();
        }

    }

    /**
     * Collects every "Table" controller below icon into the shared resoult list, depth first,
     * adding a controller's descendants before the controller itself.
     */
    private List<IController> loopSearch(IController icon) {
        List<IController> lic = icon.getChildren();
        // icon.getChildren() must not be null; every descendant's model must have a feature name
        // or equals throws.
        for (IController contrller : lic) {
            if (contrller.getChildren() != null && !contrller.getChildren().isEmpty()) {
                // The recursive call appends into the same field, so its return value is not
                // needed.
                loopSearch(contrller);
            }
            UIModel model = contrller.getModel();
            // Only the exact feature name "Table" is collected; all other controllers are only
            // descended into.
            if (!model.getFeatureName().equals("Table")) {
                continue;
            }
            // For a Table nested inside another Table, the inner one is added first.
            resoult.add(contrller);
        }
        // Returns the field itself, so the caller's list changes with any later call.
        return resoult;
    }

    /**
     * Logs the node, indented one tab per depth level, then its children in order, giving a
     * pre-order dump.
     */
    private void print(WidgetModel widgetModel, int childIndex) {
        List<WidgetModel> children = widgetModel.getChildren();
        // 打印入口
        StringBuilder sb = new StringBuilder();
        // childIndex is the depth: 0 for the root, 1 for its children, and so on.
        for (int i = 0; i < childIndex; i++) {
            sb.append("\t");
        }
        sb.append(widgetModel);
        logger.debug(sb.toString());

        // Leaf nodes may return null children, so the recursion stops there.
        if (children != null) {
            for (WidgetModel child : children) {
                print(child, childIndex + 1);
            }
        }
    }

    /**
     * Fills widgetModel's children from controller, dispatching on group title, layout type and
     * view type; left and width are page fractions already set by the caller.
     */
    private void scan(WidgetModel widgetModel, IController controller, double left, double width) throws Exception {
        UIModel uiModel = controller.getModel();

        // 判断是否可见
        if (!getVisible(uiModel) && !hasWidthHeightWhenNotVisible) {
            // Only a hidden widget with space reservation switched off stops here: it gets no
            // children and keeps whatever geometry the caller set. With reservation on, hidden
            // widgets are scanned and sized normally, and parse later skips any node whose visible
            // flag is false.
            widgetModel.setVisible(false);
            return;
        }

        // The view's type, not the model, decides special handling from here on.
        IView view = controller.getView();
        // 判断是否分组面,需要打印分组面标题
        if (isPrintGroupName && view instanceof GroupView) {
            // 设置本model逐个打印孩子
            widgetModel.setHorizontalChild(false);

            // 创建分组名称model，并添加到widgetModel
            WidgetModel groupNameModel = new WidgetModel();
            // A group becomes a vertical stack: first a title line, then a composite holding the
            // group's contents.
            widgetModel.addChild(groupNameModel);
            // 设置分组名称model属性
            setAttr(groupNameModel, "GroupName", DomainScanConstants.getGroupNameId(), null, left, width, lineHeight);
            // The title uses the model's "text" value, left aligned unless the model sets its own
            // alignment.
            setAttr(groupNameModel, lineHeight, uiModel, "Align_Left", "Align_Middle", (String) uiModel.getValue("text"));

            // 创建分组composite model，并添加到widgetModel
            WidgetModel groupCompositeModel = new WidgetModel();
            // The composite takes the group's configured pixel height, converted to print units.
            widgetModel.addChild(groupCompositeModel);
            // 设置分组conmosite model属性
            setAttr(groupCompositeModel, "GroupComposite", DomainScanConstants.getGroupCompositeId(), null,
                    left, width, convert(getHeight(uiModel)));

            // Rebinding the local means every layout branch below fills the composite, not the
            // group node.
            widgetModel = groupCompositeModel;
        }

        // The layout value is assumed to be a Map when present; any other type throws
        // ClassCastException.
        Map<String, Object> layoutMap = (Map<String, Object>) uiModel.getValue("layout");
        // 卡片面忽略布局，按普通组件处理
        if (view instanceof BookCompositeView) {
            // Card composites drop their layout so they fall through to scanNormalWidget and only
            // the selected card is scanned.
            layoutMap = null;
        }

        // Layout types are matched exactly: "rowgrid", "headerfooter" and "fill"; any other value
        // or no layout means a normal widget.
        if (layoutMap != null && "rowgrid".equals(layoutMap.get("layout"))) {
            // 针对"行网格布姿"类型的处理
            scanRowgrid(widgetModel, controller, left, width);
        } else if (layoutMap != null && "headerfooter".equals(layoutMap.get("layout"))) {
            // 针对"头底布局"类型的处理
            // 是否为百分比
            boolean isPercentage = false;
            // Only the string "true" enables percentages; a Boolean true is treated as false.
            if ("true".equals(layoutMap.get("isPercentage"))) {
                isPercentage = true;
            }
            // 布局放置分配比,showStyle的值是0（垂直）或1（水平）
            String showStyle = (String) layoutMap.get("showStyle");
            // showStyle "1" means side by side; anything else, including null, stacks header, body
            // and footer vertically.
            scanHeaderfooter(widgetModel, controller, left, width, isPercentage, showStyle);
        } else if (layoutMap != null && "fill".equals(layoutMap.get("layout"))) {
            // 针对"填充面"类型的处理
            widgetModel.setLayoutType(DomainScanConstants.LAYOUT_TYPE_FILL);
            // The layout type marks this node for resetHeightOfNonCompositeChildOfFill, which runs
            // during height calculation.
            scanFill(widgetModel, controller, left, width);
        } else {
            // 处理各种组件内容
            scanNormalWidget(widgetModel, controller, left, width);
        }
    }

    /**
     * Lays out children on a 12-column grid; consecutive children with the same row value share
     * one horizontal line node.
     */
    private void scanRowgrid(WidgetModel widgetModel, IController controller, double left, double width) throws Exception {
        // 不采用水平排列的方式，采用垂直方式，因为内部需要建根据row建虚拟组合组件
        widgetModel.setHorizontalChild(false);

        // getChildren must return a non-null list here.
        List<IController> controllerChildren = controller.getChildren();
        // -1 guarantees that the first child always opens a new line.
        int curRow = -1;
        // 处理同一行的临时容器
        WidgetModel rowgridLineModel = null;
        // Number of grid columns used so far in the current line, offsets included.
        int lineOffset = 0;

        // A later child with an earlier row number opens a new line; rows are not regrouped or
        // sorted.
        for (IController controllerChild : controllerChildren) {
            UIModel uiModelChild = controllerChild.getModel();
            // 判断是否可见
            if (!getVisible(uiModelChild) && !hasWidthHeightWhenNotVisible) {
                continue;
            }

            Map<String, Object> constraintMapChild = (Map<String, Object>) uiModelChild.getValue("constraints");
            // Children without constraints are skipped entirely and do not appear in print.
            if (constraintMapChild != null) {
                // 行结构处理
                String rowStr = (String) constraintMapChild.get("row");
                // A missing or non-numeric row throws NumberFormatException and aborts the scan.
                int row = Integer.parseInt(rowStr);
                // 所占宽度处理
                String sizeStr = (String) constraintMapChild.get("size");
                // Size and offset hold one value per screen class; getRowgridSizeOrOffset picks
                // the configured one.
                int size = getRowgridSizeOrOffset(sizeStr);
                // 偏移量处理
                String offsetStr = (String) constraintMapChild.get("offset");
                int offset = getRowgridSizeOrOffset(offsetStr);

                // 首先找到该组件所属的行容器
                lineOffset += offset;
                // On a new row the offset just added is replaced by the child's own offset, so
                // columns restart from the left.
                if (rowgridLineModel == null || curRow != row) {
                    curRow = row;
                    // Overwrites the sum from the step above, giving lineOffset equal to offset
                    // for the first child of a line.
                    lineOffset = offset;
                    // 生成该行容器
                    rowgridLineModel = new WidgetModel();
                    // 添加到父model
                    widgetModel.addChild(rowgridLineModel);
                    // 采用水平排列
                    rowgridLineModel.setHorizontalChild(true);
                    // Passing -1 for the height leaves it unset, so the line's height comes purely
                    // from clacHeight.
                    setAttr(rowgridLineModel, "VirtualComposite", DomainScanConstants.getVirtualCompositeId(), null,
                            left, width, -1d);
                }

                // 构造子组件模型
                WidgetModel lineChildModel = gen(controllerChild);
                // 添加到当前行模型
                rowgridLineModel.addChild(lineChildModel);
                // 设置model属性，一行按12格计算
                double lineChildLeft = left + (lineOffset / 12D) * width;
                // Example with width 1.0: a first child with offset 2 and size 4 gets left 2/12 =
                // 0.1667 and width 4/12 = 0.3333; the next child on that row with offset 0 and
                // size 6 starts at (6/12) = 0.5 with width 0.5.
                double lineChildWidth = (size / 12D) * width;
                setAttr(lineChildModel, uiModelChild, lineChildLeft, lineChildWidth);
                // Advances past this child so the next one on the same row starts after it.
                lineOffset += size;

                // Labelled inputs and text areas are split into name and input parts here,
                // bypassing scan and its visibility and group handling.
                if (isInputWithName(controllerChild)) {
                    scanInputChildOfRowgrid(lineChildModel, controllerChild, width, lineChildLeft, lineChildWidth, size, offset);
                    continue;
                }

                // Everything else, including nested containers, is scanned recursively within its
                // grid cell.
                scan(lineChildModel, controllerChild, lineChildLeft, lineChildWidth);
            }

        }
    }

    /**
     * 针对input类型的子组件处理
     */
    private void scanInputChildOfRowgrid(WidgetModel widgetModel, IController controller, double parentWidth,
                                         double left, double width, int size, int offset) throws Exception {
        // Text areas need their own height rules; other labelled inputs share one single-line
        // layout.
        IView view = controller.getView();

        // Checked before the generic path because TextAreaView would otherwise get a one-line
        // height.
        if (view instanceof TextAreaView) {
            scanTextAreaOfRowgrid(widgetModel, controller, view, parentWidth, left, width, size, offset);
            return;
        }

        // size and offset are passed so the name label can also cover the cell's offset columns.
        scanInputWithNameOfRowgrid(widgetModel, controller, view, parentWidth, left, width, size, offset);
    }

    /**
     * Splits children by their "location" constraint into at most one header, one body and one
     * footer, placed side by side or stacked.
     */
    private void scanHeaderfooter(WidgetModel widgetModel, IController controller, double left, double width,
                                  boolean isPercentage, String showStyle) throws Exception {
        List<IController> controllerChildren = controller.getChildren();
        // 按constraints中的location区分头、体、底
        IController header = null, body = null, footer = null;
        // When several children share a location the last one wins; children without constraints
        // are ignored.
        for (IController controllerChild : controllerChildren) {
            UIModel uiModelChild = controllerChild.getModel();
            Map<String, Object> constraintMapChild = (Map<String, Object>) uiModelChild.getValue("constraints");
            // Only children with constraints can become header, body or footer.
            if (constraintMapChild != null) {
                String location = (String) constraintMapChild.get("location");
                // Locations compare exactly, so "Header" counts as body.
                if ("header".equals(location)) {
                    header = controllerChild;
                } else if ("footer".equals(location)) {
                    footer = controllerChild;
                } else {
                    // Any location other than header or footer, including none, marks the body.
                    body = controllerChild;
                }
            }
        }

        // Only the string "1" selects horizontal placement.
        if ("1".equals(showStyle)) {
            // 水平摆放
            widgetModel.setHorizontalChild(true);

            // In horizontal mode the constraint named "height" is used as a width. A missing value
            // gives -1, which the body's left and width treat as 0.
            double headerWidth = 0, footerWidth = 0;
            // The header keeps its default width of 0 when absent, which leaves the body starting
            // at left.
            if (header != null) {
                UIModel headerUiModel = header.getModel();
                Map<String, Object> headerLayoutMap = (Map<String, Object>) headerUiModel.getValue("constraints");
                // For example a percentage value "20" in a parent of width 1.0 gives header width
                // 0.2.
                headerWidth = getWidthOfHeaderFooter((String) headerLayoutMap.get("height"), isPercentage, width);
                // 生成header model
                WidgetModel headerModel = gen(header);
                widgetModel.addChild(headerModel);
                // 设置headmodel属性
                setAttr(headerModel, headerUiModel, left, headerWidth);
                // 开始扫描header组件
                scan(headerModel, header, left, headerWidth);
            }

            // The footer width is needed before the body is placed, but its node is added after
            // the body so children stay in header, body, footer order.
            if (footer != null) {
                UIModel footerUiModel = footer.getModel();
                Map<String, Object> footerLayoutMap = (Map<String, Object>) footerUiModel.getValue("constraints");
                String heightStr = (String) footerLayoutMap.get("height");
                // A missing constraint gives -1, which bodyWidth below clamps to 0.
                footerWidth = getWidthOfHeaderFooter(heightStr, isPercentage, width);
            }

            // The body fills whatever width the header and footer leave.
            if (body != null) {
                UIModel bodyUiModel = body.getModel();
                // Example with width 1.0, header 0.2 and footer 0.1: body left 0.2, body width
                // 0.7, footer left 0.9.
                double bodyLeft = left + Math.max(headerWidth, 0);
                // Math.max turns the -1 "not set" result into 0 so it neither shifts nor shrinks
                // the body.
                double bodyWidth = width - Math.max(headerWidth, 0) - Math.max(footerWidth, 0);
                // 生成body model
                WidgetModel bodyModel = gen(body);
                widgetModel.addChild(bodyModel);
                // 设置body属性
                setAttr(bodyModel, bodyUiModel, bodyLeft, bodyWidth);
                // 开始扫描body组件
                scan(bodyModel, body, bodyLeft, bodyWidth);
            }

            // The footer is right-aligned within the parent width.
            if (footer != null) {
                UIModel footerUiModel = footer.getModel();
                // 生成footer model
                WidgetModel footerModel = gen(footer);
                widgetModel.addChild(footerModel);
                // 设置footer属性
                double footerLeft = left + (width - footerWidth);
                setAttr(footerModel, footerUiModel, footerLeft, footerWidth);
                // 开始扫描footer组件
                scan(footerModel, footer, footerLeft, footerWidth);
            }

            // Skips the vertical branch below.
            return;
        }

        // 垂直摆放
        widgetModel.setHorizontalChild(false);
        // In vertical mode each part spans the full parent width and only heights differ.
        if (header != null) {
            // 生成header model及其属性
            UIModel headerUiModel = header.getModel();
            WidgetModel headerModel = gen(header);
            widgetModel.addChild(headerModel);
            // setAttr first applies the model's own pixel height; the constraint height below then
            // replaces it.
            setAttr(headerModel, headerUiModel, left, width);
            Map<String, Object> headerLayoutMap = (Map<String, Object>) headerUiModel.getValue("constraints");
            String heightStr = (String) headerLayoutMap.get("height");
            // An empty constraint sets -1, leaving the height to be worked out from the children;
            // a set height blocks later default heights, since the height setter used for widgets
            // only fills unset heights.
            headerModel.setHeight(getHeightOfHeaderFooter(heightStr, isPercentage));
            // 开始扫描header组件
            scan(headerModel, header, left, width);
        }

        // The body gets no explicit height and is sized from its children by clacHeight.
        if (body != null) {
            // 生成body model
            UIModel bodyUiModel = body.getModel();
            WidgetModel bodyModel = gen(body);
            // 添加到父model
            widgetModel.addChild(bodyModel);
            // 设置body的属性
            setAttr(bodyModel, bodyUiModel, left, width);
            // 开始扫描body组件
            scan(bodyModel, body, left, width);
        }

        // Same treatment as the header, placed below the body.
        if (footer != null) {
            UIModel footerUiModel = footer.getModel();
            // 生成footer model
            WidgetModel footerModel = gen(footer);
            widgetModel.addChild(footerModel);
            // 设置footer属性
            setAttr(footerModel, footerUiModel, left, width);
            Map<String, Object> footerLayoutMap = (Map<String, Object>) footerUiModel.getValue("constraints");
            String heightStr = (String) footerLayoutMap.get("height");
            // The header's constraint map is re-read here for the footer's own "height".
            footerModel.setHeight(getHeightOfHeaderFooter(heightStr, isPercentage));
            // 开始扫描footer组件
            scan(footerModel, footer, left, width);
        }
    }

    /**
     * Scans only the last child of a fill container, at the container's full position and width.
     */
    private void scanFill(WidgetModel widgetModel, IController controller, double left, double width) throws Exception {
        List<IController> controllerChildren = controller.getChildren();
        // An empty container gets no child and stays a leaf with its own height.
        if (!controllerChildren.isEmpty()) {
            // fill布局时只取最后一个
            IController childController = controllerChildren.get(controllerChildren.size() - 1);

            UIModel uiModel = childController.getModel();
            // Other children are not scanned and do not appear in print.
            WidgetModel childModel = gen(childController);
            widgetModel.addChild(childModel);
            setAttr(childModel, uiModel, left, width);

            // Recursion means a fill child can itself be any layout or widget.
            scan(childModel, childController, left, width);
        }
    }

    /**
     * Dispatches on the view type; the first matching instanceof wins, so a view class matching
     * two branches takes the earlier one.
     */
    private void scanNormalWidget(WidgetModel widgetModel, IController controller, double left, double width) throws Exception {
        //========================================探测各自组件类型===========================================
        IView view = controller.getView();
        // Composite views fill widgetModel with the embedded domain's content instead of adding
        // their own node level.
        if (view instanceof SinglePanelCompositeView) {
            // 复合面处理方式（采用内嵌Domain的方式）
            SinglePanelCompositeView singleView = (SinglePanelCompositeView) view;
            scanSinglePanelComposite(widgetModel, singleView, left, width);
        } else if (view instanceof MultiPanelCompositeView) {
            // 复合面处理方式（采用内嵌多个Domain的方式）
            MultiPanelCompositeView multiView = (MultiPanelCompositeView) view;
            scanMultiPanelComposite(widgetModel, multiView, left, width);
        } else if (view instanceof TabFolderView) {
            // 分页面处理方式
            TabFolderView tabView = (TabFolderView) view;
            scanTabFolder(widgetModel, controller, tabView, left, width);
        } else if (view instanceof BookCompositeView) {
            // 卡片面处理方式
            BookCompositeView bookView = (BookCompositeView) view;
            scanBookComposite(widgetModel, controller, bookView, left, width);
        } else if (view instanceof TableView) {
            // 表格处理方式
            TableView tableView = (TableView) view;
            // scanTable casts widgetModel to TableModel, which holds when gen created the node
            // from this same TableView controller.
            scanTable(widgetModel, controller, tableView);
        } else if (view instanceof TextView || view instanceof SelectView || view instanceof DateTextView
                || view instanceof CalendarComboView || view instanceof DoubleInputTextView
                || view instanceof MultipleSelectView || view instanceof MindTextView) {
            // input带label的处理方式
            scanInputWithName(widgetModel, controller, view, left, width);
        } else if (view instanceof TextAreaView) {
            // 多行文本区域处理方式
            scanTextArea(widgetModel, controller, view, left, width);
        } else if (view instanceof ButtonView) {
            // 按钮类型的处理方式
            scanBtn(widgetModel, controller, view);
        } else if (view instanceof CheckButtonView || view instanceof RadioButtonView) {
            // 多选框、单选框类型的处理方式
            scanCheckRadioBtn(widgetModel, controller, view);
        } else if (view instanceof ListView) {
            // List类型的处理方式
            ListView listView = (ListView) view;
            // Like scanTable, this cast relies on gen having created a ListModel for a ListView.
            scanList((ListModel) widgetModel, controller, listView);
        } else {
            // 其他未处理的UI组件采用通用方式
            scanOther(widgetModel, controller, view);
        }
    }

    /**
     * Scans the embedded domain's active panel straight into widgetModel, so its content appears
     * as this node's children.
     */
    private void scanSinglePanelComposite(WidgetModel widgetModel, SinglePanelCompositeView singleView, double left, double width) throws Exception {
        Domain childDomain = singleView.getChildDomain();

        // 已经被的dispose的，不处理
        if (childDomain != null && !childDomain.isDisposed()) {
            // A disposed domain or panel is skipped, leaving the node empty with only its own
            // geometry.
            DomainPanel panel = childDomain.getActiveDomainPanel();
            if (panel != null && !panel.isDisposed()) {
                // The embedded content controller, not its root controller, is scanned, as in
                // scanTradeScreen.
                scan(widgetModel, panel.getRootController().getContent(), left, width);
            }
        }
    }

    /**
     * Only the currently selected embedded panel is printed; the others are ignored.
     */
    private void scanMultiPanelComposite(WidgetModel widgetModel, MultiPanelCompositeView multiView, double left, double width) throws Exception {
        // A null or disposed selection leaves the node empty.
        DomainPanel panel = multiView.getSelectedDomainPanel();
        if (panel != null && !panel.isDisposed()) {
            scan(widgetModel, panel.getRootController().getContent(), left, width);
        }
    }

    /**
     * Prints a row of tab titles, when enabled, followed by the selected tab's contents.
     */
    private void scanTabFolder(WidgetModel widgetModel, IController controller, TabFolderView tabView, double left, double width) throws Exception {
        UIModel uiModel = controller.getModel();

        // The content pane must be a TabFolder or the cast throws.
        TabFolder tab = (TabFolder) tabView.getContentPane();
        List<TabItem> tabs = tab.getTabItem();

        // 加上分页面第一行的标题显示，设置第一行为水平布局
        if (isPrintTabfolderName) {
            // Vertical so the title row sits above the tab composite.
            widgetModel.setHorizontalChild(false);

            // 创建分页标题model，并添加到widgetModel
            WidgetModel tabItemsModel = new WidgetModel();
            widgetModel.addChild(tabItemsModel);
            tabItemsModel.setHorizontalChild(true);
            // The title row is one line high and arranges tab names side by side.
            setAttr(tabItemsModel, "TabNames", DomainScanConstants.getTabNamesId(), null, left, width, lineHeight);

            // 过滤掉标记为不可见的分页
            List<TabItem> visibleTabs = new ArrayList<TabItem>();
            for (TabItem item : tabs) {
                // A tab is hidden only when its control's "isVisibleItem" data is exactly false;
                // null means visible.
                Boolean visible = (Boolean) item.getControl().getData("isVisibleItem");
                if (visible != null && !visible) continue;

                visibleTabs.add(item);
            }
            // With no visible tabs the loop does not run, so there is no division by zero.
            int size = visibleTabs.size();
            for (int i = 0; i < size; i++) {
                // 设置分页面的分页名称
                WidgetModel tabItemModel = new WidgetModel();
                // Example with width 1.0 and three visible tabs: each title is 1/3 wide, at lefts
                // 0, 0.333 and 0.667.
                tabItemsModel.addChild(tabItemModel);
                // 设置分页名称Name model属性
                setAttr(tabItemModel, "TabName", DomainScanConstants.getTabNameId(), null,
                        left + (i * width / size), width / size, lineHeight);
                // 这里字段对齐取决于页面
                setAttr(tabItemModel, lineHeight, uiModel, "Align_Left", "Align_Middle", visibleTabs.get(i).getText());
            }

            // 创建分页composite model，并添加到widgetModel
            WidgetModel tabCompositeModel = new WidgetModel();
            // Like a group, the tab composite takes the tab folder's configured height and becomes
            // the target for its contents.
            widgetModel.addChild(tabCompositeModel);
            // 设置分页composite model属性
            setAttr(tabCompositeModel, "TabComposite", DomainScanConstants.getTabCompositeId(), null,
                    left, width, convert(getHeight(uiModel)));

            // From here the selected tab's contents go into the composite.
            widgetModel = tabCompositeModel;
        }

        // The selection index is used directly as a child index of the controller, so it must not
        // exceed its child count.
        IController tabComposite = controller.getChildren().get(tabView.getSelectionIndex());
        // 当前选中的才显示，其他的忽略
        scan(widgetModel, tabComposite, left, width);
    }

    /**
     * Only the currently selected card is printed; the others are ignored.
     */
    private void scanBookComposite(WidgetModel widgetModel, IController controller, BookCompositeView bookView, double left, double width) throws Exception {
        // 只扫描当前选中的卡片
        IController bookComposite = controller.getChildren().get(bookView.getSelectionIndex());

        // 如果是卡片页，取其第一个子组件
        IView tmpView = bookComposite.getView();
        // A book page wrapper is unwrapped to its first child, which must exist.
        if (tmpView instanceof BookPageView) {
            bookComposite = bookComposite.getChildren().get(0);
        }
        // The selected card or page content is scanned into the same node, without a level of its
        // own.
        scan(widgetModel, bookComposite, left, width);
    }

    /**
     * Copies column titles, widths, visibility, alignment and shown rows into the TableModel; the
     * table's height comes later from its row count.
     */
    private void scanTable(WidgetModel widgetModel, IController controller, TableView tableView) throws Exception {
        // 获取表数据，然后进行设置
        List<List<String>> tableDataListList = tableView.getTableShowData();

        // 设置表格列信息
        List<String> titleList = new ArrayList<String>();
        // Column widths stay as configured integers; parseTable scales them to the table's printed
        // width.
        List<Integer> widthList = new ArrayList<Integer>();
        List<Boolean> visibleList = new ArrayList<Boolean>();
        List<String> textAligns = new ArrayList<String>();

        UIModel uiModel = controller.getModel();
        // "columns_info" must be present; a null array throws on length.
        TableColumnInfo[] columnInfos = (TableColumnInfo[]) uiModel.getValue("columns_info");
        int len = columnInfos.length;
        // Each data row must hold at least as many cells as there are column infos, or get(i)
        // throws.
        for (int i = 0; i < len; i++) {
            // 表格中如果有特殊check效果，需要进行一些特殊的替换动作
            if ("check".equals(columnInfos[i].getEditor())) {
                Iterator<List<String>> it = tableDataListList.iterator();
                while (it.hasNext()) {
                    List<String> tableDataList = it.next();
                    // Rows returned by getTableShowData are rewritten in place for check columns.
                    String check = tableDataList.get(i);
                    if ("true".equals(check)) {
                        tableDataList.set(i, "√");//用"√"代替"true"
                    } else {
                        tableDataList.set(i, "");//其他值用""代替
                    }
                }
            }

            titleList.add(columnInfos[i].getTitle());
            widthList.add(columnInfos[i].getWidth());

            visibleList.add(columnInfos[i].isVisible());

            // Alignment 4 maps to right, 8 to center and any other value to left.
            if (columnInfos[i].getAlignment() == 4) {
                textAligns.add("Align_Right");
            } else if (columnInfos[i].getAlignment() == 8) {
                textAligns.add("Align_Center");
            } else {
                textAligns.add("Align_Left");
            }
        }

        // The collected lists replace any earlier table settings on the model.
        TableModel tableModel = (TableModel) widgetModel;
        tableModel.setTitles(titleList);
        tableModel.setDatass(tableDataListList);
        tableModel.setVisibles(visibleList);
        tableModel.setColWidths(widthList);
        tableModel.setTextAligns(textAligns);
    }

    /**
     * Splits a single-line input into a right-aligned name label and a left-aligned content box
     * side by side.
     */
    private void scanInputWithName(WidgetModel widgetModel, IController controller, IView view,
                                   double left, double width) {
        UIModel uiModel = controller.getModel();
        // Only an explicit false hides the name; null behaves like true.
        Boolean nameVisible = (Boolean) uiModel.getValue("nameVisible");
        // 如果名字不可见，只打印内容
        if (nameVisible != null && !nameVisible) {
            // Without a name the widget node itself becomes the leaf holding the printed content.
            setAttr(widgetModel, lineHeight, uiModel, "Align_Left", "Align_Middle", view.getPrintContent());
            return;
        }

        // 采用水平排列的方式
        widgetModel.setHorizontalChild(true);

        // 如果需要打印组件名则设置
        if (isPrintNameOfWidget) {
            // 创建输入name model
            WidgetModel nameModel = new WidgetModel();
            // Example with widthPercentageOfTextName 30, left 0 and width 0.5: name width 0.15,
            // input left 0.5*32/100 = 0.16 and input width 0.34, leaving a gap of 2 percent.
            widgetModel.addChild(nameModel);
            // 设置name model属性
            setAttr(nameModel, "Name", DomainScanConstants.getNameId(), null, left,
                    width * widthPercentageOfTextName / 100D, convert(getHeight(uiModel)));
            setAttr(nameModel, lineHeight, uiModel, "Align_Right", "Align_Middle", (String) uiModel.getValue("name"));
        }

        // 创建输入input model
        WidgetModel inputModel = new WidgetModel();
        // The input keeps its offset even when name printing is off, leaving the label space
        // blank.
        widgetModel.addChild(inputModel);
        // 设置input model属性
        double inputLeft = width * (widthPercentageOfTextName + 2) / 100D;
        // The input spans the rest of the cell after the name share plus the gap.
        setAttr(inputModel, "Input", DomainScanConstants.getInputId(), null, left + inputLeft,
                width - inputLeft, convert(getHeight(uiModel)));
        // The line height applies only if the configured height above was not positive.
        setAttr(inputModel, lineHeight, uiModel, "Align_Left", "Align_Middle", view.getPrintContent());
    }

    /**
     * TODO: 针对输入框以及输入前面标签处理
     */
    private void scanInputWithNameOfRowgrid(WidgetModel widgetModel, IController controller, IView view,
                                            double parentWidth, double left, double width, int size, int offset) {
        // Rowgrid variant: the label may take over the cell's offset columns to its left.
        UIModel uiModel = controller.getModel();
        Boolean nameVisible = (Boolean) uiModel.getValue("nameVisible");
        // 如果名字不可见，只打印内容
        if (nameVisible != null && !nameVisible) {
            // Same fallback as scanInputWithName: without a name only the content is printed.
            setAttr(widgetModel, lineHeight, uiModel, "Align_Left", "Align_Middle", view.getPrintContent());
            return;
        }

        // 采用水平排列的方式
        widgetModel.setHorizontalChild(true);

        if (isPrintNameOfWidget) {
            // 加了打印标签名
            WidgetModel nameModel = new WidgetModel();
            // Name and input are children of the grid cell node.
            widgetModel.addChild(nameModel);
            // 设置name model属性
            double leftOffset = (offset / 12D) * parentWidth;
            // width / size is the width of one grid column within this cell.
            setAttr(nameModel, "Name", DomainScanConstants.getNameId(), null, left - leftOffset,
                    (width / size) + leftOffset, convert(getHeight(uiModel)));
            setAttr(nameModel, lineHeight, uiModel, "Align_Right", "Align_Middle", (String) uiModel.getValue("name"));
        }

        // 创建输入input model
        WidgetModel inputModel = new WidgetModel();
        // Added after the name so horizontal order is name then input.
        widgetModel.addChild(inputModel);
        // 设置input model属性
        double inputLeft = (width / size) + 0.015;
        setAttr(inputModel, "Input", DomainScanConstants.getInputId(), null, left + inputLeft,
                width - inputLeft, convert(getHeight(uiModel)));
        setAttr(inputModel, lineHeight, uiModel, "Align_Left", "Align_Middle", view.getPrintContent());

    }

    /**
     * TODO: 针对文本区域的处理
     */
    private void scanTextArea(WidgetModel widgetModel, IController controller, IView view, double left, double width) {
        // 高度优先级：textareaHeight > constraints中的height > 组件配置的高度
        UIModel uiModel = controller.getModel();
        // Read before the height is worked out; only an explicit false suppresses the name.
        Boolean nameVisible = (Boolean) uiModel.getValue("nameVisible");

        // Assumed to be an Integer when present; another type throws ClassCastException.
        Integer textHeight = (Integer) uiModel.getValue("textareaHeight");
        // The constraint height is consulted only when no textareaHeight is set.
        if (textHeight == null) {
            Map<String, Object> constraintMap = (Map<String, Object>) uiModel.getValue("constraints");
            if (constraintMap != null) {
                Object height = constraintMap.get("height");
                if (height != null && height instanceof String) {
                    // A non-numeric constraint height throws NumberFormatException.
                    textHeight = Integer.parseInt((String) height);
                }
            }
        }
        // A negative height falls back to the configured pixel height, which is -1 when none
        // exists.
        if (textHeight == null || textHeight < 0) textHeight = getHeight(uiModel);

        double heightB = lineHeight;
        // Example: 56 pixels converts to 2 * lineHeight; zero or negative keeps one line height.
        if (textHeight != null && textHeight > 0) heightB = convert(textHeight);

        // 如果名字不可见，只打印内容
        if (nameVisible != null && !nameVisible) {
            // 多行文本内容只左顶格展示
            setAttr(widgetModel, heightB, uiModel, "Align_Left", "Align_Middle", view.getPrintContent());
            // The content alone is printed, and its line count can still grow the node's height.
            return;
        }

        // 采用水平排列的方式
        widgetModel.setHorizontalChild(true);

        // The name is a plain WidgetModel, so only the input grows with wrapped text.
        if (isPrintNameOfWidget) {
            // 创建输入name model
            WidgetModel nameModel = new WidgetModel();
            widgetModel.addChild(nameModel);
            // 设置name model属性
            double nameWidth = width * widthPercentageOfTextAreaName / 100D;
            // Height heightB is set first, so the lineHeight in the next setAttr is ignored for
            // this node.
            setAttr(nameModel, "Name", DomainScanConstants.getNameId(), null, left, nameWidth,
                    heightB);
            // Right-aligned by default, next to the input.
            setAttr(nameModel, lineHeight, uiModel, "Align_Right", "Align_Middle", (String) uiModel.getValue("name"));
        }

        // 创建输入input model
        TextAreaModel inputModel = new TextAreaModel();
        // As a TextAreaModel the input is grown by clacHeightOfNormal to fit its wrapped content.
        widgetModel.addChild(inputModel);
        // 设置input model属性
        double inputLeft = width * (widthPercentageOfTextAreaName + 2) / 100D;
        setAttr(inputModel, "Input", DomainScanConstants.getInputId(), null, left + inputLeft,
                width - inputLeft, heightB);
        setAttr(inputModel, lineHeight, uiModel, "Align_Left", "Align_Middle", view.getPrintContent());
    }

    /**
     * TODO: 针对文本区域在行网格布局中的处理
     */
    private void scanTextAreaOfRowgrid(WidgetModel widgetModel, IController controller, IView view, double parentWidth,
                                       double left, double width, int size, int offset) {
        // 高度优先级：textareaHeight > constraints中的height > 组件配置的高度
        UIModel uiModel = controller.getModel();
        // Height lookup is the same as in scanTextArea; only the horizontal split follows the grid
        // cell.
        Boolean nameVisible = (Boolean) uiModel.getValue("nameVisible");

        // textareaHeight has precedence over the constraint height.
        Integer textHeight = (Integer) uiModel.getValue("textareaHeight");
        if (textHeight == null) {
            Map<String, Object> constraintMap = (Map<String, Object>) uiModel.getValue("constraints");
            if (constraintMap != null) {
                Object height = constraintMap.get("height");
                if (height != null && height instanceof String) {
                    textHeight = Integer.parseInt((String) height);
                }
            }
        }
        // Falls back to the configured pixel height from maxHeight or CSS.
        if (textHeight == null || textHeight < 0) {
            textHeight = getHeight(uiModel);
        }

        // Default is one line high when no positive height is found.
        double heightB = lineHeight;
        if (textHeight != null && textHeight > 0) {
            heightB = convert(textHeight);
        }

        // 如果名字不可见，只打印内容
        if (nameVisible != null && !nameVisible) {
            // 多行文本内容只左顶格展示
            setAttr(widgetModel, heightB, uiModel, "Align_Left", "Align_Middle", view.getPrintContent());
            // Same early exit as in scanTextArea when the name is hidden.
            return;
        }

        // 采用水平排列的方式
        widgetModel.setHorizontalChild(true);
        // Label placement follows scanInputWithNameOfRowgrid, with the text-area height.
        if (isPrintNameOfWidget) {
            // 创建输入name model
            WidgetModel nameModel = new WidgetModel();
            widgetModel.addChild(nameModel);
            // 设置name model属性
            double leftOffset = (offset / 12D) * parentWidth;
            // One grid column of the cell plus the absorbed offset.
            double nameWidth = (width / size) + leftOffset;
            setAttr(nameModel, "Name", DomainScanConstants.getNameId(), null, left - leftOffset,
                    nameWidth, heightB);
            setAttr(nameModel, lineHeight, uiModel, "Align_Right", "Align_Middle", (String) uiModel.getValue("name"));
        }
        // 创建输入input model
        TextAreaModel inputModel = new TextAreaModel();
        // TextAreaModel again lets wrapped content enlarge the input.
        widgetModel.addChild(inputModel);
        // 设置input model属性
        double inputLeft = (width / size) + 0.015;
        setAttr(inputModel, "Input", DomainScanConstants.getInputId(), null, left + inputLeft,
                width - inputLeft, heightB);
        setAttr(inputModel, lineHeight, uiModel, "Align_Left", "Align_Middle", view.getPrintContent());
    }

    /**
     * Buttons print their content centered on one line, or two lines when marked large.
     */
    private void scanBtn(WidgetModel widgetModel, IController controller, IView view) {
        UIModel uiModel = controller.getModel();

        // Only an explicit true doubles the height.
        Boolean isLarge = (Boolean) uiModel.getValue("isLarge");

        double height = lineHeight;
        // Example: lineHeight 5 becomes 10 for a large button.
        if (isLarge != null && isLarge) {
            height = lineHeight * 2;
        }
        // The height applies only if the node has none yet from its configured height.
        setAttr(widgetModel, height, uiModel, "Align_Center", "Align_Middle", view.getPrintContent());
    }

    /**
     * Check and radio buttons print their content on one left-aligned line.
     */
    private void scanCheckRadioBtn(WidgetModel widgetModel, IController controller, IView view) {
        UIModel uiModel = controller.getModel();
        // 和普通输入结构一致，只左顶格展示
        setAttr(widgetModel, lineHeight, uiModel, "Align_Left", "Align_Middle", view.getPrintContent());
    }

    /**
     * Copies the list's items; parse later prints each on its own line and clacHeightOfNormal
     * sizes the list by item count.
     */
    private void scanList(ListModel listModel, IController controller, ListView listView) {
        UIModel uiModel = controller.getModel();
        // 设置选项
        listModel.setItems(listView.getItems());
        // 设置属性
        setAttr(listModel, lineHeight, uiModel, "Align_Left", "Align_Middle", null);
    }

    /**
     * Fallback for any other view: its print content on one line.
     */
    private void scanOther(WidgetModel widgetModel, IController controller, IView view) {
        UIModel uiModel = controller.getModel();
        setAttr(widgetModel, lineHeight, uiModel, "Align_Left", "Align_Middle", view.getPrintContent());
    }

    /**
     * Applies a default height, alignment and content to a node; the height only fills a node that
     * has none (zero or negative), so a configured height set earlier takes priority.
     */
    private void setAttr(WidgetModel model, Double height, UIModel uiModel,
                         String textAlign, String verticalAlign, String content) {
        // Unboxes height, so callers must not pass null.
        if (height > 0 && model.getHeight() <= 0) {
            model.setHeight(height);
        }

        // A model-level alignment overrides the default passed in.
        String align = getTextAlign(uiModel, textAlign);
        if (align != null) {
            model.setTextAlign(align);
        }
        // Vertical alignment is resolved in the same way from "vertical_alignment".
        align = getVerticalAlign(uiModel, verticalAlign);
        if (align != null) {
            model.setVerticalAlign(align);
        }

        // A null content leaves any existing content untouched, as for lists.
        if (content != null) model.setContent(content);
    }

    /**
     * Picks the model subclass for a controller's view so later casts and height rules recognize
     * tables, text areas and lists.
     */
    private WidgetModel gen(IController controller) {
        IView view = controller.getView();
        WidgetModel widgetModel = null;

        // Any other view type gets a plain WidgetModel.
        if (view instanceof TableView) {
            widgetModel = new TableModel();
        } else if (view instanceof TextAreaView) {
            widgetModel = new TextAreaModel();
        } else if (view instanceof ListView) {
            widgetModel = new ListModel();
        } else {
            widgetModel = new WidgetModel();
        }

        // The model is returned empty; callers attach it and set its geometry.
        return widgetModel;
    }

    /**
     * Sets identity, visibility and geometry from the UI model, converting its pixel height; a
     * missing height gives a negative value and is skipped.
     */
    private void setAttr(WidgetModel widgetModel, UIModel uiModel, Double left, Double width) {
        setAttr(widgetModel, uiModel.getFeatureName(), uiModel.getId(), getVisible(uiModel),
                left, width, convert(getHeight(uiModel)));
    }

    /**
     * A missing "visible" value counts as visible.
     */
    private boolean getVisible(UIModel model) {
        Boolean visible = (Boolean) model.getValue("visible");
        // Only an explicit Boolean false hides; a non-Boolean value would throw
        // ClassCastException.
        if (visible != null && !visible) {
            return false;
        }
        return true;
    }

    /**
     * Overwrites only what is given: null strings and negative or null geometry leave the node's
     * current values, which is why -1 works as "not set".
     */
    private void setAttr(WidgetModel model,
                         String featureName, String id, Boolean visible, Double left, Double width, Double height) {
        if (featureName != null) model.setFeatureName(featureName);
        if (id != null) model.setId(id);
        // Visibility is always rewritten: null or true makes the node visible.
        if (visible != null && !visible) {
            model.setVisible(false);
        } else {
            model.setVisible(true);
        }
        // Negative values are ignored, so a left or width computed below zero leaves the old
        // value.
        if (left != null && left >= 0) model.setLeft(left);
        if (width != null && width >= 0) model.setWidth(width);
        if (height != null && height >= 0) model.setHeight(height);
    }

    /**
     * Picks one of three comma-separated grid values by the configured screen class; "S" takes the
     * first, "M" the second, anything else the third.
     */
    private int getRowgridSizeOrOffset(String str) {
        // Example: "12, 6, 4" loses its spaces, so "S" gives 12, "M" 6 and the default "L" 4.
        String[] strs = str.replaceAll("\\s", "").split(",");
        // A null str throws here; fewer entries than the chosen index throw
        // ArrayIndexOutOfBoundsException.
        if ("S".equals(rowgridScreenData)) {
            return Integer.parseInt(strs[0]);
        } else if ("M".equals(rowgridScreenData)) {
            return Integer.parseInt(strs[1]);
        } else {
            // Any value other than "S" or "M" uses the third entry.
            return Integer.parseInt(strs[2]);
        }
    }

    /**
     * TODO: 关于头底布局中的头/底的高度计算
     */
    private double getHeightOfHeaderFooter(String heightStr, boolean isPercentage) {
        // 若为null或空，即打印一行
        if (heightStr == null || heightStr.isEmpty()) return -1;

        // A non-numeric value throws NumberFormatException.
        int height = Integer.parseInt(heightStr);
        if (isPercentage) {
            // 头底布局百分比的计算
            return (height * lineHeight * 3) / 14;
        }
        // Pixels at 28 per line: 56 gives 2 * lineHeight; in percentage mode above, 14 gives 3 *
        // lineHeight.
        return (height * lineHeight) / 28;
    }

    /**
     * TODO: 关于头底布局中，头/底水平摆放的情况下，头/底的宽度计算
     */
    private double getWidthOfHeaderFooter(String heightStr, boolean isPercentage, double parentWidth) {
        // 若为null或空，返回-1
        if (heightStr == null || heightStr.isEmpty()) return -1;

        // The value comes from the "height" constraint even though a width is returned.
        int width = Integer.parseInt(heightStr);
        // Example: "25" in a parent of width 0.8 gives 0.2, so percentages are relative to the
        // parent.
        if (isPercentage) return (width * parentWidth) / 100;

        // Absolute values are scaled against the whole page: with colWidth 2.0 and paperWidth 210,
        // 90 gives (90*2/9)/210 = 0.0952.
        return ((width * colWidth) / 9D) / paperWidth;
    }

    // 获取组件配置的高度（像素），依次取constraints中的maxHeight、rowCSS和CSS中的height，后者覆盖前者；均未配置时返回-1
    private int getHeight(UIModel uiModel) {
        // -1 means not configured; convert then gives a negative value that the geometry setAttr
        // skips.
        int height = -1;

        // constraints - maxHeight
        Map<String, Object> constraintMap = (Map<String, Object>) uiModel.getValue("constraints");
        // Example: maxHeight "40", rowCSS "height:24px;" and CSS height "30px" give 30, since each
        // later positive value replaces the earlier one.
        if (constraintMap != null) {
            String maxHeightStr = (String) constraintMap.get("maxHeight");
            if (maxHeightStr != null) {
                // Unlike the CSS values below, a non-numeric maxHeight is not caught and aborts
                // the scan.
                int maxHeight = Integer.parseInt(maxHeightStr);
                if (maxHeight > 0) height = maxHeight;
            }
        }

        // rowCSS可能是Map或字符串，如"height:24px;"
        Object rowCssObj = uiModel.getValue("rowCSS");
        // Accepts either a ready map or a CSS-like string.
        Map<String, String> cssMap = null;
        // A map is assumed to hold String values; other types throw ClassCastException.
        if (rowCssObj instanceof Map) {
            cssMap = (Map<String, String>) rowCssObj;
        } else if (rowCssObj instanceof String) {
            String strMap = (String) rowCssObj;
            cssMap = parseToMap(strMap);
        }
        // A parsed map keeps keys untrimmed, so " height:24px" does not match here.
        if (cssMap != null && cssMap.containsKey("height")) {
            String cssHeightStr = cssMap.get("height");
            cssHeightStr = cssHeightStr.trim();
            // Only pixel values count; "2em" or "24" are ignored.
            if (cssHeightStr.endsWith("px")) {
                try {
                    // Example: " 24px " is trimmed to "24px", then "px" is cut off, leaving 24.
                    int cssHeight = Integer.parseInt(cssHeightStr.substring(0, cssHeightStr.length() - "px".length()));
                    if (cssHeight > 0) height = cssHeight;
                } catch (NumberFormatException e) {
                    logger.error(e.getMessage(), e);
                }
            }
        }

        // CSS可能是Map或字符串
        Object cssObj = uiModel.getValue("CSS");
        // Cleared so a rowCSS map does not leak into the CSS check.
        cssMap = null;
        if (cssObj instanceof Map) {
            cssMap = (Map<String, String>) cssObj;
        } else if (cssObj instanceof String) {
            String strMap = (String) cssObj;
            cssMap = parseToMap(strMap);
        }
        // Same parsing as rowCSS; a positive CSS height has the final say.
        if (cssMap != null && cssMap.containsKey("height")) {
            String cssHeightStr = cssMap.get("height");
            cssHeightStr = cssHeightStr.trim();
            if (cssHeightStr.endsWith("px")) {
                try {
                    int cssHeight = Integer.parseInt(cssHeightStr.substring(0, cssHeightStr.length() - "px".length()));
                    if (cssHeight > 0) height = cssHeight;
                } catch (NumberFormatException e) {
                    logger.error(e.getMessage(), e);
                }
            }
        }

        // Pixels, not print units; callers pass this through convert.
        return height;
    }

    /**
     * Splits "key:value;key:value" into a map; keys and values are kept untrimmed.
     */
    private Map<String, String> parseToMap(String strMap) {
        Map<String, String> map = new HashMap<>();
        // A null string or one without a colon gives an empty map.
        if (strMap != null && strMap.contains(":")) {
            // Example: "height:24px;width:10px" yields height=24px and width=10px.
            String[] keyValues = strMap.split(";");
            for (String keyValue : keyValues) {
                if (keyValue.contains(":")) {
                    String[] keyValueArr = keyValue.split(":");
                    // Pairs with more than one colon, such as a URL value, are dropped; a repeated
                    // key keeps the last value.
                    if (keyValueArr.length == 2) map.put(keyValueArr[0], keyValueArr[1]);
                }
            }
            return map;
        }
        return map;
    }

    /**
     * Turns pixels into print units at 28 pixels per lineHeight; -1 becomes a small negative value
     * that callers treat as unset.
     */
    private double convert(int height) {
        // 按每行28像素换算为打印高度
        return (height * lineHeight) / 28;
    }

    /**
     * Maps the model's "horizontalAlignment" codes: 1 left, 4 right, 2 center; other codes and
     * non-Integer values keep the default.
     */
    private String getTextAlign(UIModel uiModel, String defaultAlign) {
        // The codes here differ from scanTable, where 8 rather than 2 means center.
        Object alignObj = uiModel.getValue("horizontalAlignment");
        String align = defaultAlign;
        if (alignObj != null && alignObj instanceof Integer) {
            int alignment = (Integer) alignObj;
            if (1 == alignment) {
                align = "Align_Left";
            } else if (4 == alignment) {
                align = "Align_Right";
            } else if (2 == alignment) {
                align = "Align_Center";
            }
        }
        return align;
    }

    /**
     * Maps "vertical_alignment" codes: 8 top, 32 bottom, 2 middle; anything else keeps the
     * default.
     */
    private String getVerticalAlign(UIModel uiModel, String defaultAlign) {
        Object alignObj = uiModel.getValue("vertical_alignment");
        String align = defaultAlign;
        if (alignObj != null && alignObj instanceof Integer) {
            int alignment = (Integer) alignObj;
            if (8 == alignment) {
                align = "Align_Top";
            } else if (32 == alignment) {
                align = "Align_Bottom";
            } else if (2 == alignment) {
                align = "Align_Middle";
            }
        }
        return align;
    }

    /**
     * True for the views scanNormalWidget treats as labelled inputs plus TextAreaView; the two
     * lists must stay in step for rowgrid and normal layouts to match.
     */
    private boolean isInputWithName(IController controller) {
        IView view = controller.getView();
        if (view instanceof TextView || view instanceof SelectView || view instanceof DateTextView
                || view instanceof CalendarComboView || view instanceof DoubleInputTextView
                || view instanceof MultipleSelectView || view instanceof MindTextView
                || view instanceof TextAreaView) {
            return true;
        }
        return false;
    }

    /**
     * Runs three passes over the whole tree; their order matters.
     */
    private void clacHeight(WidgetModel model) {
        // First, leaf tables, text areas and lists grow to fit their content.
        clacHeightOfNormal(model);

        // Second, childless children of fill containers take the container's height before
        // composites are added up.
        resetHeightOfNonCompositeChildOfFill(model);

        // Last, containers grow bottom-up to hold their children, using the heights from the first
        // two passes.
        clacHeightOfComposite(model);

    }

    /**
     * 只计算是TableModel、TextAreaModel、ListModel，以及非composite的model
     */
    private void clacHeightOfNormal(WidgetModel model) {
        // These three types are leaves here: their children, if any, are not visited.
        if (model instanceof TableModel) {
            TableModel tableModel = (TableModel) model;
            double tableHeight = 0.0D;
            List<String> titles = tableModel.getTitles();
            // Example with tableTrHeight 5.14, a title row and 3 data rows: 4*5.14 = 20.56. The
            // title row counts once, although one title entry is added per column.
            if (titles != null && !titles.isEmpty()) tableHeight += tableTrHeight;

            List<List<String>> datass = tableModel.getDatass();
            // Each shown row adds one table row height; with titles the total equals the sum
            // parseTable writes.
            if (datass != null) tableHeight += datass.size() * tableTrHeight;

            // A configured height larger than the content is kept.
            double height = Math.max(tableModel.getHeight(), tableHeight);
            tableModel.setHeight(height);
        } else if (model instanceof TextAreaModel) {
            TextAreaModel textAreaModel = (TextAreaModel) model;
            // The width fraction times paperWidth gives the line width; the line count times
            // lineHeight gives the height, for example 3 lines give 3 * lineHeight.
            double textAreaHeight = getContentHeightOfTextArea(textAreaModel.getContent(),
                    textAreaModel.getWidth() * paperWidth) * lineHeight;
            double height = Math.max(textAreaModel.getHeight(), textAreaHeight);
            textAreaModel.setHeight(height);
        } else if (model instanceof ListModel) {
            ListModel listModel = (ListModel) model;
            List<String> items = listModel.getItems();
            double listHeight = 0D;
            // One line per item, matching how parse prints lists.
            if (items != null) listHeight = items.size() * lineHeight;
            double height = Math.max(listModel.getHeight(), listHeight);
            listModel.setHeight(height);
        } else {
            // 其他model递归计算其子组件
            List<WidgetModel> children = model.getChildren();
            // Plain nodes only pass the calculation down to their children.
            if (children != null && !children.isEmpty()) {
                for (WidgetModel child : children) {
                    clacHeightOfNormal(child);
                }
            }
        }
    }

    /**
     * 针对填充布局，没有孩子的直接替换height
     */
    private void resetHeightOfNonCompositeChildOfFill(WidgetModel model) {
        // Walks the whole tree, parents before children.
        List<WidgetModel> children = model.getChildren();
        if (children != null) {
            for (WidgetModel child : children) {
                // Only childless children of a fill-layout container get its height. This runs before
                // composites are added up, so that height is the container's configured height.
                if (model.getLayoutType() == DomainScanConstants.LAYOUT_TYPE_FILL && (child.getChildren() == null || child.getChildren().isEmpty())) {
                    child.setHeight(model.getHeight());
                }
                // Recursion reaches fill containers at any depth.
                resetHeightOfNonCompositeChildOfFill(child);
            }
        }
    }

    /**
     * Only a root with children is recalculated; a lone leaf keeps its height.
     */
    private void clacHeightOfComposite(WidgetModel model) {
        List<WidgetModel> children = model.getChildren();
        if (children != null && !children.isEmpty()) {
            // The inner call already sets the height, so this max does not change it further.
            double height = clacHeightOfComposite(model, children);
            model.setHeight(Math.max(height, model.getHeight()));
        }
    }

    /**
     * Returns the node's final height; a leaf returns its own height unchanged.
     */
    private double clacHeightOfComposite(WidgetModel model, List<WidgetModel> children) {
        // Leaves stop the recursion here.
        if (children == null || children.isEmpty()) return model.getHeight();

        boolean isHorizontalChild = model.isHorizontalChild();
        // Example: children of height 5, 5 and 10 give 10 when horizontal and 20 when vertical,
        // unless the node's own height is larger.
        if (isHorizontalChild) {
            // 采用水平布局：子组件采用相同的top，model的height为最大子组件的高度
            double maxHeight = 0;
            for (WidgetModel child : children) {
                double childHeight = clacHeightOfComposite(child, child.getChildren());
                if (childHeight > maxHeight) maxHeight = childHeight;
            }
            // A node is never shrunk below its configured height.
            model.setHeight(Math.max(maxHeight, model.getHeight()));
        } else {
            // 采用垂直布局：子组件采用垂直top，model的height为累加各类子组件的高度
            double sumHeight = 0;
            for (WidgetModel child : children) {
                double childHeight = clacHeightOfComposite(child, child.getChildren());
                sumHeight += childHeight;
            }
            // Vertical containers stack their children, so heights add up.
            model.setHeight(Math.max(sumHeight, model.getHeight()));
        }

        // 如果包含子节点，则直接返回计算后的高度
        return model.getHeight();
    }

    /**
     * Counts lines rather than units: three lines give 3, which the caller multiplies by
     * lineHeight. Empty lines inside the text count as one line each.
     */
    private double getContentHeightOfTextArea(String content, double width) {
        // Returns 0 for empty text, so the configured height then wins in clacHeightOfNormal.
        double height = 0;
        if (content == null || content.isEmpty()) return height;

        // String.split drops trailing empty strings, so "a\n\n" counts as one line and "\n\na" as
        // three.
        String[] cnts = content.split("\n");
        for (String cnt : cnts) {
            // 计算一行高度
            height += getLineNum(cnt, width);
        }

        return height;
    }

    /**
     * Counts the printed lines one text line needs by adding up character widths until the line
     * width is passed.
     */
    private int getLineNum(String content, double width) {
        int lineNum = 1;
        // 空内容按一行计算
        if (content == null || content.isEmpty()) return lineNum;

        // 逐个字符累加宽度，超出宽度则换行：制表符按4个字长度，小于256的字符按1个字长度，其他字符（如汉字）按2个字长度
        double deltaWidth = 0D;
        // Example with width 5 * colWidth: "abcdef" reaches 6 * colWidth at the sixth character,
        // so the result is 2 lines.
        for (int j = 0; j < content.length(); j++) {
            char jChar = content.charAt(j);
            // A tab counts as four columns.
            if (jChar == '\t') {
                // 制表符按4个字长度
                deltaWidth += colWidth * 4;
            } else if (jChar < 256) {
                deltaWidth += colWidth;
            } else {
                deltaWidth += colWidth * 2;
            }
            // The character that overflows starts the next line, so its width becomes the new
            // running width.
            if (deltaWidth > width) {
                // 换行
                lineNum++;
                // 重新计算deltaWidth
                if (jChar == '\t') {
                    // 制表符按4个字长度
                    deltaWidth = colWidth * 4;
                } else if (jChar < 256) {
                    deltaWidth = colWidth;
                } else {
                    deltaWidth = colWidth * 2;
                }
            }
        }
        // At least 1, even for an empty line.
        return lineNum;
    }

    /**
     * Gives every node an absolute top, starting the root at paperTop; must run after heights are
     * final.
     */
    private void clacTop(WidgetModel model) {
        List<WidgetModel> children = model.getChildren();
        if (children != null && !children.isEmpty()) {
            // clacTop below immediately replaces this with paperTop.
            model.setTop(0D);
            // Only a root with children gets tops.
            clacTop(model, model.getChildren(), paperTop);
        }
    }

    /**
     * Sets model's top, then places children at the same top when horizontal or stacked one below
     * another when vertical.
     */
    private void clacTop(WidgetModel model, List<WidgetModel> children, double top) {
        model.setTop(top);
        // Leaves only get their own top.
        if (children == null || children.isEmpty()) return;

        // 水平排列的子组件共用top，垂直排列的子组件依次累加高度
        boolean isHorizontal = model.isHorizontalChild();
        // Running sum of heights of the children already placed.
        double deltaTop = 0D;
        for (WidgetModel child : children) {
            if (isHorizontal) {
                clacTop(child, child.getChildren(), top);
            } else {
                clacTop(child, child.getChildren(), top + deltaTop);
                // Example: vertical children of heights 5 and 10 under top 2 get tops 2 and 7.
                deltaTop += child.getHeight();
            }
        }
    }

    /**
     * TODO: 根据转换的组件树，打印生成映射文件所需要的xml，并按配置打印交易名称
     */
    public String getPrintXml() throws Exception {
        // 加载XML文档格式做调整
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Same document as getPrintXmlData, with an optional title Constant placed first in
        // Content.
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document doc = db.newDocument();
        // 设置xml声明为standalone
        doc.setXmlStandalone(true);

        // The root, Setting and Page parts are built exactly as in getPrintXmlData.
        Element root = doc.createElement("Root");
        addAttrForEle(doc, root, "caption", "");
        // 往文档中添加根节点
        doc.appendChild(root);

        Element setting = doc.createElement("Setting");
        root.appendChild(setting);
        Element page = doc.createElement("Page");
        addAttrForEle(doc, page, "name", pageName);
        setting.appendChild(page);
        creEleAndAddTextNode(doc, page, "ColInterval", String.valueOf(colWidth));
        creEleAndAddTextNode(doc, page, "LineInterval", String.valueOf(lineHeight));
        creEleAndAppend(doc, page, "PrintBackgroundImage");
        creEleAndAddTextNode(doc, page, "CodeTitleFile", "DG_convert.dat");

        Element contentEle = doc.createElement("Content");
        root.appendChild(contentEle);

        //打印交易名称
        if (domainNamePosition != null) {
            // Example: "10,5,100,6" gives left 10, top 5, width 100, height 6, written as given,
            // not scaled by paperWidth.
            String[] domainNamePositions = domainNamePosition.split(",");
            // Anything other than exactly four parts skips the title and only logs a warning.
            if (domainNamePositions.length == 4) {
                // A null title prints the label with an empty name.
                addConstantEle(doc, contentEle, "交易名称 : " + (domain.getTitle() == null ? "" : domain.getTitle()),
                        domainNamePositions[0], domainNamePositions[1], domainNamePositions[2], domainNamePositions[3]);
            } else {
                // The XML is still produced without the title.
                logger.warn("交易名称的位置[" + domainNamePosition + "]格式错误");
            }
        }

        // Title first, then widgets in tree order.
        parse(content, doc, contentEle);

        creEleAndAppend(doc, root, "DataBasket");
        creEleAndAppend(doc, root, "InArgs");

        // 输出为UTF-8编码的xml字符串
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            TransformerFactory transFactory = TransformerFactory.newInstance();
            Transformer transFormer = transFactory.newTransformer();
            transFormer.setOutputProperty(OutputKeys.INDENT, "yes");
            transFormer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            DOMSource domSource = new DOMSource(doc);
            transFormer.transform(domSource, new StreamResult(out));
            String xml = out.toString("UTF-8");
            return xml;
        }
    }

    /**
     * Numbers Constant IDE_ID values; it is never reset, so a second XML from the same scanner
     * continues the numbering.
     */
    private int constantId = 1;
    /**
     * Same for Table IDE_ID values.
     */
    private int tableId = 1;

    /**
     * Emits elements for model and its subtree; ignored feature names and invisible nodes are
     * skipped together with all their children.
     */
    private void parse(WidgetModel model, Document doc, Element contentEle) {
        String featureName = model.getFeatureName();
        boolean visible = model.isVisible();
        // contains uses equals, so the entries must match feature names exactly.
        if (ignoreFeatures.contains(featureName) || !visible) {
            return;
        }

        // Tables produce one Table element and are not descended into.
        if (model instanceof TableModel) {
            TableModel tableModel = (TableModel) model;
            parseTable(tableModel, doc, contentEle);
        } else if (model instanceof ListModel) {
            ListModel listModel = (ListModel) model;
            List<String> items = listModel.getItems();
            if (items == null || items.isEmpty()) return;

            // Each list item is printed as its own Constant, one line below the previous.
            double deltaTop = 0D;
            int size = items.size();
            for (int i = 0; i < size; i++) {
                // 每个选项占一行
                String modelContent = items.get(i);

                // Example with lineHeight 5 and list top 20: items at tops 20, 25, 30, each 4.89
                // high.
                addConstantEle(doc, contentEle, model, modelContent, getDefaultTop(model.getTop() + deltaTop),
                        String.valueOf(lineHeight - 0.11D));

                // Matches the list height of items * lineHeight set in clacHeightOfNormal.
                deltaTop += lineHeight;
            }
        } else {
            List<WidgetModel> children = model.getChildren();
            // Containers emit nothing themselves; only leaves and tables appear in the XML.
            if (children != null && !children.isEmpty()) {
                for (WidgetModel child : children) {
                    parse(child, doc, contentEle);
                }
            } else {
                // A leaf with null or empty content produces no element at all.
                String modelContent = model.getContent();
                // A node with height 0 gives -0.11, which getDefaultHeight replaces with
                // lineHeight.
                addConstantEle(doc, contentEle, model, modelContent, getDefaultTop(model.getTop()),
                        getDefaultHeight(model.getHeight() - 0.11D));
            }
        }
    }

    /**
     * Writes a Table with one Tr per title row or data row and one Td per visible column; the
     * table width is shared out among the visible columns by their configured widths.
     */
    private void parseTable(TableModel model, Document doc, Element contentEle) {
        List<String> titles = model.getTitles();
        List<List<String>> datass = model.getDatass();
        List<Integer> tableColWidths = model.getColWidths();
        List<Boolean> visibles = model.getVisibles();
        List<String> textAligns = model.getTextAligns();
        // Without column widths, visibility and alignments no table is written.
        if (tableColWidths == null || tableColWidths.isEmpty()
                || visibles == null || visibles.isEmpty()
                || textAligns == null || textAligns.isEmpty()) {
            return;
        }

        // A table with neither titles nor rows is not written.
        if ((titles == null || titles.isEmpty()) && (datass == null || datass.isEmpty())) {
            return;
        }

        double modelWidth = model.getWidth();
        // Only visible columns count toward the total being shared out.
        int tableWidth = 0;
        int size = tableColWidths.size();
        for (int i = 0; i < size; i++) {
            if (visibles.get(i)) {
                tableWidth += tableColWidths.get(i);
            }
        }
        // Hidden columns get width 0 so indices stay aligned with the other column lists.
        List<Double> colWidths = new ArrayList<Double>();
        size = tableColWidths.size();
        for (int i = 0; i < size; i++) {
            if (visibles.get(i)) {
                // Example: model width 0.5, paperWidth 210, columns 100, 50 (hidden) and 200 give
                // total 300 and widths 35, 0 and 70.
                colWidths.add(modelWidth * paperWidth * tableColWidths.get(i) / tableWidth);
            } else {
                colWidths.add(0D);
            }
        }

        // The Table element is appended in tree order among the Constants.
        Element tableEle = creEleAndAppend(doc, contentEle, "Table");

        // Fixed attributes: border 1, absolute position and equal-height flags.
        addAttrForEle(doc, tableEle, "Border", "1");
        addAttrForEle(doc, tableEle, "IDE_Equals_H", "true");
        addAttrForEle(doc, tableEle, "IDE_Equals_W", "false");
        // IDs run table1, table2, … across all tables in this scanner.
        addAttrForEle(doc, tableEle, "IDE_ID", "table" + (tableId++));
        addAttrForEle(doc, tableEle, "Pos", "Absolute");
        // Left is converted to page units and offset by paperLeft, like Constants.
        addAttrForEle(doc, tableEle, "Left", getDefaultLeft(paperLeft + model.getLeft() * paperWidth));
        // Top comes from clacTop; negative values print as "0.0".
        addAttrForEle(doc, tableEle, "Top", getDefaultTop(model.getTop()));
        addAttrForEle(doc, tableEle, "Width", getDefaultWidth(modelWidth * paperWidth));
        double tableHeight = 0D;

        // Rows are numbered from 1: the title row is 1 and data rows follow; without titles data
        // starts at 1.
        int rowIndex = 0;
        if (titles != null && !titles.isEmpty()) {
            Element trEle = creEleAndAppend(doc, tableEle, "Tr");
            addAttrForEle(doc, trEle, "Width", getDefaultWidth(modelWidth * paperWidth));
            // Every row has the fixed table row height, regardless of its content.
            addAttrForEle(doc, trEle, "Height", getDefaultHeight(tableTrHeight));
            tableHeight += tableTrHeight;

            // The title row takes row index 1.
            rowIndex++;
            int size1 = titles.size();
            for (int i = 0; i < size1; i++) {
                // Hidden columns produce no Td, but IDE_Col_Index keeps the original index, so
                // indices can skip.
                if (visibles.get(i)) {
                    Element tdEle = creEleAndAddTextNode(doc, trEle, "Td", titles.get(i));
                    addAttrForEle(doc, tdEle, "IDE_Row_Index", String.valueOf(rowIndex));
                    // Column indices start at 0.
                    addAttrForEle(doc, tdEle, "IDE_Col_Index", String.valueOf(i));
                    addAttrForEle(doc, tdEle, "TextAlign", textAligns.get(i));
                    addAttrForEle(doc, tdEle, "VerticalAlign", "Align_Middle");
                    addAttrForEle(doc, tdEle, "Width", getDefaultWidth(colWidths.get(i)));
                    addAttrForEle(doc, tdEle, "Height", getDefaultHeight(tableTrHeight));
                }
            }
        }

        if (datass != null && !datass.isEmpty()) {
            // Rows were rewritten by scanTable, so check columns hold the mark or an empty string.
            for (List<String> datas : datass) {
                Element trEle = creEleAndAppend(doc, tableEle, "Tr");

                addAttrForEle(doc, trEle, "Width", getDefaultWidth(modelWidth * paperWidth));
                addAttrForEle(doc, trEle, "Height", getDefaultHeight(tableTrHeight));
                tableHeight += tableTrHeight;

                rowIndex++;
                // Cells are bounded by the row's length; visibles must have at least that many
                // entries.
                int size1 = datas.size();
                for (int i = 0; i < size1; i++) {
                    // The same hidden-column rule as for titles applies.
                    if (visibles.get(i)) {
                        Element tdEle = creEleAndAddTextNode(doc, trEle, "Td", datas.get(i));
                        addAttrForEle(doc, tdEle, "IDE_Row_Index", String.valueOf(rowIndex));
                        addAttrForEle(doc, tdEle, "IDE_Col_Index", String.valueOf(i));
                        addAttrForEle(doc, tdEle, "TextAlign", textAligns.get(i));
                        addAttrForEle(doc, tdEle, "VerticalAlign", "Align_Middle");
                        addAttrForEle(doc, tdEle, "Width", getDefaultWidth(colWidths.get(i)));
                        addAttrForEle(doc, tdEle, "Height", getDefaultHeight(tableTrHeight));
                    }
                }
            }
        }

        // The height attribute is added last, once all rows have been counted.
        addAttrForEle(doc, tableEle, "Height", getDefaultHeight(tableHeight));
    }

    /**
     * Writes a Constant from already formatted position strings, with default alignment; empty
     * content writes nothing and uses no id.
     */
    private void addConstantEle(Document doc, Element contentEle,
                                String content, String left, String top, String width, String height) {
        // An id is only consumed when an element is written.
        if (content != null && !content.isEmpty()) {
            Element constant = creEleAndAddTextNode(doc, contentEle, "Constant", content);
            // IDs run constant1, constant2, … across the whole document.
            addAttrForEle(doc, constant, "IDE_ID", "constant" + (constantId++));
            addAttrForEle(doc, constant, "Pos", "Absolute");
            // LineSeparate is always the configured lineHeight.
            addAttrForEle(doc, constant, "LineSeparate", String.valueOf(lineHeight));
            addAttrForEle(doc, constant, "TextAlign", getDefaultTextAlign(null));
            addAttrForEle(doc, constant, "VerticalAlign", getDefaultVerticalAlign(null));
            addAttrForEle(doc, constant, "Left", left);
            addAttrForEle(doc, constant, "Width", width);
            addAttrForEle(doc, constant, "Top", top);
            addAttrForEle(doc, constant, "Height", height);
        }
    }

    /**
     * Writes a Constant for a model, converting its left and width to page units; top and height
     * come already formatted from the caller.
     */
    private void addConstantEle(Document doc, Element contentEle, WidgetModel model,
                                String modelContent, String top, String height) {
        if (modelContent != null && !modelContent.isEmpty()) {
            Element constant = creEleAndAddTextNode(doc, contentEle, "Constant", modelContent);
            addAttrForEle(doc, constant, "IDE_ID", "constant" + (constantId++));
            addAttrForEle(doc, constant, "Pos", "Absolute");
            addAttrForEle(doc, constant, "LineSeparate", String.valueOf(lineHeight));
            // Missing alignments fall back to left and middle.
            addAttrForEle(doc, constant, "TextAlign", getDefaultTextAlign(model.getTextAlign()));
            addAttrForEle(doc, constant, "VerticalAlign", getDefaultVerticalAlign(model.getVerticalAlign()));
            // Example: paperLeft 0, left 0.5 and paperWidth 210 give "105.0".
            addAttrForEle(doc, constant, "Left", getDefaultLeft(paperLeft + model.getLeft() * paperWidth));
            addAttrForEle(doc, constant, "Width", getDefaultWidth(model.getWidth() * paperWidth));
            // Top and height are not converted here because they already are in page units.
            addAttrForEle(doc, constant, "Top", top);
            addAttrForEle(doc, constant, "Height", height);
        }
    }

    /**
     * Null or empty gives "Align_Left".
     */
    private String getDefaultTextAlign(String textAlign) {
        return (textAlign == null || textAlign.isEmpty()) ? "Align_Left" : textAlign;
    }

    private String getDefaultVerticalAlign(String verticalAlign) {
        return (verticalAlign == null || verticalAlign.isEmpty()) ? "Align_Middle" : verticalAlign;
    }

    /**
     * Negative positions print as "0.0"; others use String.valueOf, so 105 prints as "105.0".
     */
    private String getDefaultLeft(double left) {
        return left < 0 ? "0.0" : String.valueOf(left);
    }

    private String getDefaultTop(double top) {
        return top < 0 ? "0.0" : String.valueOf(top);
    }

    /**
     * A negative width falls back to one column width.
     */
    private String getDefaultWidth(double width) {
        return width < 0 ? String.valueOf(colWidth) : String.valueOf(width);
    }

    /**
     * A negative height falls back to one line height.
     */
    private String getDefaultHeight(double height) {
        return height < 0 ? String.valueOf(lineHeight) : String.valueOf(height);
    }

    /**
     * setAttributeNode replaces any attribute already on the element under the same name.
     */
    private void addAttrForEle(Document doc, Element currEle, String attrKey, String attrValue) {
        Attr attr = doc.createAttribute(attrKey);
        attr.setValue(attrValue);
        // Values are stored as given; the transformer escapes special characters when it
        // serializes.
        currEle.setAttributeNode(attr);
    }

    /**
     * 创建一个节点，并为其添加一个文本孩子节点
     */
    private static Element creEleAndAddTextNode(Document doc, Element parentEle, String eleName, String textContent) {
        // The element is attached to its parent before its text is added.
        Element ele = doc.createElement(eleName);
        parentEle.appendChild(ele);
        // Characters such as & or < in the content are escaped on output by the transformer.
        Text text = doc.createTextNode(textContent);
        ele.appendChild(text);
        return ele;
    }

    /**
     * 创建一个节点，并添加到父节点
     */
    private static Element creEleAndAppend(Document doc, Element parentEle, String eleName) {
        // Returns the new element so callers can add attributes or children.
        Element ele = doc.createElement(eleName);
        parentEle.appendChild(ele);
        return ele;
    }
}
