package cn.com.drabevia.ab.a5.runtime.annotation.logiclet;

/**
 * 元素层级
 */
public enum Level {
    /**
     * 平台级层级
     */
    PLATFORM,

    /**
     * 行内级层级
     */
    BANK,

    /**
     * 应用级层级
     */
    APP,

    /**
     * 内部
     */
    INNER,

    /**
     * 方案级层级
     */
    SOLUTION,

    /**
     * 项目级层级
     */
    PROJECT,
}
