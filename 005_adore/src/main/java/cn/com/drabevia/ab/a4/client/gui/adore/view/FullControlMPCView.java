/*
 * Hosts a FullControlMPC widget whose pages are created on demand by a panel composite factory.
 * initTarget registers that factory under a generated target id in the host's registry. Each page
 * the factory builds is kept in compositeMap under its tadPath, which switchTo and close then use
 * to show or dispose it. The tab methods pass straight through to the widget.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.AbstractPanelCompositeFactory;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a5.runtime.utils.IDGenerator;
import cn.com.drabevia.adore.layout.FillLayout;
import cn.com.drabevia.adore.widget.Composite;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.FullControlMPC;
import cn.com.drabevia.adore.widget.Widget;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class FullControlMPCView extends AbstractView{

    private FullControlMPC mpc;
    private String target;
    /**
     * Maps each tadPath to its current page, holding at most one page per path; entries leave the
     * map on close or through the listener set on each page.
     */
    private ConcurrentMap<String, Composite> compositeMap = new ConcurrentHashMap<>();

    /**
     * 获取内容面板（提供给子视图放置其控件的容器）
     *
     * @return 控件连接容器
     */
    @Override
    public Container getContentPane() {
        return mpc;
    }


    /**
     * 获取当前视图的控件
     *
     * @return 当前控件
     */
    @Override
    public Widget getControl() {
        return mpc;
    }

    public FullControlMPCView(IController controller, Container parent) {
        mpc = new FullControlMPC(parent, 0);
    }

    @MethodInfo(caption = "获取多交面板的target", returnCaption = "返回值类型为String")
    public String initTarget(){
        if(this.target != null){
            return this.target;
        }
        this.target = IDGenerator.nextLocal();
        AbstractPanelCompositeFactory panelCompositeFactory = new AbstractPanelCompositeFactory() {
            // Starts at DOMAIN; the factory base class can change it through the setter below.
            private SingletonLevel singletonLevel = SingletonLevel.DOMAIN;

            @Override
            public Container getPanelComposite() {
                return mpc;
            }

            @Override
            protected Composite uiCreatePanelComposite(DomainPanel domainPanel){
                String tadPath = domainPanel.getDomain().getTadPath();
                //销毁同路径下遗留的面板
                if(compositeMap.containsKey(tadPath)){
                    compositeMap.get(tadPath).dispose();
                }
                Composite composite = new Composite(mpc, 0);
                compositeMap.put(tadPath, composite);
                // 面板销毁时从映射中移除
                composite.addListener(12, (event) -> {
                    compositeMap.remove(tadPath);
                });
                // These entries let code that reaches the page find the owning controller id and
                // this view.
                composite.setData("panelComposite", FullControlMPCView.this.controller.getId());
                composite.setData("panelCompositeView", FullControlMPCView.this);
                composite.setLayout(new FillLayout());
                return composite;
            }

            @Override
            protected void setSingletonLevel(SingletonLevel singletonLevel){
                this.singletonLevel = singletonLevel;
            }
            @Override
            protected SingletonLevel getSingletonLevel(){
                return this.singletonLevel;
            }
        };
        this.getDomainPanel().getDomain().getHost().getPanelCompositeFactoryRegistry().put(this.target, panelCompositeFactory);

        return this.target;
    }

    @MethodInfo(caption = "根据交易路径切换到指定面板")
    public void switchTo(@ArgsInfo(name = "tadPath", caption = "指定面板的交易路径") String tadPath){
        // Unknown paths are ignored silently.
        Composite targetComposite = this.compositeMap.get(tadPath);
        if(targetComposite == null){
            return;
        }
        this.mpc.switchToPage(targetComposite);
    }

    @MethodInfo(caption = "根据交易路径关闭指定面板")
    public void close(@ArgsInfo(name = "tadPath", caption = "待关闭面板的交易路径") String tadPath){
        // Removing before disposing leaves the entry already gone, so the removal listener has
        // nothing left to remove; an unknown path is ignored.
        Composite targetComposite = this.compositeMap.remove(tadPath);
        if(targetComposite == null){
            return;
        }
        targetComposite.dispose();
    }

    @MethodInfo(caption = "添加单个标签")
    public void addTab(@ArgsInfo(name = "id", caption = "String 新建的标签的id") String id,
                 @ArgsInfo(name = "name", caption = "String 标签的名称")String name,
                 @ArgsInfo(name = "selected", caption = "Boolean 是否选中该标签") Boolean selected,
                 @ArgsInfo(name = "otherData", caption = "Map<String,Object> 标签所需携带的其他信息") Map<String, Object> otherData){
        // Delegated unchanged to the widget; tab ids are independent of the tadPath keys in
        // compositeMap.
        this.mpc.addTab(id, name, selected, otherData);
    }

    @MethodInfo(caption = "删除单个标签")
    public void deleteTab(@ArgsInfo(name = "id", caption = "String 待删除的标签的id")String id){
        this.mpc.deleteTab(id);
    }

    @MethodInfo(caption = "更新单个标签的信息,除id外内容都可为null")
    public void updateTab(@ArgsInfo(name = "id", caption = "String 待更新的标签的id")String id,
                    @ArgsInfo(name = "name", caption = "String 标签的名称")String name,
                    @ArgsInfo(name = "selected", caption = "Boolean 是否选中该标签")Boolean selected,
                    @ArgsInfo(name = "otherData", caption = "Map<String,Object> 标签所需携带的其他信息,第一层attribute会和已有的进行合并") Map<String, Object> otherData){
        this.mpc.updateTab(id, name, selected, otherData);
    }
}
