/*
 * Wizard page that shows what the update will install and uninstall, reading the same
 * UpdateScheduler lists that UpdateWizard acts on. createControl builds a pane with up to two
 * groups, each created only when its list is non-empty. Unless the showAllUpdatePlugins preference
 * is set, ids outside the product prefix are folded into a single placeholder row per table.
 * getControl returns that pane.
 */
package cn.com.drabevia.ab.product.bec.update;

import cn.com.drabevia.ab.product.bec.BEClientPlugin;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.osgi.framework.Bundle;

public class UpdateWizardPage extends WizardPage {
	
	private Composite pane;
	private UpdateScheduler scheduler;
	/**
	 * Read once in the constructor, so a preference change affects only pages created later.
	 */
	private boolean showAllUpdatePlugins;
	
	public UpdateWizardPage(UpdateScheduler scheduler){
		super("main");//$NON-NLS-1$
		this.scheduler = scheduler;
		showAllUpdatePlugins = BEClientPlugin.getDefault().getPluginPreferences()
										.getBoolean("showAllUpdatePlugins");//$NON-NLS-1$
	}

	public void createControl(Composite parent) {
		setDescription("已经下载了最新的升级插件，并做好了升级准备，可以开始进行更新。");//$NON-NLS-1$
		setImageDescriptor(ImageDescriptor.createFromURL(BEClientPlugin.getDefault().getBundle().getEntry("/icons/update_wiz.gif")));//$NON-NLS-1$
		
		this.pane = new Composite(parent, SWT.NONE);
		pane.setLayout(new GridLayout());
		// The pane is registered as the page control before the tables are added to it.
		setControl(pane);
		
		List downloadedInfoList = scheduler.getDownloadedInfoList();
		if(!downloadedInfoList.isEmpty()){
			Group installGroup = new Group(this.pane, SWT.NONE);
			installGroup.setText("即将安装的更新插件");//$NON-NLS-1$
			installGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
			installGroup.setLayout(new FillLayout());
			Table installTable = new Table(installGroup, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
			installTable.setHeaderVisible(true);
			installTable.setLinesVisible(true);
			TableColumn column = new TableColumn(installTable, SWT.NONE);
			column.setWidth(250);
			column.setText("插件");//$NON-NLS-1$
			column = new TableColumn(installTable, SWT.NONE);
			column.setWidth(150);
			column.setText("版本");//$NON-NLS-1$
			column = new TableColumn(installTable, SWT.NONE);
			column.setWidth(80);
			column.setText("尺寸");//$NON-NLS-1$
			
			// Any number of skipped ids yields exactly one summary row at the end; three
			// third-party plugins give one "..." row.
			boolean showMisc = false;
			Iterator it = downloadedInfoList.iterator();
			while(it.hasNext()){
				UpdateScheduler.PluginInfo info = (UpdateScheduler.PluginInfo)it.next();
				String pluginId = info.id;
				// Both conditions must hold to hide a row: setting the preference lists every id
				// individually.
				if(!showAllUpdatePlugins && !pluginId.startsWith("cn.com.drabevia")){//$NON-NLS-1$
					showMisc = true;
					continue;
				}
				TableItem item = new TableItem(installTable, SWT.NONE);
				item.setText(0, pluginId);
				item.setText(1, info.version);
				// Version and size are taken from the scheduler's download info as given.
				item.setText(2, info.size);
			}
			if(showMisc){
				TableItem item = new TableItem(installTable, SWT.NONE);
				item.setText(0, "底层类库");//$NON-NLS-1$
				item.setText(1, "...");//$NON-NLS-1$
				item.setText(2, "...");//$NON-NLS-1$
			}
		}
		List redundantList = scheduler.getRedundantPluginList();
		if(!redundantList.isEmpty()){
			Group uninstallGroup = new Group(pane, SWT.NONE);
			uninstallGroup.setText("即将卸载的多余插件");//$NON-NLS-1$
			uninstallGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
			uninstallGroup.setLayout(new FillLayout());
			Table uninstallTable = new Table(uninstallGroup, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
			uninstallTable.setHeaderVisible(true);
			uninstallTable.setLinesVisible(true);
			TableColumn column = new TableColumn(uninstallTable, SWT.NONE);
			column.setWidth(290);
			column.setText("插件");//$NON-NLS-1$
			column = new TableColumn(uninstallTable, SWT.NONE);
			column.setWidth(190);
			column.setText("版本");//$NON-NLS-1$

			// Same list as redundantList above, fetched again from the scheduler.
			List redundantPluginList = scheduler.getRedundantPluginList();
			boolean showMisc = false;
			Iterator it = redundantPluginList.iterator();
			while(it.hasNext()){
				String pluginId = (String)it.next();
				if(!showAllUpdatePlugins && !pluginId.startsWith("cn.com.drabevia")){//$NON-NLS-1$
					showMisc = true;
					continue;
				}
				// The redundant list holds only ids, so the version shown comes from the installed
				// bundle's manifest header.
				Bundle bundle = Platform.getBundle(pluginId);
				TableItem item = new TableItem(uninstallTable, SWT.NONE);
				item.setText(0, pluginId);
				item.setText(1, bundle.getHeaders().get("Bundle-Version"));//$NON-NLS-1$
			}
			if(showMisc){
				TableItem item = new TableItem(uninstallTable, SWT.NONE);
				item.setText(0, "多余类库");//$NON-NLS-1$
				item.setText(1, "...");//$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Returns the pane built in createControl, so it is null before that call.
	 */
	public Control getControl() {
		return this.pane;
	}

}
