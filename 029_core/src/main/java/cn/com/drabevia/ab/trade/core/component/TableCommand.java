/*
 * Holds one table command parsed by Table.toCommand and replays it on a Table named by the id: add
 * calls addRow at each index, modify removes and then re-adds each row, and delete hands all
 * indexes to removeRows.
 */
package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.trade.core.Trade;

/**
 * 表格命令对象，记录操作命令
 */
public class TableCommand {
	private String id;//表格的ID
	private String op;//操作方式
	private Table table;//表格
	private String[][] data;//命令对应的行数据
	private int[] index;//命令对应的行索引

	public TableCommand(Trade trade, String id, String op,String[][] data, int[] index){
		this.id = id;
		this.table = new Table(trade, this.id);
		this.op = op;		
		this.data = data;
		this.index = index;
	}
	
	public String[][] getData() {
		return data;
	}

	public Table getTable() {
		return table;
	}

	public String getId() {
		return id;
	}

	public int[] getIndex() {
		return index;
	}

	public String getType() {
		return op;
	}
	
	public void update(){
		if(Table.MODIFY.equals(op)){
			for(int i=0;i<index.length;i++){
				// Removal comes first so the new row takes the old one's index.
				table.removeRow(index[i]);
				table.addRow(index[i], data[i]);
			}
		}
		if(Table.ADD.equals(op)){
			for(int i=0;i<index.length;i++){
				table.addRow(index[i], data[i]);
			}
		}
		if(Table.DELETE.equals(op)){
			table.removeRows(index);
		}
		
	}
}
