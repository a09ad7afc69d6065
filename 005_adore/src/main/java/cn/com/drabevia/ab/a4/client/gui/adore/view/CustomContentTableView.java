/*
 * Wraps a CustomContentTable whose rows have a shown part and a hidden part of cells.
 * configRowStructure must run before addRows, because it records which cell positions in each part
 * hold images. addRows uses those positions to rewrite each image cell's first value into a
 * resolved path before handing the rows to the table. sendData and refreshTableUI forward straight
 * to the table, and their captions describe passing data to the js layer and then redrawing.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.InternationizeUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.pub.resource.ResourceManager;
import cn.com.drabevia.adore.util.ImageUtil;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.CustomContentTable;
import cn.com.drabevia.adore.widget.Widget;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CustomContentTableView extends AbstractView {
	/**
	 * The logger is registered under AbstractView's class, so its messages are grouped with that
	 * class's log entries.
	 */
	private static Log logger = LogFactory.getLog(AbstractView.class);//日志实例
	private CustomContentTable table;
	/**
	 * These stay null until configRowStructure runs, and addRows does nothing while either of them
	 * is null.
	 */
	private List<Integer> showPartImageIndexList;
	private List<Integer> hidePartImageIndexList;
	
	public CustomContentTableView(IController controller, Container parent, int style) {
		this.table = new CustomContentTable(parent, style);
		table.setDescription(controller.getId());
	}

	@Override
	public Container getContentPane() {
		return null;
	}

	@Override
	public Widget getControl() {
		return table;
	}
	
	@Override
	public void refresh(String key){
		super.refresh(key);
	}
	
	@MethodInfo(caption = "设置表格的头部")
	public void setTableHead(@ArgsInfo(name="strings",caption="text1,widthRate1,text2,widthRate2...一个文本一个行宽度占比地添加表格头部") List<String> strings) {
		table.setTableHead(strings);
	}
	
	@MethodInfo(caption = "设置表格的行结构")
	public void configRowStructure(@ArgsInfo(name="showPartStructure",caption="List<List<String>> 显示部分的单元格结构列表,子列表['button'|'image'|'image',widthRate,htmlTemplate],详细使用见交易例子") List<List<String>> showPartStructure,@ArgsInfo(name="hidePartStructure",caption="List<List<String>> 隐藏部分的单元格结构列表,子列表['button'|'image'|'image',widthRate,htmlTemplate],详细使用见交易例子") List<List<String>> hidePartStructure) {
		//遍历showPartStructure和hidePartStructure,找到image类型的单元格索引位置
		showPartImageIndexList = new ArrayList<Integer>();
		hidePartImageIndexList = new ArrayList<Integer>();
		// The counter advances for every cell, including skipped ones, so each stored index
		// matches the cell's position in the row data. For example,
		// [["button",...],["image","0.3","tpl"]] stores index 1.
		int i = 0;
		for (List<String> cellStructure : showPartStructure) {
			// A structure with one element or fewer is never recorded as an image cell.
			if (cellStructure.size() > 1) {
				String cellType = cellStructure.get(0);
				if (cellType.equals("image")) {
					showPartImageIndexList.add(i);
				}
			}
			i++;
		}
		int j = 0;
		for (List<String> cellStructure : hidePartStructure) {
			if (cellStructure.size() > 1) {
				String cellType = cellStructure.get(0);
				if (cellType.equals("image")) {
					hidePartImageIndexList.add(j);
				}
			}
			j++;
		}
		table.configRowStructure(showPartStructure, hidePartStructure);
	}
	
	@MethodInfo(caption = "在表格中添加多行")
	public void addRows(@ArgsInfo(name="rowDataList",caption="List<List<Object>> 添加时需要的多行数据,子列表[rowId,[[attr1_1,attr1_2...],[attr2_1,attr2_2]...],[[attr1_1,attr1_2],[attr2_1,attr2_2]]],详细使用见交易例子") List<List<Object>> rowDataList) {
		// If configRowStructure has not run yet, the rows are dropped without notice.
		if (showPartImageIndexList == null || hidePartImageIndexList == null) {
			return;
		}
		try {
			for (List<Object> rowData : rowDataList) {
				//处理显示部分的行数据列表
				if (rowData.size() >= 2) {
					List<List<String>> showPartData = (List<List<String>>) rowData.get(1);
					for (int cellIndex = 0; cellIndex < showPartData.size(); cellIndex++) {
						if (showPartImageIndexList.contains(cellIndex)) {
							List<String> cellData = showPartData.get(cellIndex);
							String originImagePath = cellData.get(0);
							// The cell list is changed in place, so the caller's data now holds
							// the resolved path and the other attributes keep their positions. For
							// example, ["img/a.png","x"] becomes [resolved,"x"].
							cellData.remove(0);
							cellData.add(0, getImageAbsolutePath(originImagePath));
						}
					}
				}

				//处理隐藏部分的行数据列表
				if (rowData.size() >= 3) {
					List<List<String>> hidePartData = (List<List<String>>) rowData.get(2);
					for (int cellIndex = 0; cellIndex < hidePartData.size(); cellIndex++) {
						if (hidePartImageIndexList.contains(cellIndex)) {
							List<String> cellData = hidePartData.get(cellIndex);
							String originImagePath = cellData.get(0);
							cellData.remove(0);
							cellData.add(0, getImageAbsolutePath(originImagePath));
						}
					}
				}
			}

			table.addRows(rowDataList);
		} catch (Exception e) {
			// Any exception, such as a failed cast, is logged and table.addRows is skipped for the
			// whole call. Paths already rewritten in earlier rows stay rewritten.
			logger.error(e);
		}
	}
	
	@MethodInfo(caption = "删除多行")
	public void deleteRows(@ArgsInfo(name="rowIdList",caption="List<String> 将要删除的行的id") List<String> rowIdList) {
		table.deleteRows(rowIdList);
	}
	
	@MethodInfo(caption = "传递数据到js层")
	public void sendData(){
		table.sendData();
	}
	
	@MethodInfo(caption = "传递数据后,根据传递的数据刷新table的UI")
	public void refreshTableUI(){
		table.refreshTableUI();
	}
	
	private String getImageAbsolutePath(String originImagePath) {
		String absoluteImagePath = "";
		if (originImagePath.startsWith("http://") || originImagePath.startsWith("https://")) {
			absoluteImagePath = originImagePath;
		} else {
			String prefex = "file://";
			String path = originImagePath;
			if (originImagePath.startsWith(prefex)) {
				path = originImagePath.replace(prefex, "");
			}
			try {
				path = InternationizeUtils.getTranslateResourcePath(path);
				URL url = ResourceManager.getDefault().getResourceURL(path);
				File f = new File(url.toURI());
				absoluteImagePath = prefex + f.getAbsolutePath();
			} catch (Throwable e) {
				logger.error(e.getMessage(), e);
			}
		}
		return ImageUtil.dealSource(absoluteImagePath);
	}
}
