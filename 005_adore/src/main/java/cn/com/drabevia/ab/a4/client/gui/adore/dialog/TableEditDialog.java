/*
 * Opens a popup shell that shows one table row as a form of widgets, one per shown column, with
 * print, previous, next and exit buttons. The constructor marks the view's control as open,
 * registers closeListener on it, builds the shell, reads the selected row and fills the pane, in
 * that order. selectedRowIndex, the per-column widgets array and the parallel printTitle/printCon
 * lists are shared state. Row navigation rewrites the widgets and printCon in place, and the print
 * button turns the lists into text for a device service call made by reflection. Closing clears
 * the open marker and unregisters the listener.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.dialog;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.config.MarketWidgetConfigs;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.TableColumnInfo;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.view.TableView;
import cn.com.drabevia.ab.communication.CommunicationPlugin;
import cn.com.drabevia.ab.a4.pub.preferences.IABPreferencesService;
import cn.com.drabevia.ab.a4.pub.preferences.PreferencesServiceFactory;
import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.event.MouseEvent;
import cn.com.drabevia.adore.event.MouseListener;
import cn.com.drabevia.adore.layout.FillLayout;
import cn.com.drabevia.adore.layout.RowGridLayout;
import cn.com.drabevia.adore.layout.RowGridLayoutData;
import cn.com.drabevia.adore.widget.AdoreShell;
import cn.com.drabevia.adore.widget.Button;
import cn.com.drabevia.adore.widget.Composite;
import cn.com.drabevia.adore.widget.RootComposite;
import cn.com.drabevia.adore.widget.Select;
import cn.com.drabevia.adore.widget.Text;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.table.Table;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TableEditDialog {
	private static Log logger = LogFactory.getLog(TableEditDialog.class);
	IABPreferencesService service = PreferencesServiceFactory.getService();

	private Composite domainPane = null;

	private AdoreShell surfaceShell;
	private IController controller;
	private String type;

	/**
	 * Row of the table shown in the dialog; stays -1 until initData copies the view's selection,
	 * and it moves as previous/next are pressed.
	 */
	private int selectedRowIndex = -1;
	/**
	 * Indexed by table column; columns skipped in fillDomainPane keep a null entry.
	 */
	private Widget[] widgets;
	/**
	 * Last grid row used by the field widgets; createShowButton increments it so the buttons sit
	 * on the row below.
	 */
	private int row = -1;
	
	/**
	 * Used as the heading in printStr; if it was never set, the text shows "null".
	 */
	public String title; 
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	//打印需要的参数
	private List<String> printTitle = new ArrayList<String>();
	private List<String> printCon = new ArrayList<String>();
	/**
	 * Table column indices that are never shown in the dialog.
	 */
	private List<Integer> hideColumnsNum = new ArrayList<Integer>();

	/**
	 * Registered on the view's control for event 11; it disposes the shell and empties the print
	 * lists.
	 */
	private IEventListener closeListener = new IEventListener() {

		@Override
		public void handleEvent(Event event) {
			if (!surfaceShell.isDisposed()) {
				surfaceShell.dispose();
			}
			clearPrint();
		}
	};

	/**
	 * Data key on the view's control, set to "open" by the constructor and reset to "" on close or
	 * exit.
	 */
	public static final String ALREADY_OPEN = "alreadyOpenTable";

	/**
	 * initDialog must run before fillDomainPane because it creates domainPane, and initData must
	 * run before fillDomainPane because the fill reads selectedRowIndex. The caller's
	 * hidden-column list is copied element by element into this dialog's own list.
	 */
	public TableEditDialog(IController controller, String type ,List<Integer> hideColumnsNum ) {
		controller.getView().getControl().setData(ALREADY_OPEN,"open");
		this.controller = controller;
		this.type = type;
		
		if(hideColumnsNum!=null && !hideColumnsNum.isEmpty()){
			this.hideColumnsNum.addAll(hideColumnsNum);
		}	
		
		controller.getView().getControl().addListener(11, closeListener);

		initDialog();
		initData();
		fillDomainPane(false);
	}

	
	private void initDialog() {
		UIModel model = controller.getModel();
		// The model must hold a Boolean under "copiable"; a missing value fails on unboxing and
		// aborts construction.
		boolean copiable = (Boolean) model.getValue("copiable");
		final IController c = controller;

		final RootComposite root = new RootComposite(AdoreDisplay.getCurrent(), 0);

		int style = 16;

		surfaceShell = new AdoreShell(root, style);
		surfaceShell.setLayout(new FillLayout());
		surfaceShell.setTitle("查询表格");

		domainPane = new Composite(surfaceShell, 0);
		domainPane.setLayout(new RowGridLayout());
		domainPane.setCopiable(copiable);

		// On shell event 49, clears the open marker, disposes the shell and its root, and removes
		// closeListener so that later events on the view no longer touch this dialog.
		surfaceShell.addListener(49, new IEventListener() {

			@Override
			public void handleEvent(Event event) {
				c.getView().getControl().setData(ALREADY_OPEN,"");
				if (!surfaceShell.isDisposed()) {
					surfaceShell.dispose();
				}
				if (!root.isDisposed()) {
					root.dispose();
				}
				c.getView().getControl().removeListener(11, closeListener);

			}
		});

		root.layout();
		root.refresh();
	}

	private void initData() {
		selectedRowIndex = ((TableView) controller.getView())
				.getSelectedRowIndex();
	}

	private void fillDomainPane(boolean enable) {
		
		// A comma-separated list of editor types; columns whose editor appears in it are left out
		// of the form.
		String hideColumnsType = PreferencesServiceFactory.getService().getString(
				"cn.com.drabevia.ab.a4.client.gui.adore", "hideColumnsType", "");
		List<String>  hideColumnsTypeList = Arrays.asList(hideColumnsType.split(","));
		
		
		UIModel model = controller.getModel();
		Object columnsInfoOjb = model.getValue("columns_info");
		if (columnsInfoOjb == null) {
			return;
		}

		TableView tableView = (TableView) controller.getView();

		// An out-of-range selection, including -1 when nothing is selected, builds no fields and
		// no buttons.
		if (selectedRowIndex >= 0 && selectedRowIndex < tableView.getRowCount()) {
			Table t = (Table) tableView.getControl();

			TableColumnInfo[] columnInfos = (TableColumnInfo[]) columnsInfoOjb;
			int size = columnInfos.length;

			row = -1;
			widgets = new Widget[size];
			int j = 0;
			for (int i = 0; i < size; i++) {
				String cellContent;

				// Skipped columns leave widgets[i] null and do not advance j, so layout positions
				// count only the fields actually shown.
				if(!t.getTableColumn(i).getVisible() || columnInfos[i].getWidth()==0 || hideColumnsNum.contains(i) || hideColumnsTypeList.contains(columnInfos[i].getEditor())){
					continue;
				}else {
					cellContent = t.getItem(selectedRowIndex).getText(i);
				}

				// With capacity 1, each field gets its own row. With capacity 2, fields fill two
				// per row: j = 0, 1, 2, 3 gives rows 0, 0, 1, 1, with even j using 1 and odd j
				// using 2 for the first three layout values. Those three values are createWidget's
				// offset parameters, the next three its sizes. Any other capacity creates no
				// widgets, although j still advances.
				switch (MarketWidgetConfigs.Table.TABLE_EDIT_DIALOG_ROW_CAPACITY) {
				case 1:// 单列布局
					row = j	;
					widgets[i] = createWidget(row, 3, 3, 3, 7, 7, 7, columnInfos[i], cellContent, enable);
					break;
				case 2:// 双列布局
					row = j / 2;
					if(j%2 == 0){
						widgets[i] = createWidget(row, 1, 1, 1, 4, 4, 4,columnInfos[i], cellContent,enable);
					}else{
						widgets[i] = createWidget(row, 2, 2, 2, 4, 4, 4,columnInfos[i], cellContent,enable);
					}
				}
				
				j++;
			}
			createShowButton();
			domainPane.layout();
			domainPane.refresh();
		}else{
			return;
		}

	}
	
	private void createShowButton() {
		// Example: capacity 2 with five fields leaves row at 2, so the buttons go on row 3.
		row++;
		final TableView tableView = (TableView) controller.getView();
		Button print = new Button(domainPane, 0);
		print.setText("打印");
		print.setLayoutData(new RowGridLayoutData(row, 2, 2, 2, 0, 0, 0));
		print.addMouseListener(new MouseListener() {
			@Override
			@SuppressWarnings("unchecked")
			public void mouseUp(MouseEvent e) {
				Map<String, Object> args = new HashMap<String, Object>();
				// Uses whatever printCon holds now, so after navigation the printout shows the
				// currently displayed row.
				String printText = printStr(printTitle, printCon);
				args.put("Con", printText);
				args.put("Ini", "printer.ini");
				args.put("Eject", "1");
				try {
					// The device client is looked up by name at click time, and its static method
					// is invoked with a null target, using the cell name as key. Any failure in
					// lookup, invocation or the cast is logged and not rethrown. A result whose
					// "Code" is not "0" is only logged.
					Class<?> DsClient = Class.forName("cn.com.drabevia.ab.a4.client.device.DeviceServiceClient");
					Method invokeMethod = DsClient.getDeclaredMethod("invokeDeviceService", String.class, String.class,String.class, Map.class,Integer.class, Integer.class, Boolean.class);
					String key = CommunicationPlugin.getDefault().getCell().getCellName();
					Object result = invokeMethod.invoke(null, key, "Prt", "PrintEx", args, null, null, false);
					Map<String,Object> res = (Map<String, Object>) result;
					if(res != null && res.containsKey("Code") && !"0".equals(res.get("Code").toString())){
						logger.info(result);
					}else{
						logger.info("发送打印完成"+result);
					}
				} catch (Exception err) {
					logger.error("打印异常"+err.getMessage(), err);
				}
			}

			@Override
			public void mouseDown(MouseEvent e) {
			}

		});
		final Button pre= new Button(domainPane, 0);
		pre.setText("上一条");
		pre.setLayoutData(new RowGridLayoutData(row, 2, 2, 2, 2, 2, 2));
		// The previous button starts disabled on the first row, and next starts disabled on the
		// last row.
		if (selectedRowIndex <= 0) {
			pre.setEnabled(false);
		}
		Map<String, String> cssMap = new HashMap<String, String>();
		cssMap.put("margin-bottom", "10px");
		pre.setCss(cssMap);

		final Button next = new Button(domainPane, 0);
		next.setText("下一条");
		next.setCss(cssMap);
		next.setLayoutData(new RowGridLayoutData(row, 2, 2, 2, 1, 1, 1));
		if (selectedRowIndex >= tableView.getRowCount() - 1) {
			next.setEnabled(false);
		}
		pre.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {
				if (selectedRowIndex <= 0) {
					return;
				}
				// After moving, both buttons are re-enabled or disabled from the new index, so
				// stepping back from the last row turns next on again.
				selectedRowIndex--;
				changedWidgetText();
				if(selectedRowIndex == 0){
					pre.setEnabled(false);
				}else {
					pre.setEnabled(true);
				}
				if(selectedRowIndex == tableView.getRowCount()-1){
					next.setEnabled(false);
				}else {
					next.setEnabled(true);
				}
				
			}

			@Override
			public void mouseDown(MouseEvent e) {
				
			}

		});
		next.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {
				if (selectedRowIndex >= tableView.getRowCount() - 1) {
					return;
				}
				// Mirrors the previous handler: the guard stops at the last row, then the widgets
				// refresh and both buttons' states are recomputed.
				selectedRowIndex++;
				changedWidgetText();
				if(selectedRowIndex == 0){
					pre.setEnabled(false);
				}else {
					pre.setEnabled(true);
				}
				if(selectedRowIndex == tableView.getRowCount()-1){
					next.setEnabled(false);
				}else {
					next.setEnabled(true);
				}
			}

			@Override
			public void mouseDown(MouseEvent e) {

			}

		});

		Button exit = new Button(domainPane, 0);
		exit.setText("退出");
		exit.setCss(cssMap);
		exit.setLayoutData(new RowGridLayoutData(row, 2, 2, 2, 1, 1, 1));
		exit.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {
				// Clears the open marker and unregisters closeListener before disposing the shell,
				// so the view's control no longer refers to this dialog.
				controller.getView().getControl().setData(ALREADY_OPEN,"");
				controller.getView().getControl().removeListener(11, closeListener);
				surfaceShell.dispose();
			}

			@Override
			public void mouseDown(MouseEvent e) {
			}
		});
	}

	/**
	 * The first triple is named as offsets and the second as sizes, but the layout data receives
	 * the size triple first. Titles and contents are recorded for printing only when
	 * info.isVisible(); the widget is created either way.
	 */
	private Widget createWidget(int row, int offsetS, int offsetM, int offsetL, int sizeS, int sizeM, int sizeL,
			TableColumnInfo info, String content, boolean enable) {
		String editor = info.getEditor();
		Widget widget = null;
		if(info.isVisible()){
			printTitle.add(info.getTitle());
			printCon.add(content);
		}
		if ("text".equals(editor)) {
			Text text = new Text(domainPane, 0);
			text.setText(content);
			text.setName(info.getTitle());
			text.setEnabled(true);
			text.setCopyable(true);
			text.setEditable(enable);
			widget = text;
		} else if ("button".equals(editor)) {
			Button button = new Button(domainPane, 0);
			button.setText(content);
			widget = button;
		} else if ("check".equals(editor)) {
			Select select = new Select(domainPane, 0);
			String[] items = new String[] { "true", "false" };
			select.setName(info.getTitle());
			select.setEditable(enable);
			select.setItems(items);
			select.setText(content);
			widget = select;
		} else if ("combo".equals(editor)) {
			Select select = new Select(domainPane, 0);
			String[] items = info.getComboItems();
			select.setItems(items);
			select.setEditable(enable);
			select.setText(content);
			select.setName(info.getTitle());
			widget = select;
		} else {
			Text text = new Text(domainPane, 0);
			content = StringEscapeUtils.unescapeHtml4(content);
			text.setText(content);
			text.setName(info.getTitle());
			text.setEnabled(true);
			text.setEditable(enable);
			text.setCopyable(true);
			widget = text;
		}
		widget.setLayoutData(new RowGridLayoutData(row, sizeS, sizeM, sizeL, offsetS, offsetM, offsetL));

		return widget;
	}


    /**
     * Builds four CRLF line breaks, then the heading, then one "title:value" line per entry. For
     * example, title "X" with lists ["A"] and ["1"] and at least one visible column gives
     * "\r\n\r\n\r\n\r\n打印交易： X\r\nA:1\r\n".
     */
    public String printStr(List<String> title,List<String> con){
        TableView tableView = (TableView) controller.getView();
    	// Lines printed equal the table's visible column count, limited to the entries in the lists.
    	int num = Math.min(tableView.getVisibleColumnIndexes().length, Math.min(title.size(), con.size()));
    	String dialogTitle = this.title;
    	String result = "";

    	result = "\r\n\r\n\r\n\r\n打印交易： "+dialogTitle+"\r\n";
    	for (int i = 0; i < num; i++) {
    		result += title.get(i)+":"+con.get(i)+"\r\n";
    	}
		return result;
    }
    
    public void clearPrint(){
    	printCon.clear();
    	printTitle.clear();
    }

	/**
	 * Reloads every column of the new row into its widget. printCon is overwritten by position in
	 * column order, matching the order in which createWidget appended entries, so titles and
	 * values stay paired.
	 */
	private void changedWidgetText() {
		TableView tableView = (TableView) controller.getView();

		if (selectedRowIndex >= 0 && selectedRowIndex < tableView.getRowCount()) {
			Table t = (Table) tableView.getControl();
			TableColumnInfo[] columnInfos = (TableColumnInfo[]) controller.getModel().getValue("columns_info");
			int size = widgets.length;
			String content;
			int printIndex = 0;
			for (int i = 0; i < size; i++) {
				content = t.getItem(selectedRowIndex).getText(i);
				if(widgets[i] != null && columnInfos[i].isVisible()){
					// Print entries follow the order in which visible widgets were created.
					printCon.set(printIndex++, content);
				}
				if (widgets[i] != null) {
					if (widgets[i] instanceof Text) {
						((Text) widgets[i]).setText(content);
					} else if (widgets[i] instanceof Button) {
						((Button) widgets[i]).setText(content);
					} else if (widgets[i] instanceof Select) {
						((Select) widgets[i]).setText(content);
					}

				}
			}

		} else {
			return;
		}

	}

	/**
	 * Shows the shell and focuses the field pane; the constructor must already have built both.
	 */
	public void open() {
		int mode = 1;
		switch (mode) {
		case 1:
			break;
		case 2:
			surfaceShell.setSize(9, 9, 9, -1);
			surfaceShell.addClass("outsideLabel");
			break;
		default:
			break;
		}

		surfaceShell.show();
		domainPane.setFocus();
	}

	public TableEditDialog(DomainPanel domainPanel) {
	}
  
}
