/*
 * Attaches one VideoClickListener to the host view's control for event 38 while the policy is
 * active, and removes that same instance on deactivate. The listener calls back into this policy
 * for the host and for missions.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.policy.AbstractPolicy;
import cn.com.drabevia.adore.event.IEventListener;

/**
 * 视频点击策略.
 * 
 */
class VideoClickPolicy extends AbstractPolicy {
    /**
     * The listener is built once per policy, so deactivate removes exactly the listener that
     * activate added.
     */
    private IEventListener clickListener = new VideoClickListener(this);
	final VideoFeature feature;

	/**
	 * 创建实例.
	 */
	VideoClickPolicy(VideoFeature feature) {
		super();
		this.feature = feature;
	}

	/**
	 * activate.
	 */
	public void activate() {
		// 38: 选择事件
		getHost().getView().getControl().addListener(38, clickListener);
	}

	/**
	 * deactivate.
	 */
	public void deactivate() {
		getHost().getView().getControl().removeListener(38, clickListener);
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	public String getRole() {
		return "click role";
	}
}
