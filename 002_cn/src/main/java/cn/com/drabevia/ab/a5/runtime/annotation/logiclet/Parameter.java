package cn.com.drabevia.ab.a5.runtime.annotation.logiclet;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 逻辑组件参数
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Parameter {
    /**
     * 参数名称
     */
    String name();

    /**
     * 参数标题
     */
    String caption();

    /**
     * 备注说明，有的参数是逻辑组件根据业务情况自行设置，通过该参数提供说明
     */
    String description() default "";

    /**
     * 编辑器列表
     */
    Editor editor() default Editor.NORMAL;

    /**
     * 编辑器参数列表, 注意：editor-args 属性不能为空，且需以 冒号@: 分隔，左侧为下拉框项显示值，右侧为实际值,多项间用分号间隔
     * 如 editor = combo  editor-args 属性为 填写 "人民币: CNY; 美元: USD" (注意冒号左右均有一个空格符)
     * 效果 下拉框中选择的实际值为 CNY 或者USD
     * 通常由编辑器类型编辑器控制
     */
    String editorArgs() default "";

    /**
     * 是否是必填参数,true 表示参数必填，false 表示参数可不输入
     */
    boolean required() default true;
}
