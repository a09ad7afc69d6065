/*
 * Embeds another Trade whose class name is stored in the "code" property. embed stores the code,
 * clears the cached instance and initializes a fresh one. getTradeObject loads the class through
 * the host trade's resource manager and creates it once, through the inject plugin or a
 * no-argument constructor depending on a platform preference. It then merges the instance into the
 * host under this component's name and returns the cached instance.
 */
package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.delta.StringDelta;
import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.core.component.common.Component;
import cn.com.drabevia.inject.InjectPlugin;

import org.eclipse.core.runtime.Platform;

/**
 * Fragment 组件类
 */
public class Fragment extends Component {

    /**
     * Holds the one embedded instance between calls; only embed clears it.
     */
    private Trade tradeObjectCache;

    public Fragment(Trade trade, String name) {
        super(trade, name);
    }

	public void embed(String tradeCode) throws Exception {
		// Cleared before the new code is stored, so the following lookup builds an instance of the
		// new class instead of returning the old one.
		tradeObjectCache = null;

		trade.delta(new StringDelta(name, "code", tradeCode));
		getTradeObject().init();

	}

    public String getCode() {
        return (String) trade.getProperty(name, "code");
    }

    /**
     * 获取嵌入的业务（如果有的话）.
     *
     * @return trade object
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    public Trade getTradeObject() throws Exception {
        String clazzName = getCode();
        // With no code stored there is nothing to load, and null is returned.
        if ((clazzName == null) || (clazzName.length() == 0)) {
            return null;
        }

        Class<? extends Trade> clazz = (Class<? extends Trade>) trade
                .getResourceManager().loadClass(clazzName);
        return getTradeObject(clazz);
    }

    /**
     * 获取指定类型的嵌入业务实例.
     *
     * @param <T>   the generic type
     * @param clazz the class
     * @return the trade object
     * @throws Exception the exception
     */
    public <T extends Trade> T getTradeObject(Class<T> clazz) throws Exception {
        // 传入的签名和实际的签名不符，不允许返回实例化的业务
        String code = getCode();
        // The requested class must match the stored code; if no code is stored the check is
        // skipped.
        if (code != null && code.length() > 0 && !clazz.getName().equals(getCode())) {
            throw new IllegalArgumentException(clazz.getName());
        }

        if (tradeObjectCache == null) {
            boolean enabledInject = Platform.getPreferencesService().getBoolean("cn.com.drabevia.inject",
                    "EnabledInject", false, null);
            // The preference EnabledInject in cn.com.drabevia.inject, false by default, chooses
            // the injector over plain reflection.
            if (enabledInject) {
                tradeObjectCache = (Trade) InjectPlugin.getDefault().getInstance(clazz);
            } else {
                tradeObjectCache = clazz.newInstance();
            }

            // Merged into the host trade only when first created, so later calls reuse the same
            // merged instance.
            tradeObjectCache.mergeInto(trade, name, false);
        }
        return (T) tradeObjectCache;
    }
}
