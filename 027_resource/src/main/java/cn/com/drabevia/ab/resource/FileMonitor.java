package cn.com.drabevia.ab.resource;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Watches files by polling: each watched file is checked every given period,
 * and its listener is told when the file's modification time changes (a file
 * that appears or disappears counts as a change).
 */
public class FileMonitor {

	private static final FileMonitor instance = new FileMonitor();

	private final Timer timer = new Timer("FileMonitor", true);

	public static FileMonitor getInstance() {
		return instance;
	}

	private FileMonitor() {
	}

	/**
	 * @param listener told the path on each change
	 * @param fileName path of the file to watch
	 * @param period milliseconds between checks
	 */
	public void addFileChangeListener(IFileChangeListener listener,
			String fileName, long period) {
		timer.schedule(new FileMonitorTask(listener, fileName), period, period);
	}

	private static class FileMonitorTask extends TimerTask {

		private final IFileChangeListener listener;

		private final String fileName;

		private final File file;

		private long lastModified;

		FileMonitorTask(IFileChangeListener listener, String fileName) {
			this.listener = listener;
			this.fileName = fileName;
			this.file = new File(fileName);
			this.lastModified = file.lastModified();
		}

		public void run() {
			long modified = file.lastModified();
			if (modified != lastModified) {
				lastModified = modified;
				try {
					listener.fileChanged(fileName);
				} catch (RuntimeException e) {
					// a failing listener must not stop the timer of all files
				}
			}
		}
	}
}
