/*
 * Base for a tree of UI controllers, each tying a UIModel to an IView and a set of policies keyed
 * by role. addNotify registers the controller with its DomainPanel, creates policies, binds
 * values, recurses into children and refreshes; removeNotify undoes this children first. activate
 * and deactivate switch the active bit and the policies, and notify listeners in mirrored order.
 * refreshChildren keeps child controllers in step with the model's children, and
 * createDomainPanelMission turns the model's event values into missions for the panel. Subclasses
 * supply the id, model children, value binding, policies and view refreshes.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.controller;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.adapter.view.IChildViewCreater;
import cn.com.drabevia.ab.a4.client.gui.adore.entry.EndValue;
import cn.com.drabevia.ab.a4.client.gui.adore.entry.FlowEndValue;
import cn.com.drabevia.ab.a4.client.gui.adore.entry.FlowValue;
import cn.com.drabevia.ab.a4.client.gui.adore.feature.IFeature;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.IPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.task.DummyMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.EndMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.FlowEndMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.FlowMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MultiMission;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.pub.trade.protocol.IUIComponentKeys;
import cn.com.drabevia.adore.widget.Container;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.Assert;

public abstract class AbstractController implements IController, IUIComponentKeys {
    
    /**
     * Bit in flags; isActive tests it.
     */
    protected static final int FLAG_ACTIVE = 1;
    
    private static final Log logger = LogFactory.getLog(AbstractController.class);
    
    protected static final int MAX_FLAG = 1;
    
    /**
     * Created on the first addChild; until then getChildren returns the shared empty list.
     */
    private List children;
    
    private int flags = 0;
    
    private EventListenerList listeners = new EventListenerList();
    
    private UIModel model;
    
    private IController parent;
    
    /**
     * Insertion order decides the order in which policies are activated and deactivated; a role
     * may map to null.
     */
    private Map<String, IPolicy> policies = new LinkedHashMap<String, IPolicy>(4);
    
    private IView view;
    
    public void activate() {
        // Activating twice does nothing; policies come first, then children, and listeners hear
        // last.
        if (isActive()) { return; }
        setFlag(FLAG_ACTIVE, true);
        activatePolicies();
        List c = getChildren();
        for (int i = 0; i < c.size(); i++) {
            ((IController) c.get(i)).activate();
        }
        fireActivated();
    }
    
    protected void activatePolicies() {
        Iterator it = policies.values().iterator();
        while (it.hasNext()) {
            IPolicy policy = (IPolicy) it.next();
            if (policy != null) {
                policy.activate();
            }
        }
    }
    
    /**
     * Order matters: the parent must be set before the view is made and before addNotify, since
     * register and getDomainPanel reach the root through the parent, and refresh needs the view.
     */
    public void addChild(IController child) {
        Assert.isNotNull(child);
        if (logger.isDebugEnabled()) {
            logger.debug("'" + getId() + "'开始添加'" + child.getId() + "'");
        }
        
        if (children == null) {
            children = new ArrayList(2);
        }
        children.add(child);
        child.setParent(this);
        
        addChildView(child);
        child.addNotify();
        
        // A child added to an active parent becomes active at once.
        if (isActive()) {
            child.activate();
        }
        
        fireChildAdded(child);
        
        if (logger.isDebugEnabled()) {
            logger.debug("'" + getId() + "'添加'" + child.getId() + "'完毕");
        }
    }
    
    /**
     * An IChildViewCreater adapter wins if present; this class's getAdapter returns null, so by
     * default the view comes from the child model's feature, built in this controller's content
     * pane.
     */
    protected void addChildView(IController child) {
        IChildViewCreater creater = (IChildViewCreater) getAdapter(IChildViewCreater.class);
        if (creater != null) {
            IView childView = creater.createChildView(getContentPane(), child);
            child.setView(childView);
        } else {
            IFeature childFeature =  child.getModel().getFeature();
            child.setView(childFeature.createView(child, getContentPane()));
        }
    }
    
    public void addControllerListener(IControllerListener controllerListener) {
        listeners.addListener(IControllerListener.class, controllerListener);
    }
    
    /**
     * register comes first so the DomainPanel knows the controller before policies and bindings
     * are set up; refresh runs after all children are notified.
     */
    public void addNotify() {
        register();
        
        createPolicies();
        
        bindValues();
        
        List children = getChildren();
        for (int i = 0; i < children.size(); i++) {
            ((IController) children.get(i)).addNotify();
        }
        
        refresh();
    }
    
    protected abstract void bindValues();
    
    protected IController createChild(UIModel model) {
        return new Controller(model);
    }
    
    /**
     * Looks up the event and its "_before" and "_after" variants, e.g. "OnClick_before",
     * "OnClick", "OnClick_after". If neither variant is configured the main mission is returned
     * alone, even if it is a DummyMission; otherwise they are wrapped in a MultiMission with null
     * for missing variants.
     */
    public IMission createDomainPanelMission(String eventName) {
        
        IMission beforeMission = createDomainPanelMission0(eventName + "_before");
        IMission mission = createDomainPanelMission0(eventName);
        IMission afterMission = createDomainPanelMission0(eventName +  "_after");
        
        String eventLog = "";
        if(!(beforeMission instanceof DummyMission)) {
            eventLog = beforeMission.getCaption() + "|";
        }
        if(!(mission instanceof DummyMission)) {
            eventLog += mission.getCaption() + "|";
        }
        if(!(afterMission instanceof DummyMission)) {
            eventLog += afterMission.getCaption() + "|";
        }
        // Logs only configured missions, joined by "|" with the trailing "|" removed; nothing is
        // logged when all three are dummies.
        if(!"".equals(eventLog)) {
            logger.info("[事件触发] 执行" + model.getDomainPanel().getUIPath() + "->" + eventLog.substring(0, eventLog.length() - 1));
        }
        
        if(beforeMission instanceof DummyMission && afterMission instanceof DummyMission) {
            return mission;
        } else {
            return new MultiMission(mission, beforeMission instanceof DummyMission ? null : beforeMission, afterMission instanceof DummyMission ? null : afterMission);
        }
        
    }
    
    /**
     * The model value under the event name chooses the mission type; any other value, or none,
     * gives a DummyMission. The id-prefixed name, e.g. "btn_OnClick", is used only in the caption.
     */
    private IMission createDomainPanelMission0(String eventName) {
        
        String fullEventName = eventName;
        if(getId() != null && getId().length() > 0) {
            fullEventName = getId() + "_" + eventName;
        }
        IMission mission;
        Object eventTarget = getModel().getValue(eventName);
        if(eventTarget instanceof FlowValue) {
            FlowValue fv = (FlowValue) eventTarget;
            mission = new FlowMission(getDomainPanel(), fv.getPath(), fv.getMapping());
            mission.setInArgExprMap(fv.getInArg());
            if(mission instanceof FlowMission) {
                ((FlowMission) mission).setOutArgExprMap(fv.getOutArg());
            }
            // Flow missions for "OnInit" need no focus on this controller; the suffixed names such
            // as "OnInit_before" still do.
            if(!"OnInit".equals(eventName)) {
                mission.setRequisiteFocusId(getId());
            }
        } else if(eventTarget instanceof EndValue) {
            mission = new EndMission(getDomainPanel(), ((EndValue) eventTarget).getEnd(), ((EndValue) eventTarget).getType());
            mission.setRequisiteFocusId(getId());
        } else if(eventTarget instanceof FlowEndValue) {
            FlowEndValue fv = (FlowEndValue) eventTarget;
            mission = new FlowEndMission(getDomainPanel(), fv.getPath(), fv.getFlowEnd(), fv.getType(), fv.getMapping());
            mission.setInArgExprMap(fv.getInArg());
            if(mission instanceof FlowEndMission) {
                ((FlowEndMission) mission).setOutArgExprMap(fv.getOutArg());
            }
            mission.setRequisiteFocusId(getId());
        } else {
            mission = new DummyMission(getDomainPanel());
        }
        // For a focus-greedy component the focus requirement is dropped and the controller id is
        // recorded as the greedy one instead.
        if(getDomainPanel().isFocusGreedyComponent(getId())) {
            mission.setRequisiteFocusId(null);
            mission.setGreedyControllerId(getId());
        }
        mission.setCaption(eventTarget == null ? fullEventName + "->Dummy" : fullEventName + "->" + eventTarget);
        return mission;
    }
    
    protected abstract void createPolicies();
    
    /**
     * Mirrors activate in reverse: children first, then policies, then the flag, then listeners.
     * There is no guard against a controller that is already inactive.
     */
    public void deactivate() {
        List c = getChildren();
        for (int i = 0; i < c.size(); i++) {
            ((IController) c.get(i)).deactivate();
        }
        
        deactivatePolicies();
        setFlag(FLAG_ACTIVE, false);
        fireDeactivated();
    }
    
    protected void deactivatePolicies() {
        Iterator it = policies.values().iterator();
        while (it.hasNext()) {
            IPolicy policy = (IPolicy) it.next();
            if (policy != null) {
                policy.deactivate();
            }
        }
    }
    
    protected void fireActivated() {
        Iterator listeners = getEventListeners(IControllerListener.class);
        while (listeners.hasNext())
            ((IControllerListener) listeners.next()).controllerActivated(this);
    }
    
    protected void fireChildAdded(IController child) {
        Iterator listeners = getEventListeners(IControllerListener.class);
        while (listeners.hasNext())
            ((IControllerListener) listeners.next()).childAdded(child);
    }
    
    protected void fireDeactivated() {
        Iterator listeners = getEventListeners(IControllerListener.class);
        while (listeners.hasNext())
            ((IControllerListener) listeners.next()).controllerDeactivated(this);
    }
    
    protected void fireRemovingChild(IController child) {
        Iterator listeners = getEventListeners(IControllerListener.class);
        while (listeners.hasNext())
            ((IControllerListener) listeners.next()).removingChild(child);
    }
    
    public Object getAdapter(Class adapter) {
        return null;
    }
    
    public List getChildren() {
        return children == null ? Collections.EMPTY_LIST : children;
    }
    
    protected Container getContentPane() {
        return getView().getContentPane();
    }
    
    public DomainPanel getDomainPanel() {
        return getRoot().getDomainPanel();
    }
    
    protected final Iterator getEventListeners(Class type) {
        return listeners.getListeners(type);
    }
    
    /**
     * True if any bit of the given mask is set in flags.
     */
    protected boolean getFlag(int flag) {
        return (flags & flag) != 0;
    }
    
    public abstract String getId();
    
    public UIModel getModel() {
        return model;
    }
    
    protected abstract List getModelChildren();
    
    public IController getParent() {
        return parent;
    }
    
    protected Iterator getPolicyIterator() {
        return policies.values().iterator();
    }
    
    /**
     * Resolved by delegating up the parent chain, so it needs setParent to have run first.
     */
    public IRootController getRoot() {
        return getParent().getRoot();
    }
    
    public IView getView() {
        return view;
    }
    
    protected void installPolicy(IPolicy policy) {
        if (policy == null) { return; }
        installPolicy(policy.getRole(), policy);
    }
    
    /**
     * Replacing a role deactivates the old policy only if this controller is active; remove then
     * put moves the role to the end of the order. The new policy gets this host and is activated
     * at once when active.
     */
    protected void installPolicy(String role, IPolicy policy) {
        IPolicy old = policies.remove(role);
        if (old != null && isActive()) {
            old.deactivate();
        }
        policies.put(role, policy);
        
        if (policy != null) {
            policy.setHost(this);
            if (this.isActive()) {
                policy.activate();
            }
        }
    }
    
    public boolean isActive() {
        return getFlag(FLAG_ACTIVE);
    }
    
    public void refresh() {
        if (logger.isDebugEnabled()) {
            logger.debug("开始刷新:" + this.getId());
        }
        refreshView();
        
        refreshChildren();
        refreshViewWithChildren();
        if (logger.isDebugEnabled()) {
            logger.debug("刷新结束:" + this.getId());
        }
    }
    
    /**
     * Keeps the longest prefix whose controllers already hold the same model objects, then
     * rebuilds the rest; e.g. children for [m1, m2, m3] and model [m1, m4] keeps m1, removes m2
     * and m3, and adds a controller for m4.
     */
    protected void refreshChildren() {
        List children = getChildren();
        List modelChildren = getModelChildren();
        
        int i;
        for (i = 0; i < modelChildren.size(); i++) {
            UIModel model = (UIModel) modelChildren.get(i);
            if (i < children.size() && ((IController) children.get(i)).getModel() == model) {
                continue;
            }
            break;
        }
        // Each removeChild takes the child out of the list, so the list shrinks until its size
        // equals i.
        while (i < children.size()) {
            removeChild((IController) children.get(i));
        }
        
        for (; i < modelChildren.size(); i++) {
            addChild(createChild((UIModel) modelChildren.get(i)));
        }
    }
    
    protected abstract void refreshView();
    
    protected abstract void refreshViewWithChildren();
    
    protected void register() {
        getDomainPanel().registerController(this);
    }
    
    /**
     * A child not in the list is ignored. Listeners hear of the removal before teardown, and the
     * parent link is cleared only after removeNotify, so unregister can still reach the
     * DomainPanel.
     */
    protected void removeChild(IController child) {
        Assert.isNotNull(child);
        
        int index = getChildren().indexOf(child);
        if (index < 0) { return; }
        
        fireRemovingChild(child);
        if (isActive()) {
            child.deactivate();
        }
        child.removeNotify();
        
        removeChildVisual(child);
        
        child.setParent(null);
        getChildren().remove(child);
    }
    
    protected void removeChildVisual(IController controller) {
        controller.getView().dispose();
    }
    
    public void removeControllerListener(IControllerListener controllerListener) {
        listeners.removeListener(IControllerListener.class, controllerListener);
    }
    
    /**
     * Children are torn down first, then this controller's bindings, and unregister comes last.
     */
    public void removeNotify() {
        List children = getChildren();
        for (int i = 0; i < children.size(); i++) {
            ((IController) children.get(i)).removeNotify();
        }
        
        unbindValues();
        
        unregister();
    }
    
    /**
     * Sets or clears the mask, e.g. flags 0 with FLAG_ACTIVE set gives 1, and cleared again gives
     * 0.
     */
    protected void setFlag(int flag, boolean b) {
        if (b) {
            flags |= flag;
        } else {
            flags &= ~flag;
        }
    }
    
    public void setModel(UIModel model) {
        this.model = model;
    }
    
    public void setParent(IController parent) {
        if (this.parent == parent) { return; }
        
        this.parent = parent;
    }
    
    /**
     * The view must not be null, since it is told its controller at once.
     */
    public void setView(IView view) {
        this.view = view;
        view.configController(this);
    }
    
    protected abstract void unbindValues();
    
    protected void unregister() {
        getDomainPanel().unregisterController(this);
    }
}
