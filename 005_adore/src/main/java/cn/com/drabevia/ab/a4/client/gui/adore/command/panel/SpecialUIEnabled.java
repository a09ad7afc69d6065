/*
 * Disables every non-container widget on one panel except a listed set of components. The panel is
 * found by matching targetId against the Domain's panel list, or is taken from the current
 * LogicRealmTask when no id is given. The listed component ids are turned into controllers through
 * that panel's id registry, and those controllers form an exemption set. On the display, each
 * remaining controller whose widget is live and not a Container has its "enable" model value set
 * to false. Batch mode wraps these changes, and the container is then flushed and refreshed before
 * success is reported.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.panel;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SpecialUIEnabled implements ICommandHandler {

    private static Log logger = LogFactory.getLog(SpecialUIEnabled.class);

    @SuppressWarnings("unchecked")
    @Override
    public void handleCommand(Command command, final Callback<CommandResult> callback) throws Exception {
        List<String> specialComponents = (List<String>) command.getParameter("specialComponents");
        String targetId = (String) command.getParameter("targetId");
        // A one-element array holds the chosen panel so the anonymous Runnable below can read a
        // value that is assigned conditionally.
        final DomainPanel[] domainPanel = new DomainPanel[1];
        if (targetId != null) {
            Domain domain = LogicRealmTask.getCurrent().get(Domain.class);
            List<DomainPanel> domainPanelList = domain.getDomainPanelList();
            logger.info("tergetId:" + targetId);
            for (DomainPanel d : domainPanelList) {
                logger.info("panelTargetId:" + d.getTargetId());
                // The first panel whose target id equals targetId wins, and the loop stops there.
                if (d.getTargetId().equals(targetId)) {
                    domainPanel[0] = d;
                    break;
                }
            }
        } else {
            domainPanel[0] = LogicRealmTask.getCurrent().get(DomainPanel.class);
        }
        // If no panel matches, or the task holds none, the callback gets an exception and no
        // widget is touched.
        if (domainPanel[0] == null) {
            callback.handleException(new NullPointerException("找不到对应画面"));
            return;
        }
        final Set<IController> protectedSet = new HashSet<IController>();
        final Map<String, IController> idControllerRegistry = domainPanel[0].getIdControllerRegistry();
        // specialComponents must be non-null here. An id missing from the registry adds null to
        // the set, and null equals no controller, so that id protects nothing.
        for (String id : specialComponents) {
            protectedSet.add(idControllerRegistry.get(id));
        }
        AdoreDisplay.getCurrent().syncExec(new Runnable() {
            @Override
            public void run() {
                Iterator<IController> iterator = idControllerRegistry.values().iterator();
                Container panelComposite = domainPanel[0].getPanelComposite();
                // Batch mode is switched on before any model change, and flush then refresh run
                // once after the loop rather than once per widget.
                panelComposite.setBatch(true);
                while (iterator.hasNext()) {
                    IController controller = iterator.next();
                    if (protectedSet.contains(controller)) {
                        // 在白名单内
                        continue;
                    }
                    Widget control = controller.getView().getControl();
                    // Missing, disposed and Container widgets are skipped. The disabling goes
                    // through the model's "enable" value, not through the widget itself.
                    if (control != null && !control.isDisposed() && !(control instanceof Container)) {
                        boolean modelEnabled = false;
                        UIModel model = controller.getModel();
                        model.setValue("enable", modelEnabled);
                    }
                }
                panelComposite.flush();
                panelComposite.refresh();
            }
        });
        callback.call(new CommandResult("success"));
    }
}
