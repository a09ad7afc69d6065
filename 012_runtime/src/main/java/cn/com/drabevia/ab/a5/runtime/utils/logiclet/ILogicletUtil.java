package cn.com.drabevia.ab.a5.runtime.utils.logiclet;

import java.util.Map;

/**
 * 逻辑块内调用其它逻辑块的工具类API接口。具体的实现类由LogicletUtil进行注册：
 * {@link LogicletUtil#register(ILogicletUtil)}
 *
 */
public interface ILogicletUtil {
    /**
     * 查找逻辑块工作变量和具体的代码，对逻辑块进行调用。
     *
     * @param logicletNameString
     *            逻辑块名称
     * @param args
     *            调用逻辑块时传入的参数
     * @return 返回值为java.util.Map对象，封装了该逻辑块的输出参数
     * @throws Throwable
     */
    Map<String, Object> invoke(String logicletNameString, Object... args) throws Throwable;
}
