package cn.com.drabevia.ab.a5.runtime.constants;

import cn.com.drabevia.ab.a5.runtime.model.LogicletInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 公共类
 */
public class Constant {
    /**
     * 存储每一个lfc的java文件的全限定的类名
     */
    public static Set<String> CLASS_NAME_SET = new HashSet<String>();
    /**
     * 存储每一个lfc的java文件的全限定的类名(自定义编写的)
     */
    public static Set<String> PARSER_CLASS_NAME_SET = new HashSet<String>();

    /*
     * key:logicletrange id
     * value:只实例化一次，只加载类，不初始化对象
     */
    public static Map<String, Object> LOGICLET_INSTANCE = new ConcurrentHashMap<>();
    //逻辑块信息
    public static List<LogicletInfo> LOGICLET_INFO = Collections.synchronizedList(new ArrayList<LogicletInfo>());
}
