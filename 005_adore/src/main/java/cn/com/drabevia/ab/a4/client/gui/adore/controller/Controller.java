/*
 * Connects a UIModel to its view and its actions. After activate it listens for model property
 * changes and turns each one into a refresh on the display thread. It builds data bindings through
 * a ComponentBinding, and it keeps this component's trade action registry inside the model under
 * the key "tradeActionRegistry". Adapter lookups try the installed policies first, then the
 * feature, then the superclass. Layout constraints from the model are turned into Properties, and
 * the parent's layout descriptor then converts them into LayoutData for the control.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.controller;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.action.IPanelAction;
import cn.com.drabevia.ab.a4.client.gui.adore.action.TradeActionRegistry;
import cn.com.drabevia.ab.a4.client.gui.adore.adapter.layout.ILayoutDescriptor;
import cn.com.drabevia.ab.a4.client.gui.adore.bind.ComponentBinding;
import cn.com.drabevia.ab.a4.client.gui.adore.feature.IFeature;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.IPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.RefreshDelegator;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a4.pub.runtime.realm.BindingRealm;
import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.layout.LayoutData;
import cn.com.drabevia.adore.widget.tabfolder.TabItem;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.databinding.observable.Realm;

public class Controller extends AbstractController implements PropertyChangeListener {

    /**
     * Created in bindValues only when the model has a non-empty local ADE name; unbindValues
     * disposes it only if it was created.
     */
    private ComponentBinding componentBinding;

    public Controller(UIModel model) {
        // The model must be set first, because registerActionByTrade reads the domain panel and
        // the component id through getModel().
        setModel(model);
        registerActionByTrade();
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // 选中页变化时记录上一次的选中页；UiModifyFlag为true时表示由程序内部修改模型，不刷新界面
        if ("selIndex".equals(evt.getPropertyName())) {
            // While the flag is true, the check below makes this listener return early, so writing
            // lastSelIndex does not cause its own refresh. The finally block clears the flag even
            // if setValue throws, and the selIndex event itself then goes on to refresh the view.
            getModel().setUiModifyFlag(true);
            try {
                getModel().setValue("lastSelIndex", evt.getOldValue());
            } finally {
                getModel().setUiModifyFlag(false);
            }
        }
        final String key = evt.getPropertyName();
        if (getModel().isUiModifyFlag()) {
            return;
        }

        // 不处理#storeData#的变更
        if ("#storeData#".equals(key)) {
            return;
        }
        // These four keys change structure, layout, effects or enablement, so they run with
        // syncExec and are applied before this call returns. Every other key goes to the view as
        // an asynchronous refresh.
        if ("children".equals(key) || "constraints".equals(key) || "style".equals(key) || "enable".equals(key)) {
            AdoreDisplay.getCurrent().syncExec(new Runnable() {
                public void run() {
                    if ("children".equals(key)) {
                        refreshChildren();
                    } else if ("constraints".equals(key)) {
                        refreshLayoutData();
                    } else if ("style".equals(key)) {
                        RefreshDelegator.refreshEffect(Controller.this, getView(), getModel(), key);
                    } else if ("enable".equals(key)) {
                        RefreshDelegator.refreshEnable(getView().getControl(), getModel(), key);
                    }
                }
            });
        } else {
            AdoreDisplay.getCurrent().asyncExec(new Runnable() {
                public void run() {
                    getView().refresh(key);
                }
            });
        }
    }

    private static final Log logger = LogFactory.getLog(Controller.class);

    /**
     * 此处进行直接的数据绑定而不是通过监听的方式
     * 
     */
    protected void bindValues() {
        String localADEName = getModel().getLocalADEName();
        if (localADEName != null && localADEName.length() > 0) {

            // The binding realm and the data model both come from the domain panel's context; the
            // realm is also handed to the ComponentBinding.
            final Context pc = getDomainPanel().getContext();
            final BindingRealm br = pc.get(BindingRealm.class);
            final DataModel dm = pc.get(DataModel.class);
            componentBinding = new ComponentBinding(br, this);
            // runWithDefault makes br the default Realm only while createBindings runs, so
            // observables created there belong to that realm.
            Realm.runWithDefault(br, new Runnable() {

                public void run() {
                    getFeature().createBindings(Controller.this, componentBinding, getModel(), dm);

                }

            });
        }
    }

    public void registerAction(String key, IPanelAction action) {
        // 以key注册action，优先使用模型中已有的trade注册action表
        TradeActionRegistry tar = getTradeActionRegistry();
        // With no action to add and no registry yet, nothing is created or stored.
        if (action == null && tar == null) {
            // (表单化)このコントローラーに対応するactionはない
            return;
        }
        if (tar == null) {
            // 尚未生成TAR时，按feature名从宿主取得TAR，注册之后存入模型
            Object model = getModel();
            String id = "";
            if (model instanceof UIModel) {
                id = ((UIModel) model).getFeatureName();
            }
            // The id falls back to "" when the model is not a UIModel. The registry fetched from
            // the host is written back into the model below, so later calls reuse it.
            tar = getModel().getDomainPanel().getHost().getComponenTradeActionRegistry(id);
        }
        tar.registerAction(key, action);
        setTradeActionRegistry(tar);
    }

    private void setTradeActionRegistry(TradeActionRegistry tar) {
        UIModel model = getModel();
        // The registry is kept in the model rather than in a field, so any code that reads the
        // model sees the same registry.
        model.setValue("tradeActionRegistry", tar);
    }

    private TradeActionRegistry getTradeActionRegistry() {
        UIModel model = getModel();
        return (TradeActionRegistry) model.getValue("tradeActionRegistry");
    }

    protected void refreshView() {
        refreshLayoutData();
        RefreshDelegator.refreshEffect(this, getView(), getModel(), null);
        // The null key asks the view for a full refresh rather than one property. Effects are
        // registered only after layout data, effects and view have all been refreshed.
        getView().refresh(null);

        // 之后才是该容器中效果的维护
        getView().registerEffects();
    }

    public String getId() {
        return getModel().getId();
    }

    public List getActions(List keyStrokes) {
        // With no registry stored in the model, the host supplies default actions for these
        // keystrokes, looked up by the feature name.
        if (getTradeActionRegistry() == null) {
            Object model = getModel();
            String id = "";
            if (model instanceof UIModel) {
                id = ((UIModel) model).getFeatureName();
            }
            return getDomainPanel().getHost().getComponentDefaultActions(keyStrokes, id);
        }
        return getTradeActionRegistry().getActions(keyStrokes);
    }

    /**
     * 依次从已安装的policy、Feature和父类中取得适配器
     * 
     * @param type
     * @return
     */
    public Object getAdapter(Class type) {
        Object adapter;
        // The first non-null adapter wins: policies in iterator order (null entries are skipped),
        // then the feature's static adapter, then the superclass.
        for (Iterator it = getPolicyIterator(); it.hasNext();) {
            IPolicy p = (IPolicy) it.next();
            if (p == null) {
                continue;
            }
            adapter = p.getAdapter(type);
            if (adapter != null) {
                return adapter;
            }
        }

        Object staticAdapter = getFeature().getAdapter(type);
        if (staticAdapter != null) {
            return staticAdapter;
        }
        return super.getAdapter(type);
    }

    protected void createPolicies() {
        // Every policy the feature creates for this controller is installed, in list order.
        List fps = getFeature().createPolicies(this);
        for (Iterator it = fps.iterator(); it.hasNext();) {
            IPolicy policy = (IPolicy) it.next();
            installPolicy(policy);
        }
    }

    protected IFeature getFeature() {
        return getModel().getFeature();
    }

    /**
     * Read the child beans from the model and return them. Will be called by
     * methods derived from super.
     * 
     * @return used by superclass to update children
     */
    protected List getModelChildren() {
        UIModel model = getModel();
        return model.getChildren();
    }

    protected void refreshViewWithChildren() {
        getView().refreshViewWithChildren(null);
    }

    protected void refreshLayoutData() {
        Object constraintsObject = null;

        UIModel model = getModel();
        LayoutData layoutData = null;
        // A plain String constraint is wrapped as Properties under "hint" and written back to the
        // model. For example "fill" becomes {hint=fill}, so the next call takes the Map branch
        // directly.
        constraintsObject = model.getValue("constraints");
        if (constraintsObject instanceof String) {
            String constraints = (String) constraintsObject;
            Properties constraintsProperties = new Properties();
            constraintsProperties.setProperty("hint", constraints);
            constraintsObject = constraintsProperties;
            model.setValue("constraints", constraintsProperties);
        }
        if (constraintsObject instanceof Map) {
            Properties constraintsProperties = new Properties();
            // The Map is copied into fresh Properties before it goes to the descriptor. If the
            // parent has no ILayoutDescriptor adapter, constraintsObject stays a Map and no layout
            // data is applied below.
            constraintsProperties.putAll((Map) constraintsObject);
            ILayoutDescriptor adapter = (ILayoutDescriptor) getParent().getAdapter(ILayoutDescriptor.class);
            if (adapter != null) {
                layoutData = adapter.getLayoutData(constraintsProperties, this);
                constraintsObject = layoutData;
                // The Properties used to build the LayoutData are kept under "constraintsBak".
                model.setValue("constraintsBak", constraintsProperties);
            }
        }
        // 如果父容器是标签页，将当前控件设为该标签页的控件
        IView parentView = getParent().getView();
        if (parentView != null && parentView.getControl() != null && (Object) parentView.getControl() instanceof TabItem) {
            TabItem tabItem = (TabItem) (Object) parentView.getControl();
            // When the parent's control is a TabItem, this controller's control becomes the tab's
            // content on every layout refresh.
            tabItem.setControl(getView().getControl());
        }
        if (!getView().getControl().isDisposed()) {
            if (constraintsObject != null) {
                // Only a LayoutData is applied. That can be one built above, or a constraints
                // value already stored in the model as LayoutData. A disposed control is left
                // untouched.
                if (constraintsObject instanceof LayoutData) {
                    getView().getControl().setLayoutData((LayoutData) constraintsObject);
                }
            }
        }
    }

    public void activate() {
        super.activate();
        // The listener is added only after super.activate(), so propertyChange sees no model
        // changes before activation.
        getModel().addPropertyChangeListener(this);
    }

    protected void unbindValues() {
        if (componentBinding != null) {
            componentBinding.dispose();
        }
    }

    private void registerActionByTrade() {
        Domain domain = getModel().getDomainPanel().getDomain();
        Map<String, Map<String, IPanelAction>> tca = domain.getTradeComponentActionMap();
        String id = this.getId();
        // The domain's map is keyed by component id; each action listed for this id is registered
        // under its own key.
        Map<String, IPanelAction> componentActionMap = tca.get(id);
        if (componentActionMap != null) {
            for (Map.Entry<String, IPanelAction> entry : componentActionMap.entrySet()) {
                registerAction(entry.getKey(), entry.getValue());
            }
        }
    }
}
