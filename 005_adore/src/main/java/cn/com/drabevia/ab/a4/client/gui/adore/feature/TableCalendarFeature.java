/*
 * Builds the table calendar view and three policies that, while active, listen on the view's
 * control for event codes 38, 50 and 39. Each policy turns its event into a domain-panel mission
 * named "OnClick", "OnDoubleClick" or "OnModify" and queues it on the MAJOR queue. The click
 * policy also reports the chosen cell to an outside listener given through setSelectedListener.
 * Each policy adds its listener in activate and removes the same instance, under the same code, in
 * deactivate.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.AbstractPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.TableCalendarView;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Container;

import java.util.List;

/**
 * 表格日历sheet
 */
public class TableCalendarFeature extends AbstractFeature {
    /**
     * Holds the view made by the latest createView call; each call replaces it.
     */
    private TableCalendarView tableCalendarView;

    @Override
	public IView createView(IController controller, Container parentContentPane) {

		tableCalendarView = new TableCalendarView(controller, parentContentPane,0);

		return tableCalendarView;
	}
    
    /**
     * Gets the row and column of each cellData click; it must be set before such an event arrives,
     * since the handler calls it directly.
     */
    TableCalendarView.SelectedListener selectedListener;
    
    public void setSelectedListener(TableCalendarView.SelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }
    
    @Override
	public List createPolicies(final IController controller) {
        // Starts from the base feature's policies, so the three policies here come after them in
        // the list.
        final List list = super.createPolicies(controller);
        list.add(new AbstractPolicy() {

            // Kept in a field so that deactivate removes the very instance that activate added.
            private IEventListener tableCalendarListener = new IEventListener() {

                @Override
                public void handleEvent(Event event) {
                    DomainPanel domainPanel = getHost().getDomainPanel();
                    // The mission is made before the type is checked, so an event whose type is
                    // neither cellData nor timeLine still queues an "OnClick" mission with no
                    // arguments.
                    IMission mission = createDomainPanelMission("OnClick");

                    if (((String)event.getValue("type")).equals("cellData")) {  //当连连击点击某个块上时
                        int col = (Integer) event.getValue("col");
                        int row = (Integer) event.getValue("row");

                        // A missing text becomes the empty string, so the cellData mission always
                        // gets a non-null text argument.
                        String text = "";
                        if ((String)event.getValue("text") != null) {
                            text = (String) event.getValue("text");
                        }
                        
                        // The outside listener takes row first, then column, while the event and
                        // mission keys are col and row.
                        selectedListener.setSelectedCell(row, col);
                        
                        mission.putArg("col", col).putArg("row", row).putArg("type", "cellData").putArg("text", text);
                        
                    }else if( ((String)event.getValue("type")).equals("timeLine") ){    //当连连击点击切换日期条上的日期时,
                        // Unlike the cellData branch, the text is passed on as is and may be null.
                        String text = (String) event.getValue("text");

                        mission.putArg("text", text).putArg("type", "timeLine");
                            
                    }
                    
                    // Both click kinds share this single queue step on the MAJOR queue.
                    domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, mission), QueueType.MAJOR);

                }

            };

            @Override
            public void activate() {
                // The code 38 here must match the code in deactivate, or the listener stays
                // attached.
                getHost().getView().getControl().addListener(38, tableCalendarListener);
            }

            @Override
            public void deactivate() {
                getHost().getView().getControl().removeListener(38, tableCalendarListener);
            }

            @Override
            public String getRole() {
                return "tableCalendarListener";
            }
        });
        
        
        
        list.add(new AbstractPolicy() {

            private IEventListener tableCalendarDoubleClickListener = new IEventListener() {

                @Override
                public void handleEvent(Event event) {

                        int col = (Integer) event.getValue("col");  //点击的行、列
                        int row = (Integer) event.getValue("row");

                        
                        DomainPanel domainPanel = getHost().getDomainPanel();
                        // The double-click mission carries only the cell position, with no text or
                        // type.
                        IMission mission = createDomainPanelMission("OnDoubleClick");
                        mission.putArg("col", col).putArg("row", row);
                        domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, mission), QueueType.MAJOR);

                }

            };

            @Override
            public void activate() {
                getHost().getView().getControl().addListener(50, tableCalendarDoubleClickListener);
            }

            @Override
            public void deactivate() {
                getHost().getView().getControl().removeListener(50, tableCalendarDoubleClickListener);
            }

            @Override
            public String getRole() {
                return "tableCalendarDoubleClickListener";
            }
        });
        
        list.add(new AbstractPolicy() {

            private IEventListener tableCalendarModifyListener = new IEventListener() {

                @Override
                public void handleEvent(Event event) {    

                        // The event's type value is forwarded under the key "message", not "type".
                        String message = (String) event.getValue("type");
          
                        DomainPanel domainPanel = getHost().getDomainPanel();
                        IMission mission = createDomainPanelMission("OnModify");
                        mission.putArg("message", message);
                        domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, mission), QueueType.MAJOR);

                }

            };

            @Override
            public void activate() {
                // Code 39 is the modify event; deactivate removes it with the same code.
                getHost().getView().getControl().addListener(39, tableCalendarModifyListener);
            }

            @Override
            public void deactivate() {
                getHost().getView().getControl().removeListener(39, tableCalendarModifyListener);
            }

            @Override
            public String getRole() {
                return "tableCalendarModifyListener";
            }
        });

        return list;
    }

}
