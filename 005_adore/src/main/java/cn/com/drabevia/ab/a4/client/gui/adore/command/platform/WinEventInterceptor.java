/*
 * Blocks chosen keyboard and mouse input through low-level hooks while a window is pinned on top.
 * All state is static: a keyboard interceptor that drops certain key combinations, a mouse
 * interceptor that drops all mouse input, and tagShell, the shell for which key blocking is
 * active. To block, a setter adds an interceptor and installs the hook if it is not installed yet.
 * To unblock, it uninstalls the whole hook. setKeyDisable also attaches a dispose listener to the
 * shell that uninstalls the keyboard hook.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.platform;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.extension.hook.Hook;
import org.eclipse.swt.extension.hook.Keyboard_LLHook;
import org.eclipse.swt.extension.hook.Mouse_LLHook;
import org.eclipse.swt.extension.hook.data.Keyboard_LLHookData;
import org.eclipse.swt.extension.hook.data.Mouse_LLHookData;
import org.eclipse.swt.extension.hook.interceptor.InterceptorFlag;
import org.eclipse.swt.extension.hook.interceptor.Keyboard_LLHookInterceptor;
import org.eclipse.swt.extension.hook.interceptor.Mouse_LLHookInterceptor;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.widgets.Shell;

public class WinEventInterceptor {
    /** 置顶的窗口 **/
    private static Shell tagShell;

    /**
     * Values are derived from the hook's wParam. A button's down and up messages map to the same
     * *_PRESS value, so blocking LEFT_PRESS drops both.
     */
    static enum MOUSE_EVENT {
    	MOVE, /** 鼠标移动 **/
    	LEFT_PRESS,/** 左键按下 **/
    	RIGHT_PRESS,/** 右键按下 **/
    	MIDDLE_PRESS,/** 中间按下 **/
    	WHEEL_UP,/** 滚轮上 **/
    	WHEEL_DOWN/** 滚轮下 **/
    }
    
    /** 键盘的钩子拦截器 **/
    private static Keyboard_LLHookInterceptor keyboard_LLHookInterceptor = new Keyboard_LLHookInterceptor() {

        @Override
        public InterceptorFlag intercept(Keyboard_LLHookData hookData) {
            int vkCode = hookData.vkCode();
            // Modifier state is sampled when the hook fires. GetKeyState returns a negative value
            // while the key is held.
            boolean isCtrlPressed = (OS.GetKeyState(OS.VK_CONTROL) < 0);
            boolean isAltPressed  = (OS.GetKeyState(OS.VK_MENU) < 0);
            // 屏蔽左windows键
            if (vkCode == 0x5B) {
                // FALSE drops the key event and TRUE lets it through.
                return InterceptorFlag.FALSE;
            }
            // 屏蔽alt + esc
            if ( isAltPressed && (vkCode == OS.VK_ESCAPE)) {
                return InterceptorFlag.FALSE;
            }
            // 屏蔽ctrl + esc
            if ( isCtrlPressed && (vkCode == OS.VK_ESCAPE)) {
                return InterceptorFlag.FALSE;
            }
            // 屏蔽alt + Tab
            if ( isAltPressed && (vkCode == OS.VK_TAB)) {
                return InterceptorFlag.FALSE;
            }
            // 屏蔽alt + F4
            if ( isAltPressed && (vkCode == OS.VK_F4)) {
                return InterceptorFlag.FALSE;
            }
            // Every other key passes, including Alt or Ctrl pressed on their own.
            return InterceptorFlag.TRUE;
        }
    };
    
    /** 鼠标的钩子拦截器，全部屏蔽 **/
    private static Mouse_LLHookInterceptor mouse_LLHookInterceptor = new Mouse_LLHookInterceptor() {

        @Override
        public InterceptorFlag intercept(Mouse_LLHookData hookData) {
            return InterceptorFlag.FALSE;
        }
    };
    
    /**
     * 禁用鼠标
     * @param disable
     */
    public static void setMouseDisable(boolean disable) {
        // Enabling adds the shared all-blocking interceptor on every call. Disabling only
        // uninstalls the hook and removes no interceptor.
        if (disable) {
            Mouse_LLHook.addHookInterceptor(mouse_LLHookInterceptor);
            if (!Mouse_LLHook.isInstalled()) {
                Mouse_LLHook.installHook();
            }
        } else {
            if ( Mouse_LLHook.isInstalled()) {
                Mouse_LLHook.unInstallHook();
            }
        }
    }
    
    /**
     * 禁用鼠标
     * @param disable
     * @param mouseEvents 要屏蔽的鼠标事件
     */
    public static void setMouseDisable(boolean disable, final MOUSE_EVENT...mouseEvents) {
    	if (disable) {
            // A new interceptor instance is added on each call. It blocks only the kinds of mouse
            // event passed in mouseEvents.
            Mouse_LLHook.addHookInterceptor(new Mouse_LLHookInterceptor() {
    			
    			@Override
    			public InterceptorFlag intercept(Mouse_LLHookData hookData) {
    				// For any other message, or a wheel message with zero delta, event stays null.
    				// Null matches no listed event, so that input passes.
    				MOUSE_EVENT event = null;
    				if (hookData.getWParam() == OS.WM_MOUSEMOVE) {
    					event = MOUSE_EVENT.MOVE;
    				} else if (hookData.getWParam() == OS.WM_LBUTTONDOWN || hookData.getWParam() == OS.WM_LBUTTONUP) {
    					event = MOUSE_EVENT.LEFT_PRESS;
    				} else if (hookData.getWParam() == OS.WM_RBUTTONDOWN || hookData.getWParam() == OS.WM_RBUTTONUP) {
    					event = MOUSE_EVENT.RIGHT_PRESS;
    				} else if (hookData.getWParam() == OS.WM_MBUTTONDOWN || hookData.getWParam() == OS.WM_MBUTTONUP) {
    					event = MOUSE_EVENT.MIDDLE_PRESS;
    				} else if (hookData.getWParam() == OS.WM_MOUSEWHEEL && hookData.getMouseData()>0) {
    					event = MOUSE_EVENT.WHEEL_UP;
    				} else if (hookData.getWParam() == OS.WM_MOUSEWHEEL && hookData.getMouseData()<0) {
    					event = MOUSE_EVENT.WHEEL_DOWN;
    				}
    				
    				// With an empty mouseEvents array nothing is blocked, but the hook is still
    				// installed.
    				for (MOUSE_EVENT mouse_event : mouseEvents) {
    					if (mouse_event == event) {
    						return InterceptorFlag.FALSE;
    					}
    				}
    				return InterceptorFlag.TRUE;
    			}
    		});
            if (!Mouse_LLHook.isInstalled()) {
                Mouse_LLHook.installHook();
            }
        } else {
            if ( Mouse_LLHook.isInstalled()) {
                Mouse_LLHook.unInstallHook();
            }
        }
    }

    /**
     * 禁用键盘
     * @param shell 置顶的元素，重新调用时，在置顶同一个窗口时，无响应
     * @param disable true禁用，false解除禁用
     */
    public static void setKeyDisable(Shell shell, boolean disable) {
        // A null shell leaves both the hook and tagShell untouched.
        if (shell == null) {
            return;
        }
        // 窗口销毁时卸载键盘钩子
        DisposeListener disposeListener = new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                if(Hook.KEYBOARD.isInstalled()) {
                    Hook.KEYBOARD.uninstall();
                }
            }
        };
        if (disable) {
            // Example: calling setKeyDisable(s, true) twice returns here on the second call, so no
            // further interceptor or dispose listener is added.
            if (tagShell == shell) {
                return;
            }
            // Enabling for a different shell than the tagged one proceeds without uninstalling
            // first, and tagShell is replaced.
            Keyboard_LLHook.addHookInterceptor(keyboard_LLHookInterceptor);
            if (!Keyboard_LLHook.isInstalled()) {
                Keyboard_LLHook.installHook();
            }

            shell.addDisposeListener(disposeListener);
            tagShell = shell;
        } else {
            // Example: if blocking was enabled for shell A, setKeyDisable(B, false) returns here
            // and keys stay blocked. When nothing is tagged, every disable call returns here.
            if (tagShell != shell) {
                return;
            }
            if ( Keyboard_LLHook.isInstalled()) {
                Keyboard_LLHook.unInstallHook();
            }
            shell.removeDisposeListener(disposeListener);
            tagShell = null;
        }

    }
}
