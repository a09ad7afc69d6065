/*
 * Attaches two listeners to the host view's control: SlideDownListener under event type 65 and
 * SlideUpListener under event type 66. These queue "OnSlideDown" and "OnSlideUp" missions. Both
 * are built once in the constructor, so deactivate removes exactly the instances that activate
 * added.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.policy.AbstractPolicy;
import cn.com.drabevia.adore.event.IEventListener;

class ListSlidePolicy extends AbstractPolicy{

    private IEventListener slideDownListener;
    private IEventListener slideUpListener;

    final ListFeature feature;

    ListSlidePolicy(ListFeature feature) {
        this.feature = feature;
        slideDownListener = new SlideDownListener(this);
        slideUpListener = new SlideUpListener(this);
    }

    public String getRole() {
        return "Slide";
    }

    public void activate() {
        getHost().getView().getControl().addListener(65, slideDownListener);
        getHost().getView().getControl().addListener(66, slideUpListener);
    }

    public void deactivate() {
        getHost().getView().getControl().removeListener(65, slideDownListener);
        getHost().getView().getControl().removeListener(66, slideUpListener);
    }
}
