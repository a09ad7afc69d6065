package cn.com.drabevia.ab.a4.client.gui.adore.command.table;

import java.util.Map;

/**
 * 行右键菜单功能接口
 */
public interface IItemRightClickRealize {

    /**
     * 获取具体某一功能的名字
     */
    String getMenuName();

    /**
     * 表格右键事件具体执行方法
     */
    Object execute(Map<String, Object> parameterMap);
}
