package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.pub.resource.ResourceManager;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.PicturePlayer;
import cn.com.drabevia.adore.widget.Widget;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PicturePlayerView extends AbstractView {

    /**
     * Used only to log a path that could neither be found as a resource nor as a file.
     */
    private static final Log logger = LogFactory.getLog(PicturePlayerView.class);
    private PicturePlayer picturePlayer;

    public PicturePlayerView(final IController controller, final Container parent, final int style) {
        picturePlayer = new PicturePlayer(parent,style);
        picturePlayer.setDescription(controller.getId());
    }

    @Override
    public Container getContentPane() {
        return null;
    }

    @Override
    public Widget getControl() {
        return picturePlayer;
    }

    @Override
    public void refresh(String key) {
        super.refresh(key);
    }

    @MethodInfo(caption ="添加图片,id,picturePath",returnCaption="返回值为void")
    public void addPicture(String id,String picturePath){
        picturePath =this.handlePicturePath(picturePath);
        // Adds nothing when the resolved path is null or blank or the id is null or blank.
        if(picturePath !=null && picturePath.trim().length() !=0 && id !=null && id.trim().length() !=0){
            picturePlayer.addPicture(new String[]{id,picturePath});
        }
    }

    @MethodInfo(caption ="添加图片队列,pictureList格式为："
            + "[{id: ,picturePath: },{id: ,picturePath: },...]",returnCaption="返回值为void")
    public void addPictureList(List<Map<String,String>> pictureList){
        if(pictureList !=null){
            for(int i=0; i<pictureList.size(); i++){
                // Writes the resolved path back into each caller's map, so the maps must be
                // mutable. Unlike addPicture, no entry is dropped here, even when its path
                // resolves to null.
                pictureList.get(i).put("picturePath", this.handlePicturePath(pictureList.get(i).get("picturePath")));
            }
            picturePlayer.addPictureList(pictureList);
        }
    }

    @MethodInfo(caption ="设置图片队列,pictureList格式为："
            + "[{id: ,picturePath: },{id: ,picturePath: },...]",returnCaption="返回值为void")
    public void setPictureList(List<Map<String,String>> pictureList){
        if(pictureList !=null){
            for(int i=0; i<pictureList.size(); i++){
                pictureList.get(i).put("picturePath", this.handlePicturePath(pictureList.get(i).get("picturePath")));
            }
            // Same path handling as addPictureList, but the widget replaces its list instead of
            // appending.
            picturePlayer.setPictureList(pictureList);
        }
    }

    @MethodInfo(caption ="根据removeId删除图片",returnCaption="返回值为void")
    public void removePicture(String removeId){
        picturePlayer.removePicture(removeId);
    }

    @MethodInfo(caption ="根据removeId删除图片队列,removeIds格式为[removeId1,removeId2,...]",returnCaption="返回值为void")
    public void removePictureList(List<String> removeIds){
        if(removeIds !=null){
            picturePlayer.removePictureList(removeIds);
        }
    }

    @MethodInfo(caption ="清空图片",returnCaption="返回值为void")
    public void clear(){
        picturePlayer.clear();
    }

    @MethodInfo(caption ="设置轮播间隔,time类型是数值",returnCaption="返回值为void")
    public void setIntervalTime(Integer time){
        // A null time is ignored; otherwise it is unboxed and passed on.
        if(time != null)
        picturePlayer.setIntervalTime(time);
    }

    private String handlePicturePath(String picturePath){
        if(picturePath == null){
            return picturePath;
        }
        // Web addresses are returned unchanged and never looked up locally.
        if(picturePath.startsWith("http://") || picturePath.startsWith("https://")){
            return picturePath;
        }

        final String prefex ="file://";
        String path =picturePath;
        if(picturePath.startsWith(prefex)){
            path =picturePath.replace(prefex, "");
        }
        try{
            // Resolution goes resource first, then file. Any failure here, including a null URL or
            // one that is not a file URI, falls into the catch.
            final URL url = ResourceManager.getDefault().getResourceURL(path);
            File f = new File(url.toURI());
            return prefex + f.getAbsolutePath();
        } catch (Throwable e) {
            File f =new File(path);
            // Fallback: the path is used directly as a file name; only an existing regular file
            // gives a result, and anything else is logged and returns null.
            if(f.isFile()){
                return prefex +f.getAbsolutePath();
            }else{
                logger.error(e.getMessage(), e);
            }
            return null;
        }
    }

}
