package cn.com.drabevia.ab.product.probe;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Test probe for ProductUpdateIT, a bundle started with the product in its own process: at each
 * start it prints the parts' bundles as "probe: &lt;name&gt;_&lt;version&gt; ...", then, as a user,
 * starts the update in the update wizard ("开始更新") and answers OK to every message dialog
 * (among them the restart question). No key ships: the key check's dialog, which may open over the
 * restart question and holds it until answered, is answered as a user without a key does ("都不选择",
 * after which the product goes on).
 */
public class UpdateProbe implements BundleActivator, Runnable {

    private volatile boolean running = true;

    @Override
    public void start(BundleContext context) {
        StringBuilder parts = new StringBuilder("probe:");
        for (Bundle b : context.getBundles()) {
            if (b.getSymbolicName() != null && b.getSymbolicName().startsWith("cn.com.drabevia")) {
                parts.append(' ').append(b.getSymbolicName()).append('_').append(b.getVersion());
            }
        }
        System.out.println(parts);
        Thread t = new Thread(() -> {
            while (running) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    return;
                }
                for (Thread thread : Thread.getAllStackTraces().keySet()) {
                    Display display = Display.findDisplay(thread);
                    try {
                        if (display != null && !display.isDisposed()) {
                            display.asyncExec(this);
                        }
                    } catch (RuntimeException e) {
                        // a display still being made, or just disposed
                    }
                }
            }
        }, "update-probe");
        t.setDaemon(true);
        t.start();
    }

    @Override
    public void stop(BundleContext context) {
        running = false;
    }

    /** On the UI thread: answers the open dialogs. */
    @Override
    public void run() {
        for (Shell shell : Display.getCurrent().getShells()) {
            if (shell.isDisposed() || !shell.isVisible()) {
                continue;
            }
            for (Button button : buttons(shell)) {
                boolean wizard = shell.getData() instanceof WizardDialog && button.getText().startsWith("开始更新");
                // a MessageDialog button's data is its index: 0 is OK
                boolean ok = shell.getData() instanceof MessageDialog && Integer.valueOf(0).equals(button.getData());
                boolean noKey = button.getText().equals("都不选择");
                if ((wizard || ok || noKey) && button.isEnabled()) {
                    System.out.println("probe: presses " + button.getText() + " in " + shell.getText());
                    button.notifyListeners(SWT.Selection, new Event());
                    return;
                }
            }
        }
    }

    private static List<Button> buttons(Composite composite) {
        List<Button> buttons = new ArrayList<Button>();
        for (Control c : composite.getChildren()) {
            if (c instanceof Button) {
                buttons.add((Button) c);
            } else if (c instanceof Composite) {
                buttons.addAll(buttons((Composite) c));
            }
        }
        return buttons;
    }
}
