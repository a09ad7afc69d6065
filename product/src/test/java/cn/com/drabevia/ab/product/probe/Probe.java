package cn.com.drabevia.ab.product.probe;

import cn.com.drabevia.ab.prerequisite.PrerequisitePlugin;
import cn.com.drabevia.ab.trade.local.TellerInfoBox;
import cn.com.drabevia.ab.product.bec.ui.view.WelcomeView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Test probe, installed as a bundle into the running product by BecProductIT. It answers the test
 * through a {@code Function<Object[], Object>} service (java.* types only), running the product's
 * own code on its UI thread. Message dialogs that the product opens are answered: a question whose
 * text holds a key of {@link #answers} gets that answer (true = OK), any other dialog is closed with
 * OK; every dialog's text is returned to the test.
 */
public class Probe implements BundleActivator, Function<Object[], Object> {

    private final Map<String, Integer> finishedJobs = new ConcurrentHashMap<String, Integer>();

    private final Map<String, Boolean> answers = new LinkedHashMap<String, Boolean>();

    private final List<String> dialogs = new ArrayList<String>();

    private volatile boolean answering;

    @Override
    public void start(BundleContext context) {
        Job.getJobManager().addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {
                if (event.getJob().getClass().getName().endsWith("$StartJob")) {
                    finishedJobs.put(event.getJob().getName(), event.getResult().getSeverity());
                }
            }
        });
        Hashtable<String, Object> props = new Hashtable<String, Object>();
        props.put("probe", "bec");
        context.registerService(Function.class.getName(), this, props);
    }

    @Override
    public void stop(BundleContext context) {
    }

    @Override
    public Object apply(Object[] args) {
        try {
            String command = (String) args[0];
            if ("ready".equals(command)) {
                return PlatformUI.isWorkbenchRunning() && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0
                        && !PlatformUI.getWorkbench().isStarting();
            }
            if ("prerequisites".equals(command)) {
                Map<String, Object> result = new LinkedHashMap<String, Object>();
                for (IConfigurationElement e : Platform.getExtensionRegistry()
                        .getConfigurationElementsFor(PrerequisitePlugin.EXTENSIONPOINT_PREREQUISITE)) {
                    result.put(e.getAttribute("name"), finishedJobs.get(e.getAttribute("name")));
                }
                return result;
            }
            if ("window".equals(command)) {
                return ui(() -> {
                    Map<String, Object> result = new LinkedHashMap<String, Object>();
                    IWorkbenchWindow window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
                    IWorkbenchPage page = window.getActivePage();
                    result.put("perspective", page.getPerspective().getId());
                    List<String> views = new ArrayList<String>();
                    for (IViewReference ref : page.getViewReferences()) {
                        views.add(ref.getId());
                    }
                    result.put("views", views);
                    WelcomeView welcome = (WelcomeView) page.findView(WelcomeView.ID);
                    result.put("welcomeLabel", welcome == null ? null : welcome.getLblNewLabel().getText());
                    List<String> tools = new ArrayList<String>();
                    collectToolItems(window.getShell(), tools);
                    result.put("toolbar", tools);
                    result.put("shellVisible", window.getShell().isVisible());
                    return result;
                });
            }
            if ("encrypt".equals(command) || "decrypt".equals(command)) {
                final String src = (String) args[1];
                final String dest = (String) args[2];
                answers.clear();
                for (int i = 3; i + 1 < args.length; i += 2) {
                    answers.put((String) args[i], (Boolean) args[i + 1]);
                }
                dialogs.clear();
                return ui(() -> {
                    answering = true;
                    answerDialogs(Display.getCurrent());
                    Object r = null;
                    try {
                        if ("encrypt".equals(command)) {
                            r = WelcomeView.fileEncrypt(src, dest);
                        } else {
                            WelcomeView.fileDecrypt(src, dest);
                        }
                    } finally {
                        answering = false;
                    }
                    Map<String, Object> result = new LinkedHashMap<String, Object>();
                    result.put("result", r);
                    result.put("dialogs", new ArrayList<String>(dialogs));
                    result.put("welcomeLabel", ((WelcomeView) PlatformUI.getWorkbench().getWorkbenchWindows()[0]
                            .getActivePage().findView(WelcomeView.ID)).getLblNewLabel().getText());
                    return result;
                });
            }
            if ("shells".equals(command)) {
                return ui(() -> {
                    List<String> texts = new ArrayList<String>();
                    for (Shell shell : Display.getCurrent().getShells()) {
                        if (shell.isVisible()) {
                            texts.add(shell.getText());
                        }
                    }
                    return texts;
                });
            }
            if ("keyDialog".equals(command)) {
                // the key check's dialog, if open: the keys it offers; it is then left with "都不选择"
                return ui(() -> {
                    Shell shell = shell("初次启动请选择密钥");
                    if (shell == null) {
                        return null;
                    }
                    List<Control> controls = new ArrayList<Control>();
                    collectControls(shell, controls);
                    List<String> keys = new ArrayList<String>();
                    for (Control c : controls) {
                        if (c instanceof Combo) {
                            keys.addAll(java.util.Arrays.asList(((Combo) c).getItems()));
                        }
                    }
                    for (Control c : controls) {
                        if (c instanceof Button && "都不选择".equals(((Button) c).getText())) {
                            c.notifyListeners(SWT.Selection, new Event());
                            break;
                        }
                    }
                    return keys;
                });
            }
            if ("tool".equals(command)) {
                // presses a toolbar button; what it opens runs on, so the test can look at it
                Display display = PlatformUI.getWorkbench().getDisplay();
                display.asyncExec(() -> pressTool((String) args[1]));
                return null;
            }
            if ("browserText".equals(command)) {
                // the text of the page shown in the browser of the dialog with that title ("" until there)
                return ui(() -> {
                    Shell shell = shell((String) args[1]);
                    List<Control> controls = new ArrayList<Control>();
                    if (shell != null) {
                        collectControls(shell, controls);
                    }
                    for (Control c : controls) {
                        if (c instanceof Browser) {
                            Object text = ((Browser) c).evaluate("return document.body ? document.body.innerText : '';");
                            return text == null ? "" : text.toString();
                        }
                    }
                    return "";
                });
            }
            if ("closeShell".equals(command)) {
                return ui(() -> {
                    Shell shell = shell((String) args[1]);
                    return shell != null && ((Window) shell.getData()).close();
                });
            }
            if ("teller".equals(command)) {
                try {
                    return TellerInfoBox.getTellerInfoById((String) args[1]);
                } catch (RuntimeException e) {
                    return e.getClass().getName() + ": " + e.getMessage();
                }
            }
            if ("close".equals(command)) {
                Display display = PlatformUI.getWorkbench().getDisplay();
                display.asyncExec(() -> {
                    for (Shell shell : display.getShells()) {
                        if (shell.getData() instanceof Window && shell != PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell()) {
                            ((Window) shell.getData()).close();
                        }
                    }
                    pressTool("退出");
                });
                return null;
            }
            throw new IllegalArgumentException(command);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> T ui(Callable<T> callable) throws Exception {
        AtomicReference<Object> result = new AtomicReference<Object>();
        PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
            try {
                result.set(callable.call());
            } catch (Exception e) {
                result.set(e);
            }
        });
        if (result.get() instanceof Exception) {
            throw (Exception) result.get();
        }
        @SuppressWarnings("unchecked")
        T t = (T) result.get();
        return t;
    }

    /** Every 200 ms while the product's code runs: answer the message dialog that is open. */
    private void answerDialogs(Display display) {
        display.timerExec(200, new Runnable() {
            public void run() {
                for (Shell shell : display.getShells()) {
                    if (shell.isDisposed() || !(shell.getData() instanceof MessageDialog) || !shell.isVisible()) {
                        continue;
                    }
                    StringBuilder text = new StringBuilder(shell.getText());
                    List<Button> buttons = new ArrayList<Button>();
                    collect(shell, text, buttons);
                    Boolean answer = Boolean.TRUE;
                    for (Map.Entry<String, Boolean> e : answers.entrySet()) {
                        if (text.indexOf(e.getKey()) >= 0) {
                            answer = e.getValue();
                            break;
                        }
                    }
                    dialogs.add(text.toString());
                    // a MessageDialog button's data is its index: 0 is OK/Yes, 1 Cancel/No (GTK shows them reversed)
                    Integer wanted = answer || buttons.size() < 2 ? 0 : 1;
                    for (Button button : buttons) {
                        if (wanted.equals(button.getData())) {
                            button.notifyListeners(SWT.Selection, new Event());
                            break;
                        }
                    }
                }
                if (answering && !display.isDisposed()) {
                    display.timerExec(200, this);
                }
            }
        });
    }

    private static void collect(Composite composite, StringBuilder text, List<Button> buttons) {
        for (Control c : composite.getChildren()) {
            if (c instanceof Label) {
                text.append('|').append(((Label) c).getText());
            } else if (c instanceof Button) {
                buttons.add((Button) c);
            } else if (c instanceof Composite) {
                collect((Composite) c, text, buttons);
            }
        }
    }

    private static Shell shell(String title) {
        for (Shell shell : Display.getCurrent().getShells()) {
            if (!shell.isDisposed() && shell.isVisible() && title.equals(shell.getText().trim())) {
                return shell;
            }
        }
        return null;
    }

    private static void collectControls(Composite composite, List<Control> controls) {
        for (Control c : composite.getChildren()) {
            controls.add(c);
            if (c instanceof Composite) {
                collectControls((Composite) c, controls);
            }
        }
    }

    private static void pressTool(String text) {
        List<Control> controls = new ArrayList<Control>();
        collectControls(PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell(), controls);
        for (Control c : controls) {
            if (c instanceof ToolBar) {
                for (ToolItem item : ((ToolBar) c).getItems()) {
                    if (text.equals(item.getText())) {
                        item.notifyListeners(SWT.Selection, new Event());
                        return;
                    }
                }
            }
        }
        throw new IllegalArgumentException("no toolbar button " + text);
    }

    private static void collectToolItems(Composite composite, List<String> tools) {
        for (Control c : composite.getChildren()) {
            if (c instanceof ToolBar) {
                for (ToolItem item : ((ToolBar) c).getItems()) {
                    if (item.getText().length() > 0) {
                        tools.add(item.getText());
                    }
                }
            }
            if (c instanceof Composite) {
                collectToolItems((Composite) c, tools);
            }
        }
    }
}
