/*
 * Installs a data rule on the first panel of the current domain. After requiring all four string
 * parameters, it builds a DataRuleEntry that maps targetADE to sourceADE under lfcPath. It then
 * loads the DataNameCollection document stored at abf4aPath and wraps both in an AgreeBrowserFace.
 * The face's getDataRule result feeds a new DataRuleChecker, which is stored in the first
 * DomainPanel's task under the DataRuleChecker key. Success is reported whenever the domain has a
 * non-null panel list.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.panel;

import cn.com.drabevia.ab.a4.client.gui.adore.AgreeBrowserFace;
import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.rule.DataRuleChecker;
import cn.com.drabevia.ab.a5.runtime.data.dnc.DataNameCollection;
import cn.com.drabevia.ab.a4.pub.resource.ResourceDocumentTable;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a4.pub.tad.define.DataRuleEntry;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.List;

public class AddDataRule implements ICommandHandler {

    @Override
    public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
        String abf4aPath = command.stringParameter("abf4aPath");
        String lfcPath = command.stringParameter("lfcPath");
        String targetADE = command.stringParameter("targetADE");
        String sourceADE = command.stringParameter("sourceADE");

        // Each parameter is checked in turn, and the first absent or empty one ends the command
        // with a NullPointerException naming it. For example, with abf4aPath set but lfcPath
        // empty, the error names lfcPath and targetADE and sourceADE are never inspected.
        if (abf4aPath == null || abf4aPath.length() <= 0) {
            callback.handleException(new NullPointerException("入参abf4aPath为空"));
            return;
        }
        if (lfcPath == null || lfcPath.length() <= 0) {
            callback.handleException(new NullPointerException("入参lfcPath为空"));
            return;
        }
        if (targetADE == null || targetADE.length() <= 0) {
            callback.handleException(new NullPointerException("入参targetADE为空"));
            return;
        }
        if (sourceADE == null || sourceADE.length() <= 0) {
            callback.handleException(new NullPointerException("入参sourceADE为空"));
            return;
        }

        DataRuleEntry dataRuleEntry = new DataRuleEntry();
        dataRuleEntry.setPath(lfcPath);
        // Each entry built here carries exactly one mapping, from targetADE to sourceADE.
        dataRuleEntry.addMapping(targetADE, sourceADE);

        // The document table is read from the current Context, and abf4aPath serves both as the
        // document key and as the face's path.
        DataNameCollection dnc = Context.getCurrent().get(ResourceDocumentTable.class).getDocument(abf4aPath, DataNameCollection.class);
        AgreeBrowserFace abf = new AgreeBrowserFace();
        abf.setDnc(dnc);
        abf.setPath(abf4aPath);
        abf.addDataRuleEntry(dataRuleEntry);

        Domain domain = Context.getCurrent().get(Domain.class);
        List<DomainPanel> domainPanelList = domain.getDomainPanelList();
        DomainPanel domainPanel = null;
        // Only a null list is reported as an error.
        if (domainPanelList == null) {
            callback.handleException(new NullPointerException("domainPanelList为空"));
            return;
        }
        else {
            // The rule always goes to the first panel in the list, which need not be the panel
            // that issued the command.
            domainPanel = domainPanelList.get(0);
            if(domainPanel != null) {
                // When the first entry is null, no checker is installed but success is still
                // returned.
                domainPanel.getTask().set(DataRuleChecker.class, new DataRuleChecker(abf.getDataRule()));
            }
            callback.call(new CommandResult("success"));
        }
    }
}
