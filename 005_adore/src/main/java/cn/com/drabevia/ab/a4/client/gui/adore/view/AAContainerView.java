package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.InternationizeUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.pub.resource.ResourceManager;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.cdns.AutoAlign.AutoAlignContainer;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AAContainerView extends AbstractView {

    /**
     * Only String values stored under exactly this map key are rewritten to absolute paths.
     */
    private static final String FIELD_FOR_PATH_TRANSFORM = "iconPath";
    private Log logger = LogFactory.getLog(AAContainerView.class);

    private AutoAlignContainer aaContainer;

    public AAContainerView(IController controller, Container parent, int style) {

        aaContainer = new AutoAlignContainer(parent, style);
        // The model value is cast without a check, and only its "height" entry is read. For
        // example, {"height":"120"} becomes the css height "120px". When the model has no
        // constraints, no css is set.
        Map<String, String> constraints = (Map<String, String>) controller.getModel().getValue("constraints");
        if (constraints != null) {
            String height = constraints.get("height");
            Map<String, String> css = new HashMap();
            css.put("height", height + "px");
            aaContainer.setCss(css);
        }
        aaContainer.setDescription(controller.getId());
    }

    @Override
    public Container getContentPane() {
        // This view exposes no content pane; the only widget it hands out is the container
        // returned by getControl.
        return null;
    }

    @Override
    public Widget getControl() {
        return aaContainer;
    }

    @MethodInfo(caption = "初始化AutoAlignContainer")
    public void init(@ArgsInfo(name = "templateText", caption = "可用的模板文本") String templateText, @ArgsInfo(name = "title", caption = "容器的标题名称,如果值为'',title会被隐藏") String title,
            @ArgsInfo(name = "row", caption = "容器行的数量,部分模板该值不生效") int row, @ArgsInfo(name = "column", caption = "容器列的数量,部分模板该值不生效") int column) {
        aaContainer.init(templateText, title, row, column);
    }

    @MethodInfo(caption = "配置容器标题上的按钮")
    public void configControlButton(@ArgsInfo(name = "config", caption = "Map,支持的键值:enable:boolean,text:string,iconPath:string") Map config) {
        // The rewrite changes the caller's map in place before the container sees it.
        transformAllIconPathIntoAbsolute(config);
        aaContainer.configControlButton(config);
    }

    @MethodInfo(caption = "设置所有子模板将继承的属性集")
    public void setSharedInputData(@ArgsInfo(name = "map", caption = "Map,当map中含有id时不会生效,所有的子模板都会继承该属性集,想要修改只能在inputData中进行覆盖") Map map) {
        transformAllIconPathIntoAbsolute(map);
        aaContainer.setSharedInputData(map);
    }

    @MethodInfo(caption = "向容器中输入数据")
    public void inputData(@ArgsInfo(name = "list", caption = "所使用的数据,每个模板有不同的数据结构") List<Object> list) {
        transformAllIconPathIntoAbsolute(list);
        aaContainer.inputData(list);
    }

    @MethodInfo(caption = "根据索引更新容器中已存在条目的属性")
    public void updateData(@ArgsInfo(name = "indexes", caption = "索引List,[subModuleId,?id,?id...]") List<String> indexes,
            @ArgsInfo(name = "map", caption = "对应的属性集,在同级索引下是会覆盖对应的key值") Map map) {
        transformAllIconPathIntoAbsolute(map);
        aaContainer.updateData(indexes, map);
    }

    @MethodInfo(caption = "根据id删除多个subModule")
    public void removeData(@ArgsInfo(name = "idList", caption = "待删除的IdList") List<String> idList) {
        // Removal and clean pass only ids or nothing, so no icon paths need rewriting.
        aaContainer.removeData(idList);
    }

    @MethodInfo(caption = "清除容器中所有已输入的数据,并不会清除init数据或直接生成UI")
    public void clean() {
        aaContainer.clean();
    }

    @MethodInfo(caption = "数据输入完成时调用该方法进行UI生成,其余方法都不会直接进行UI渲染")
    public void draw() {
        aaContainer.draw();
    }


    /**
     * 递归地将所有 iconPath 的值替换为绝对路径
     */
    private void transformAllIconPathIntoAbsolute(Object object) {
        // Only String values under the key "iconPath" are replaced. Any other value is recursed
        // into, and non-Map, non-List objects are ignored. For example,
        // {"items":[{"iconPath":"img/a.png"}]} has its inner value replaced. Calling put on a key
        // that already exists leaves the key set unchanged, so the loop over keySet continues.
        if (object instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) object;
            for (String key : map.keySet()) {
                Object value = map.get(key);
                if (value instanceof String) {
                    if (key.equals(FIELD_FOR_PATH_TRANSFORM)) {
                        map.put(key, getIconAbsolutePath((String) value));
                    }
                } else {
                    transformAllIconPathIntoAbsolute(value);
                }
            }
        } else if (object instanceof List) {
            List<Object> list = (List<Object>) object;
            for (Object o : list) {
                transformAllIconPathIntoAbsolute(o);
            }
        }
    }

    private String getIconAbsolutePath(String originPath) {
        String prefex = "file://";
        String path = originPath;
        if (path.startsWith(prefex)) {
            path = path.replace(prefex, "");
        }
        try {
            path = InternationizeUtils.getTranslateResourcePath(path);
            URL url = ResourceManager.getDefault().getResourceURL(path);
            File f = new File(url.toURI());
            return prefex + f.getAbsolutePath();
        } catch (Throwable e) {
            File f = new File(path);
            if (f.isFile()) {
                return prefex + f.getAbsolutePath();
            } else {
                logger.error(e.getMessage(), e);
                // Unresolvable icons become an empty string rather than null, and the error is
                // logged.
                return "";
            }
        }
    }
}
