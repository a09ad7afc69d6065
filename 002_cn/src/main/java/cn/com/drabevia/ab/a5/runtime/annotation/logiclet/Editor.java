package cn.com.drabevia.ab.a5.runtime.annotation.logiclet;

/**
 * 编辑器类型
 */
public enum Editor {

    /**
     * 普通字符串编辑器
     */
    NORMAL,

    /**
     * 布尔编辑器
     */
    BOOL,

    /**
     * 下拉框编辑器  注意：combo 类型 editor-args 属性不能为空，且需以 冒号@: 分隔，左侧为下拉框项显示值，右侧为实际值,多项间用分号间隔
     * 如 editor-args 属性为 填写 "人民币: CNY; 美元: USD" (注意冒号左右均有一个空格符)
     * 效果 下拉框中选择的实际值为 CNY 或者USD
     */
    COMBO,
}
