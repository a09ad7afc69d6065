package cn.com.drabevia.ab.a4.client.gui.adore.common;

/**
 * 可适配接口
 */
public interface IAdaptable {
    /**
     * 适配器
     * @param adapter 适配器类型
     * @return 返回限定类型的适配元素
     */
    public Object getAdapter(Class adapter);
}
