package cn.com.drabevia.ab.a4.client.gui.adore;

import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.utils.IDGenerator;
import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.AdoreShell;
import cn.com.drabevia.adore.widget.Button;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Label;
import cn.com.drabevia.adore.widget.RootComposite;
import cn.com.drabevia.adore.widget.Select;
import cn.com.drabevia.adore.widget.Text;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A message box over a domain panel (or over the whole client when there is none): a shell with a
 * title (the message type), the content, an optional input (a text or a combo) and buttons. A
 * click on a button closes the box and reports the button's index, or for an input box a map with
 * "returnCode" (the index) and "inputText". Open boxes are found by id, and a panel lists its own
 * through its PanelMessageBoxRegister. Runs on the display thread.
 */
public class PanelMessageBox implements IPanelBox {

	/** Event type of a click in the widget toolkit. */
	static final int CLICK = 38;

	private static final Map<String, PanelMessageBox> boxes = new ConcurrentHashMap<String, PanelMessageBox>();

	private final String boxId;
	private final Domain domain;
	private final DomainPanel panel;
	private final RootComposite root;
	private final AdoreShell shell;
	private final Label contentLabel;
	private Text text;
	private Select select;
	private boolean disposed;

	public static PanelMessageBox getMessageBox(String boxId) {
		return boxId == null ? null : boxes.get(boxId);
	}

	public static PanelMessageBox openBox(DomainPanel panel, int style, String type, String content, String[] buttons,
			Callback<Integer> callback) {
		return openBox(null, panel, style, type, content, buttons, callback, null);
	}

	public static PanelMessageBox openBox(DomainPanel panel, int style, String type, String content, String[] buttons,
			int selectedIndex, Callback<Integer> callback, String details) {
		PanelMessageBox box = openBox(null, panel, style, type, content, buttons, callback, details);
		box.focusButton(selectedIndex);
		return box;
	}

	public static PanelMessageBox openBox(Domain domain, DomainPanel panel, int style, String type, String content,
			String[] buttons, final Callback<Integer> callback, String details) {
		PanelMessageBox box = new PanelMessageBox(domain, panel, style, type, content, details);
		box.addButtons(buttons, box.indexHandler(callback));
		box.show();
		return box;
	}

	/**
	 * A box with buttons whose index goes to callback, not yet shown.
	 */
	public PanelMessageBox(DomainPanel panel, int style, String type, String content, String[] buttons,
			Callback<Integer> callback) {
		this(null, panel, style, type, content, null);
		addButtons(buttons, indexHandler(callback));
	}

	private ButtonHandler indexHandler(final Callback<Integer> callback) {
		return new ButtonHandler() {
			@Override
			public void clicked(int index) {
				if (callback != null) {
					callback.call(index);
				}
			}
		};
	}

	/**
	 * Told of a button click while the box listens for pauses (see setPauseListener).
	 */
	public interface DialogEventHandler {
		void buttonClicked(PanelMessageBox box, int index, String text);
	}

	/**
	 * An input box: a text (comboItems null) or a combo of comboItems, starting with initialText.
	 */
	public static PanelMessageBox openBox(DomainPanel panel, int style, String title, String message, String initialText,
			String[] comboItems, String[] buttons, final Callback<Map<String, Object>> callback) {
		final PanelMessageBox box = new PanelMessageBox(null, panel, style, title, message, null);
		if (comboItems == null) {
			box.text = new Text(box.shell, 0);
			box.text.setText(initialText == null ? "" : initialText);
		} else {
			box.select = new Select(box.shell, 0);
			box.select.setItems(comboItems);
			box.select.setText(initialText == null ? "" : initialText);
		}
		box.addButtons(buttons, new ButtonHandler() {
			@Override
			public void clicked(int index) {
				if (callback != null) {
					Map<String, Object> result = new HashMap<String, Object>();
					result.put("returnCode", index);
					result.put("inputText", box.inputText);
					callback.call(result);
				}
			}
		});
		box.show();
		return box;
	}

	private interface ButtonHandler {
		void clicked(int index);
	}

	private String inputText;
	private Button[] buttonWidgets = new Button[0];
	private boolean pauseListener;
	private DialogEventHandler dialogEventHandler;

	private PanelMessageBox(Domain domain, DomainPanel panel, int style, String type, String content, String details) {
		this.boxId = "PanelMessageBox_" + IDGenerator.nextLocal();
		this.panel = panel;
		this.domain = domain != null ? domain : (panel != null ? panel.getDomain() : null);
		Container parent;
		if (panel != null && panel.getPanelComposite() != null) {
			root = null;
			parent = panel.getPanelComposite();
		} else {
			root = new RootComposite(AdoreDisplay.getCurrent(), 0);
			parent = root;
		}
		shell = new AdoreShell(parent, style);
		shell.setTitle(type == null ? "" : type);
		contentLabel = new Label(shell, 0);
		contentLabel.setText(content == null ? "" : content);
		if (details != null && details.length() > 0) {
			Label detailLabel = new Label(shell, 0);
			detailLabel.setText(details);
		}
		boxes.put(boxId, this);
		if (this.domain != null) {
			this.domain.getBoxIdList().add(boxId);
		}
		if (panel != null && panel.getPanelComposite() != null) {
			PanelMessageBoxRegister register = UIContextUtil.getLocal(panel.getPanelComposite(), PanelMessageBoxRegister.class);
			if (register == null) {
				register = new PanelMessageBoxRegister();
				panel.getPanelComposite().setData(PanelMessageBoxRegister.class.getName(), register);
			}
			register.getPanelBoxList().add(this);
		}
	}

	public void show() {
		if (!disposed) {
			shell.show();
		}
	}

	/**
	 * While listening for pauses, a click does not close the box: it goes to the dialog event
	 * handler, and the box stays until its owner disposes it.
	 */
	public void setPauseListener(boolean pauseListener) {
		this.pauseListener = pauseListener;
	}

	public void setDialogEventHandler(DialogEventHandler handler) {
		this.dialogEventHandler = handler;
	}

	public void addKeyListener(cn.com.drabevia.adore.event.KeyListener listener) {
		shell.addKeyListener(listener);
	}

	/**
	 * Clicks the first button with the given text, as the user would.
	 */
	public void doClickButton(String text) {
		for (Button b : buttonWidgets) {
			if (text != null && text.equals(b.getText())) {
				b.notifyEvent(CLICK, new Event(new com.alibaba.fastjson.JSONObject(), b));
				return;
			}
		}
	}

	private void addButtons(String[] buttons, final ButtonHandler handler) {
		if (buttons == null) {
			// a box given no buttons (ShowMessage's) still gets an OK, so the user can answer it
			buttons = new String[] { "确定" };
		}
		buttonWidgets = new Button[buttons.length];
		for (int i = 0; i < buttons.length; i++) {
			final int index = i;
			Button button = new Button(shell, 0);
			button.setText(buttons[i]);
			button.addListener(CLICK, new IEventListener() {
				@Override
				public void handleEvent(Event event) {
					if (disposed) {
						return;
					}
					if (pauseListener) {
						if (dialogEventHandler != null) {
							dialogEventHandler.buttonClicked(PanelMessageBox.this, index, buttonWidgets[index].getText());
						}
						return;
					}
					if (text != null) {
						inputText = text.getText();
					} else if (select != null) {
						inputText = select.getText();
					}
					dispose();
					handler.clicked(index);
				}
			});
			buttonWidgets[i] = button;
		}
	}

	private void focusButton(int index) {
		if (index >= 0 && index < buttonWidgets.length) {
			buttonWidgets[index].setFocus();
		}
	}

	@Override
	public String getBoxId() {
		return boxId;
	}

	@Override
	public DomainPanel getPanel() {
		return panel;
	}

	public boolean isDisposed() {
		return disposed;
	}

	public void setVisible(boolean visible) {
		if (!disposed) {
			shell.setVisible(visible);
		}
	}

	public void updateContent(String content) {
		if (!disposed) {
			contentLabel.setText(content == null ? "" : content);
		}
	}

	@Override
	public void dispose() {
		if (disposed) {
			return;
		}
		disposed = true;
		boxes.remove(boxId);
		if (domain != null) {
			domain.getBoxIdList().remove(boxId);
		}
		if (panel != null && panel.getPanelComposite() != null) {
			PanelMessageBoxRegister register = UIContextUtil.getLocal(panel.getPanelComposite(), PanelMessageBoxRegister.class);
			if (register != null) {
				register.getPanelBoxList().remove(this);
			}
		}
		if (!shell.isDisposed()) {
			shell.dispose();
		}
		if (root != null && !root.isDisposed()) {
			root.dispose();
		}
	}
}
