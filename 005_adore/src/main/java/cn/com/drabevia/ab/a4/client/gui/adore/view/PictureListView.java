/*
 * Wraps a PictureList widget as a scriptable view that shows image items, each with an id, an
 * image path, a display name and an optional size string. The constructor reads layout settings
 * ("itemSize", "itemOffset", "lineSpace") from the model's "constraints" map, falling back to
 * plain model values. Every add or set path first resolves the image path with getImagePath, then
 * translates path and name through InternationizeUtils before handing maps to the widget. On an
 * "Internationalization" refresh the widget's current items are read back and set again so names
 * and paths are retranslated.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.InternationizeUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.adore.widget.Composite;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.PictureList;
import cn.com.drabevia.adore.widget.Widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PictureListView extends AbstractView {
    /**
     * The widget this view drives; it is created in the constructor and returned by getControl.
     */
    private PictureList pictureList;

    public PictureListView(IController controller, Container parent, int style) {
        pictureList =new PictureList(parent,style);
        // Attaches this view to the widget under the key "AWidget", so code holding only the
        // widget can get back to the view.
        pictureList.setData("AWidget", this);
        UIModel model =controller.getModel();
        // May be null; getModelValue copes with that by going straight to the model.
        Map constraints = (Map) model.getValue("constraints");

        // sizes s, m, l followed by offsets os, om, ol
        int[] itemSize = new int[]{4, 3, 2, 0, 0, 0};
        // Records how far the settings were parsed: 0 for none, 3 for sizes, 6 for offsets; only
        // whether it is nonzero matters.
        int with= 0;
        String _itemSize = (String) getModelValue(constraints, model, "itemSize");
        // Accepts exactly three comma-separated parts, and each must be a plain integer or
        // Integer.parseInt throws NumberFormatException. Example: "5,4,3" gives itemSize
        // {5,4,3,0,0,0}, while "5,4" is ignored and the defaults stay.
        if (_itemSize != null && _itemSize.split(",").length == 3) {
            String itemSizeT[] = _itemSize.split(",");
            for (int i = 0; i < 3; i++) {
                itemSize[i] = Integer.parseInt(itemSizeT[i]);
            }
            with = 3;
        }

        _itemSize = (String) getModelValue(constraints, model, "itemOffset");
        if (_itemSize != null && _itemSize.split(",").length == 3) {
            String itemSizeT[] = _itemSize.split(",");
            // i walks slots 3 to 5 while j walks the parsed parts 0 to 2, so "1,2,3" fills the
            // offsets os, om and ol.
            for (int i = 3,j=0; i < 6; i++,j++) {
                itemSize[i] = Integer.parseInt(itemSizeT[j]);
            }
            with = 6;
        }
        // The widget is called only when at least one key was parsed; if only offsets were given,
        // the sizes keep their defaults 4, 3 and 2.
        if(with != 0) {
            pictureList.setItemSize(itemSize[0], itemSize[1], itemSize[2], itemSize[3], itemSize[4], itemSize[5]);
        }
        // Must be an integer string when present; absent leaves the widget's own spacing.
        String lineSpace =(String) getModelValue(constraints, model, "lineSpace");
        if(lineSpace!=null){
            pictureList.setLineSpace(Integer.parseInt(lineSpace));
        }
        pictureList.setDescription(controller.getId());
    }
    /**
     * An entry in constraints wins; the model is consulted only when constraints is null, lacks
     * the key or maps it to null.
     */
    private Object getModelValue(Map constraints,UIModel model,String key){
        Object obj =null;
        if(constraints !=null){
            obj =constraints.get(key);
        }
        if(obj ==null){
            obj =model.getValue(key);
        }
        return obj;
    }

    @Override
    public Composite getContentPane() {
        return null;
    }

    @Override
    public Widget getControl() {
        return pictureList;
    }

    @Override
    public void refresh(String key) {
        super.refresh(key);
        // Reads the items back from the widget and pushes them through parseItems and setItems, so
        // each name and path is retranslated for the new language.
        if("Internationalization".equalsIgnoreCase(key)){
            List<Map<String,String>> items =this.parseItems(pictureList.getItems());
            this.setItems(items);
        }
    }

    @MethodInfo(caption ="为图片列表设置图片",returnCaption="返回值类型为void")
    public void setItem(@ArgsInfo(name ="id",caption ="图片的id,可为空") String id,
                        @ArgsInfo(name ="imagePath",caption ="图片路径") String imagePath,
                        @ArgsInfo(name ="name",caption ="图片名称") String name){
        // The path is translated here and then passed to addItem, which resolves and translates it
        // again.
        this.addItem(id,InternationizeUtils.getTranslateResourcePath(imagePath),name);
    }

    @MethodInfo(caption ="为图片列表设置图片",returnCaption="返回值类型为void")
    public void setItem(@ArgsInfo(name ="id",caption ="图片的id,可为空") String id,
                     @ArgsInfo(name ="imagePath",caption ="图片路径") String imagePath,
                     @ArgsInfo(name ="name",caption ="图片名称") String name,
                     @ArgsInfo(name ="itemSize",caption ="图片名称大小,字符串类型，\"s m l os om ol\"") String itemSize){
        this.addItem(id,InternationizeUtils.getTranslateResourcePath(imagePath),name,itemSize);
    }

    @MethodInfo(caption ="为图片列表添加图片",returnCaption="返回值类型为void")
    public void addItem(@ArgsInfo(name ="id",caption ="图片的id,可为空") String id,
                        @ArgsInfo(name ="imagePath",caption ="图片路径") String imagePath,
                        @ArgsInfo(name ="name",caption ="图片名称") String name){
        // An item whose image path getImagePath cannot resolve is dropped silently, with no error.
        final String path =this.getImagePath(imagePath);
        if(path !=null){
            final Map<String,String> map =new HashMap<String,String>();
            map.put("id", id);
            map.put("imagePath", InternationizeUtils.getTranslateResourcePath(path));
            map.put("name", InternationizeUtils.getTranslateValue(name));
            // Wrapped in a one-element array because the widget only takes arrays of maps.
            pictureList.addItems(new Map[]{map});
        }
    }

    @MethodInfo(caption ="为图片列表添加图片",returnCaption="返回值类型为void")
    public void addItem(@ArgsInfo(name ="id",caption ="图片的id,可为空") String id,
                        @ArgsInfo(name ="imagePath",caption ="图片路径") String imagePath,
                        @ArgsInfo(name ="name",caption ="图片名称") String name,
                        @ArgsInfo(name ="itemSize",caption ="图片名称大小,字符串类型，\"s m l os om ol\"") String itemSize){
        final String path =this.getImagePath(imagePath);
        if(path !=null){
            final Map<String,String> map =new HashMap<String,String>();
            map.put("id", id);
            map.put("imagePath", InternationizeUtils.getTranslateResourcePath(path));
            map.put("name", InternationizeUtils.getTranslateValue(name));
            // The size string goes through unparsed, in the "s m l os om ol" form named in the
            // caption.
            map.put("itemSize", itemSize);
            pictureList.addItems(new Map[]{map});
        }
    }

    @MethodInfo(caption ="为图片列表批量设置图片",returnCaption="返回值类型为void")
    public void setItems(@ArgsInfo(name ="items",caption ="items的数据结构为[{id:\"\",imagePath:\"\",name:\"\",itemSize(可选):\"s m l os om ol\"") List<Map<String,String>> items){
        // Replaces the widget's whole content with the parsed copies; items without a resolvable
        // path are left out.
        pictureList.setItems(this.parseItems(items).toArray(new Map[0]));
    }

    @MethodInfo(caption ="为图片列表批量设置图片附加的小字,格式为[{id: ,text: },{}...]",returnCaption="返回值类型为void")
    public void setPicturesText(List<Map<String,String>> items){
       // Passes the maps through as given, without path resolution or translation; a null list
       // throws NullPointerException.
       pictureList.setPicturesText(items.toArray(new Map[0]));
    }

    /**
     * Builds new maps and leaves the caller's list untouched. Only the keys imagePath, id, name
     * and itemSize are kept, so any other key is dropped. A null or empty list yields an empty
     * list.
     */
    private List<Map<String,String>> parseItems(List<Map<String,String>> items){
        final List<Map<String,String>> copyItems =new ArrayList<Map<String,String>>();
        if(items ==null || items.isEmpty()){
            return copyItems;
        }
        for(Map<String,String> item : items){
            final String path =this.getImagePath(item.get("imagePath"));
            if(path ==null){
                continue;
            }
            final Map<String,String> map =new HashMap<String,String>();
            map.put("imagePath",InternationizeUtils.getTranslateResourcePath(path));
            map.put("id",item.get("id"));
            map.put("name",InternationizeUtils.getTranslateValue(item.get("name")));
            // Null when the item has no size, which the widget receives as is.
            map.put("itemSize", item.get("itemSize"));
            copyItems.add(map);
        }
        return copyItems;
    }

    @MethodInfo(caption ="为图片列表批量增加图片",returnCaption="返回值类型为void")
    public void addItems(@ArgsInfo(name ="items",caption ="items的数据结构为[{id:\"\",imagePath:\"\",name:\"\",itemSize(可选):\"s m l os om ol\"") List<Map<String,String>> items){
        // Appends to the existing items instead of replacing them, after the same filtering and
        // translation as setItems.
        pictureList.addItems(this.parseItems(items).toArray(new Map[0]));
    }

    @MethodInfo(caption ="清理图片列表所有元素",returnCaption="返回值类型为void")
    public void clear(){
        pictureList.clear();
    }
}
