/*
 * Plays audio in the current domain panel. handleCommand resolves the path with getImagePath and
 * creates or reuses a hidden Audio widget in one syncExec block. A resolution error is carried out
 * of that block and given to the callback; otherwise the callback gets "success".
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.audio;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.pub.resource.ResourceManager;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.layout.RowGridLayout;
import cn.com.drabevia.adore.layout.RowGridLayoutData;
import cn.com.drabevia.adore.widget.Audio;
import cn.com.drabevia.adore.widget.Composite;
import cn.com.drabevia.adore.widget.Container;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 播放音频<br/>
 * 命令名：AudioPlay<br/>
 * 参数：<br/>
 * <blockquote>
 * <th>{@link String} path 音频路径</th>
 * </blockquote>
 */
public class AudioPlay implements ICommandHandler {

	@Override
	public void handleCommand(final Command command, final Callback<CommandResult> callback) throws Exception {
		final String audioPath = command.stringParameter("path");
		final DomainPanel panel = LogicRealmTask.getCurrent().get(DomainPanel.class);

		// The one-slot array lets the anonymous Runnable hand back an exception; the check after
		// syncExec reads it once the block has run.
		final Exception[] exce = new Exception[1];
		AdoreDisplay.getCurrent().syncExec(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				String path = null;
				try {
					path = getImagePath(audioPath);
				} catch (Exception e) {
					exce[0] = e;
					return;
				}

				Container container = panel.getPanelComposite();
				// The first call stores its Audio on the panel composite under "_AudioPlay_";
				// later calls only swap the path and restart that same widget instead of adding
				// another.
				Audio oldAudio = (Audio) container.getData("_AudioPlay_");
				if (oldAudio != null) {
					oldAudio.setAudioPath(path);
					oldAudio.start();
				} else {
					Map<String, String> map = new HashMap<String, String>();
					// The same display:none rule is applied to both the wrapper and the player, so
					// neither is shown.
					map.put("display", "none !important;");
					Composite com = new Composite(container, 0);
					com.setLayout(new RowGridLayout(1));
					com.setCss(map);

					Audio audio = new Audio(com, 0);
					audio.setLayoutData(new RowGridLayoutData(0));
					audio.setCss(map);
					audio.setAudioPath(path);
					audio.start();
					com.layout();
					com.refresh();

					container.setData("_AudioPlay_", audio);
				}
			}
		});

		if (exce[0] != null) {
			callback.handleException(exce[0]);
		} else
			callback.call(new CommandResult("success"));
	}

	// 取图片地址
	protected String getImagePath(String imagePath) throws Exception {
		if (imagePath == null || imagePath.trim().length() == 0) {
			return null;
		}

		// 网络地址直接返回
		if (imagePath.startsWith("http://") || imagePath.startsWith("https://")) {
			return imagePath;
		}

		// 本地相对地址
		String prefex = "file://";
		String path = imagePath;
		if (imagePath.startsWith(prefex)) {
			path = imagePath.replace(prefex, "");
		}

		// Any failure in the resource lookup is swallowed, so the path is then tried as an
		// ordinary file.
		try {
			URL url = ResourceManager.getDefault().getResourceURL(path);
			File f = new File(url.toURI());
			return prefex + f.getAbsolutePath();
		} catch (Throwable e) {
		}

		// 本地绝对地址
		File f = new File(path);
		if (f.isFile()) {
			return prefex + f.getAbsolutePath();
		}
		throw new FileNotFoundException(imagePath);
	}

}
