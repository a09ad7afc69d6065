/*
 * Groups the leaf controllers of a domain's active content tree by absolute row, then prints them
 * row by row as tab-separated text. scanTradeScreen reads the content controller's layout and
 * starts a depth-first walk. dfs adds each child's own row to its parent's row, lets earlier
 * composite siblings push later leaves down, and files each leaf into rowControllers.
 * getTradeContent only reads that map, so a scan with a live domain must come first, or the map is
 * still null.
 */
package cn.com.drabevia.ab.a4.client.gui.adore;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.Controller;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DomainScanner {
	
	private static final String LAYOUT = "layout";

	Domain domain;

	//绝对行号，控件列表
	Map<Integer, List<IController>> rowControllers = null;
	public DomainScanner(Domain domain ){
		this.domain = domain;
	}

	public void scanTradeScreen(Domain domain ){
		if(domain == null || domain.isDisposed()){
			return ;
		}
		
		// A fresh map is built on each scan, so rows from an earlier scan are dropped. The early
		// return above leaves the old map, or null, in place.
		rowControllers = new HashMap<Integer, List<IController>>();
		//获取当前业务组件内所有控件
		IController top = domain.getActiveDomainPanel().getRootController();
		IController contentController = top.getContent();
		Object layoutMsg = contentController.getModel().getValue(LAYOUT);
		String layout = "";
		if(layoutMsg != null && layoutMsg instanceof Map<?, ?>){
			layout = (String)((Map<?,?>)layoutMsg).get(LAYOUT);
		}
		
		dfs(contentController, 0, layout);
	}

	//遍历controller树，计算每个叶子在一页中的真实row，绝对行号
	@SuppressWarnings("unchecked")
	private void dfs(IController parent, int parentAbsoluteRow, String layout){
		List<IController> children = parent.getChildren();
		// Offsets are local to one level and filled in child order. A composite therefore shifts
		// only leaf siblings that come after it in getChildren, not leaves inside other
		// composites.
		Map<Integer, Integer> offset = new HashMap<Integer, Integer>();
		for(IController child : children){
			int childAbsoluteRow = computeRelativeRow(child) + parentAbsoluteRow;
			//不是叶子则遍历子节点
			if(!child.getChildren().isEmpty()){

				int compositeRowCount = 1;
				// This reads the layout from the composite child's own model. "rowsum" only
				// counts when the layout passed in for this level is "rowgrid"; otherwise the
				// composite takes one row.
				Object layoutMsg = child.getModel().getValue(LAYOUT);
				String childCompositeLayout = "";
				if(layoutMsg != null && layoutMsg instanceof Map<?, ?>){
					childCompositeLayout = (String)((Map<?,?>)layoutMsg).get(LAYOUT);
					if("rowgrid".equals(layout)){
						String compositeRowCountstr = (String)((Map<?,?>)layoutMsg).get("rowsum");
						if(compositeRowCountstr != null){
							compositeRowCount = Integer.parseInt(compositeRowCountstr);
						}
					}
				}
				//完全当作租行布局处理#TODO
				offset.put(childAbsoluteRow, compositeRowCount);
				dfs(child, childAbsoluteRow, childCompositeLayout);
			}else{ //计算真实row
				// Keys are applied in ascending order, and each test uses the already shifted row,
				// so shifts add up. Example: composites at row 1 (3 rows) and row 4 (1 row) with a
				// leaf at row 2: 2>1 gives 5, then 5>4 gives 6. A leaf on the same row as a
				// composite is not moved.
				Object[] key = offset.keySet().toArray();
				Arrays.sort(key);
				for(int i=0; i<key.length; i++){
					//复合面板下边的控件行号加上复合面板占用的行数
					if(childAbsoluteRow > (Integer)key[i] ){
						childAbsoluteRow += offset.get(key[i]);
					}						
				}
				
				// Leaves that end on the same row are kept in visiting order, which is the order
				// getTradeContent prints them in.
				List<IController> sameRowControllers = rowControllers.get(childAbsoluteRow);
				if(sameRowControllers == null){
					sameRowControllers = new LinkedList<IController>();
				}
				sameRowControllers.add(child);
				rowControllers.put(childAbsoluteRow, sameRowControllers);
			}
		}
	}

	/**
	 * Reads the "row" string from the "constraintsBak" map. Missing values, 0 and negative values
	 * give 0, and a non-numeric string throws NumberFormatException.
	 */
	private int computeRelativeRow(IController controller) {
		int row = 0;
		Object constraintsBak = controller.getModel().getValue("constraintsBak");
		if(constraintsBak != null && constraintsBak instanceof Map<?,?>){
			String rowStr = (String)((Map<?,?>)constraintsBak).get("row");
			
			if(rowStr != null){
				int tempRow = Integer.parseInt(rowStr);
				if(tempRow > 0)
					row = tempRow;
			}
		}
		return row;
	}
	
	/**
	 * 调用时首先要调用scanTradeScreen
	 * @return
	 */
	public String getTradeContent(){
		// Rows run from 0 to the largest key, and every row ends with an extra tab, empty rows
		// included. Example: {0:[a,b], 2:[c]} gives "a\tb\t\t" then "\t" then "c\t\t". Only
		// Controller leaves are printed; other IController leaves are skipped.
		int maxRowCount = 0;
		StringBuilder printContent = new StringBuilder();
		for(Integer rowCount : rowControllers.keySet()){
			if(rowCount > maxRowCount)
				maxRowCount = rowCount;
		}
		
		for(int row = 0; row<(maxRowCount+1); row++){
			List<IController> controllersPerRow = rowControllers.get(row);
			if(controllersPerRow != null){
				for(IController controller : controllersPerRow){
					if(controller instanceof Controller){
						IView view = ((Controller)controller).getView();
						printContent.append(view.getPrintContent()+"\t");
					}
				}
			}
			printContent.append("\t");
		}
		return printContent.toString();
	}
}
