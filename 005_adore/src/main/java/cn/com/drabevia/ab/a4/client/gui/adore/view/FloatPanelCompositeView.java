/*
 * Builds a FloatPanelComposite from the controller's model in one constructor pass. It resolves
 * bindId to another controller's widget id for click binding and rewrites the layout constraints
 * when the parent uses a rowgrid layout. It then applies the optional panel and arrow offsets, the
 * close button, row CSS and the description. After construction the view adds no model refresh
 * beyond the base class, and show and hide only toggle visibility.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.FloatPanelComposite;
import cn.com.drabevia.adore.widget.Widget;

import java.util.HashMap;
import java.util.Map;

public class FloatPanelCompositeView extends AbstractView {
    private FloatPanelComposite floatPanelComposite;

    public FloatPanelCompositeView(IController controller, Container parent, int style) {
        floatPanelComposite = new FloatPanelComposite(parent, style);
        UIModel model = controller.getModel();
        String bid = (String) model.getValue("bindId");
        Boolean isUp = (Boolean) model.getValue("isUp");
        Boolean fromLeft = (Boolean) model.getValue("fromLeft");
        // A missing isUp defaults to false, while fromLeft is passed on only when present.
        boolean is_up = false;
        if (isUp != null) {
            is_up = isUp;
        }
        String wid = new String();
        // wid stays blank unless bindId names a controller found through the domain panel, and the
        // blank check further down then skips bindClick.
        if (bid != null) {
            IController c = controller.getDomainPanel().findControllerById(bid);
            if (c != null) {
                wid = c.getView().getControl().getId();
            }
        }
        UIModel parentModel = controller.getParent().getModel();
        Map<String, Object> layoutMap = (Map<String,Object>)parentModel.getValue("layout");

        //如果父布局是"rowgrid",则将布局约束覆盖为"row:0;offset:0,0,0;size:12,12,12;"
        if(layoutMap != null && "rowgrid".equals(layoutMap.get("layout"))){
            Map<String,Object> constraints = (Map)model.getValue("constraints");
            if(constraints == null){
                constraints = new HashMap<>();
                model.setValue("constraints",constraints);
            }
            // xy_size is read before the fixed values are written. The map is the model's own, and
            // a new one is stored in the model when absent, so the override persists in the model.
            String size = (String) constraints.get("xy_size");
            if(size != null){
                floatPanelComposite.setSize(size.split(","));
            }
            constraints.put("row","0");
            constraints.put("offset","0,0,0");
            constraints.put("size","12,12,12");
        }

        if (wid != null && wid.trim().length() != 0) {
            Map item = new HashMap();
            item.put("wid", wid);
            item.put("isUp", is_up);
            if (fromLeft != null) {
                item.put("fromLeft", fromLeft);
            }
            floatPanelComposite.bindClick(item);
        }
        if (model.getValue("panelOffset") != null) {
            // Offsets are "x,y" strings, e.g. "12.5,-4" gives setPanelOffset(12.5, -4.0); fewer
            // than two parts or a non-number throws and aborts construction.
            String[] panelOffset = ((String) model.getValue("panelOffset")).split(",");
            floatPanelComposite.setPanelOffset(Double.parseDouble(panelOffset[0]), Double.parseDouble(panelOffset[1]));
        }
        if (model.getValue("arrowOffset") != null) {
            String[] arrowOffset = ((String) model.getValue("arrowOffset")).split(",");
            floatPanelComposite.setArrowOffset(Double.parseDouble(arrowOffset[0]), Double.parseDouble(arrowOffset[1]));
        }
        Boolean hasCloseBtn = (Boolean) model.getValue("hasCloseBtn");
        if (hasCloseBtn != null && hasCloseBtn) {
            floatPanelComposite.addCloseBtn();
        }
        //设置行内样式
        RefreshDelegator.refreshRowCss(floatPanelComposite,controller.getModel(),"rowCSS");

        // 设置描述
        floatPanelComposite.setDescription(controller.getId());

    }

    @Override
    public Container getContentPane() {
        return floatPanelComposite;
    }

    @Override
    public Widget getControl() {
        return floatPanelComposite;
    }

    @Override
    public void refresh(String key) {
        super.refresh(key);

    }

    @MethodInfo(caption = "显示浮动面板",returnCaption = "返回值为void")
    public void show() {
        this.floatPanelComposite.setVisible(true);
    }

    @MethodInfo(caption = "隐藏浮动面板",returnCaption = "返回值为void")
    public void hide() {
        this.floatPanelComposite.setVisible(false);
    }
}
