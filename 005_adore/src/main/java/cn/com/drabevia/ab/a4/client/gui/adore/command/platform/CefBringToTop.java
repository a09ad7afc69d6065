/*
 * Pins the application's root shell as a borderless topmost window over the primary monitor, or
 * releases it, depending on the keepInTop parameter. On the SWT display thread it takes the shell
 * stored as "rootShell" in the base Context and asks WinEventInterceptor to block keys for it. It
 * then edits the native window style and z-order through win32 calls. Success is reported only
 * after the synchronous UI work has run.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.platform;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * 客户端置顶禁止切换菜单
 */
public class CefBringToTop implements ICommandHandler {
    public static final int KEY_TAB    = 0x9;
    public static final int KEY_ALT    = 0x10000;
    public static final int KEY_HOME   = 0x01000007;

    @Override
    public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
        String keepInTop = (String) command.getParameter("keepInTop");
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                Rectangle defaultDisplay_primaryMonitor = Display.getDefault().getPrimaryMonitor().getBounds();
                Shell baseShell = (Shell) Context.getBase().get("rootShell");

                // Key blocking is requested on both paths, and the release branch turns it
                // straight back off. Because setKeyDisable ignores a repeat call for the already
                // tagged shell, pinning twice registers the shell once.
                WinEventInterceptor.setKeyDisable(baseShell, true);

                // The native handle is read as an int, matching the int-based OS calls that
                // follow.
                int handle = baseShell.handle;

                int style = OS.GetWindowLong(handle, OS.GWL_STYLE);
                // Only the exact string "true" pins the window, and anything else, including a
                // missing value, restores it.
                if ("true".equals(keepInTop)) {
                    // Clearing the caption and thick-frame bits leaves a borderless window.
                    // SetWindowPos then places it at 0,0 with the primary monitor's width and
                    // height, above non-topmost windows.
                    style &= ~(OS.WS_CAPTION | OS.WS_THICKFRAME );
                    OS.SetWindowLong(handle, OS.GWL_STYLE, style);
                    // 0x4000: SWP_ASYNCWINDOWPOS
                    OS.SetWindowPos(handle, OS.HWND_TOPMOST, 0, 0, defaultDisplay_primaryMonitor.width ,
                            defaultDisplay_primaryMonitor.height, 0x4000);
                } else {
                    WinEventInterceptor.setKeyDisable(baseShell, false);
                    // Both style bits are set back and topmost is dropped. Position and size are
                    // left as they are, so the window keeps its full-monitor bounds.
                    OS.SetWindowLong(handle, OS.GWL_STYLE, style | OS.WS_CAPTION | OS.WS_THICKFRAME );
                    OS.SetWindowPos(handle, OS.HWND_NOTOPMOST, 0, 0, 0, 0, OS.SWP_NOMOVE | OS.SWP_NOSIZE);
                }

            }

        });
        CommandResult result = new CommandResult("success");
        callback.call(result);
    }
}
