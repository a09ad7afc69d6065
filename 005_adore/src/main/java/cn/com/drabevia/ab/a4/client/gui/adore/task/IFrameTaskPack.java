/*
 * Mission task pack that, besides the usual failure handling, sends an error reply for an IFrame
 * request.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.task;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.adore.widget.IFrame;

public class IFrameTaskPack extends MissionTaskPack {
    private String requestId;

    private IFrame iframe;

    public IFrameTaskPack(DomainPanel domainPanel, IMission mission, String requestId,
            IFrame iframe) {
        super(domainPanel, mission);
        this.requestId = requestId;
        this.iframe = iframe;
    }

    @Override
    protected void fail(final Throwable throwable) {
        // The reply is sent only when both the request id and the frame are known; it carries the
        // throwable's message and is posted asynchronously on the frame's display, while
        // super.fail runs in every case.
        if (requestId != null && iframe != null) {
            iframe.getDisplay().asyncExec(new Runnable() {
                @Override
                public void run() {
                    iframe.errorResponse(requestId, throwable.getMessage());
                }
            });
        }
        super.fail(throwable);
    }

}
