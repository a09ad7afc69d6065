package cn.com.drabevia.ab.a5.runtime.watchservice;

import java.io.File;
import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Watches directory trees (java.nio WatchService, one daemon thread per registration). Changes that
 * come close together (within QUIET_MILLIS of each other) are told to the listener once, as the set
 * of changed files that the filter accepts; new sub directories are watched too. Paths under the
 * excluded paths are not watched.
 */
public class AdvancedWatchService {

	private static final Log logger = LogFactory.getLog(AdvancedWatchService.class);

	private static final long QUIET_MILLIS = 300;

	public void register(File dir, IWatchServiceListener listener, IWatchServiceFilter filter, Path... excludes) throws IOException {
		if (dir == null || !dir.isDirectory()) {
			logger.warn("监听目录不存在, 不做监听: " + dir);
			return;
		}
		WatchService watchService = FileSystems.getDefault().newWatchService();
		List<Path> excluded = Arrays.asList(excludes);
		registerTree(watchService, dir.toPath(), excluded);
		Thread thread = new Thread(() -> watch(watchService, listener, filter, excluded), "WatchService-" + dir.getName());
		thread.setDaemon(true);
		thread.start();
		logger.info("开始监听目录: " + dir.getAbsolutePath());
	}

	private void registerTree(WatchService watchService, Path root, List<Path> excluded) throws IOException {
		Files.walkFileTree(root, new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
				if (isExcluded(dir, excluded)) {
					return FileVisitResult.SKIP_SUBTREE;
				}
				dir.register(watchService, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY,
						StandardWatchEventKinds.ENTRY_DELETE);
				return FileVisitResult.CONTINUE;
			}
		});
	}

	private boolean isExcluded(Path path, List<Path> excluded) {
		for (Path exclude : excluded) {
			if (path.toAbsolutePath().normalize().startsWith(exclude.toAbsolutePath().normalize())) {
				return true;
			}
		}
		return false;
	}

	private void watch(WatchService watchService, IWatchServiceListener listener, IWatchServiceFilter filter, List<Path> excluded) {
		try {
			while (true) {
				WatchKey key = watchService.take();
				Set<File> changed = new LinkedHashSet<File>();
				// gathers the events that follow within the quiet time into one notice
				while (key != null) {
					Path dir = (Path) key.watchable();
					for (WatchEvent<?> event : key.pollEvents()) {
						if (event.kind() == StandardWatchEventKinds.OVERFLOW) {
							continue;
						}
						Path path = dir.resolve((Path) event.context());
						if (isExcluded(path, excluded)) {
							continue;
						}
						File file = path.toFile();
						if (event.kind() == StandardWatchEventKinds.ENTRY_CREATE && file.isDirectory()) {
							try {
								registerTree(watchService, path, excluded);
							} catch (IOException e) {
								logger.error("注册监听目录失败: " + path, e);
							}
						}
						if (filter == null || filter.accept(file, file.isFile(), file.isDirectory())) {
							changed.add(file);
						}
					}
					key.reset();
					key = watchService.poll(QUIET_MILLIS, TimeUnit.MILLISECONDS);
				}
				if (!changed.isEmpty()) {
					try {
						listener.handle(changed);
					} catch (RuntimeException e) {
						logger.error("处理文件变化失败: " + changed, e);
					}
				}
			}
		} catch (InterruptedException | ClosedWatchServiceException e) {
			Thread.currentThread().interrupt();
		}
	}
}
