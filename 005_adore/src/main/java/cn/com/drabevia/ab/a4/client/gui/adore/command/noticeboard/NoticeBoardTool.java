/*
 * Drives a notice board inside the container named by the target parameter, with key choosing
 * "show", "addNotice" or "remove". After checking its inputs, it fetches the container from the
 * domain's panel composite factory registry. It then does the work in a runnable passed to
 * asyncExec on the panel composite's display, and answers the callback from there. The board and a
 * content counter live in instance fields. An "addNotice" or "remove" therefore only acts on a
 * board created by an earlier "show" on the same handler instance.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.noticeboard;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.IPanelCompositeFactory;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.NoticeBoard;

public class NoticeBoardTool implements ICommandHandler {

    private static final String KEY = "key";
    private static final String TARGET = "target";
    private static final String CONTENT_INFO = "contentInfo";
    /**
     * This counter supplies the content-map key. It grows by one per added notice and is never
     * reset, even across show and remove, so the keys run "0", "1", "2" and so on.
     */
    private int contentIndex;

    /**
     * Set by "show" and cleared by "remove"; it is read and written only inside the display
     * runnable.
     */
    private NoticeBoard noticeBoard = null;

    @Override
    public void handleCommand(Command command, final Callback<CommandResult> callback) throws Exception {
        final String key = command.stringParameter(KEY);
        String target = command.stringParameter(TARGET);
        final String contentInfo = command.stringParameter(CONTENT_INFO);

        try {
            if (key == null) {
                callback.handleException(new NullPointerException("入参为空"));
                return;
            }
        } catch (ClassCastException e) {
            callback.handleException(e);
            return;
        }

        DomainPanel domainPanel = LogicRealmTask.getCurrent().get(DomainPanel.class);

        // contentInfo is required only for "addNotice"; the other keys ignore it.
        if ("addNotice".equals(key)) {
            if (contentInfo == null || contentInfo.isEmpty()) {
                callback.handleException(new NullPointerException("入参contentInfo为空"));
                return;
            }
        }

        if(domainPanel == null) {
            callback.handleException(new IllegalStateException("DomainPanel为空"));
            return;
        }

        IPanelCompositeFactory factory = domainPanel.getDomain().getPanelCompositeFactoryRegistry().get(target);
        final Container parent = factory.getPanelComposite();

        //sync in Container display ,target point out Container inside id
        DomainPanel finalDomainPanel = domainPanel;
        // asyncExec lets handleCommand return before the board is touched, so the callback fires
        // later from the runnable. An unrecognised key changes nothing and still ends in success.
        finalDomainPanel.getPanelComposite().getDisplay().asyncExec(() -> {

            if ("show".equals(key)) {
                //show advance board ,and add to Container display,
                noticeBoard = new NoticeBoard(parent, 0);
                noticeBoard.addItem();
                parent.setData("controlNoticeBoard", noticeBoard);
            }

            // When no board has been shown, the notice is dropped and the command still succeeds.
            if ("addNotice".equals(key) && contentInfo != null && noticeBoard != null) {
                // For example, the third notice added through this handler is stored under key
                // "2", and refreshContent then redraws the board.
                noticeBoard.getContentMap().put((contentIndex++)+"",contentInfo);
                noticeBoard.refreshContent();
            }

            if ("remove".equals(key)) {
                if (noticeBoard != null && !noticeBoard.isDisposed()) {
                    noticeBoard.dispose();
                    noticeBoard = null;
                }
                // The container data is cleared even when there was no live board to dispose.
                parent.setData("controlNoticeBoard", null);
            }

            callback.call(new CommandResult("success"));
        });
    }
}
