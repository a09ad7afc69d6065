/*
 * Copies files between the local disk and a remote host over SFTP with JSch, logging in by
 * password. Each public method builds a session with strict host-key checking, connects it with a
 * 30-second timeout, opens one sftp channel with a 1-second timeout, and hands that channel to a
 * private worker. The batch variants reuse that single channel for every path pair. Sessions and
 * channels are disconnected in finally blocks on success and on failure.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.ftp;

import cn.com.drabevia.ab.a5.runtime.utils.FileUtil;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SftpUtil {
	/**
	 * Shared by both workers to log a failure before it is rethrown.
	 */
	private static Log logger = LogFactory.getLog(SftpUtil.class);

	public SftpUtil() {
	}

	/**
	 * Loads the host keys of the user's ~/.ssh/known_hosts (for these transfers and SftpExecutor);
	 * with strict checking a host whose key is not there is refused.
	 */
	static void setKnownHosts(JSch jsch) throws JSchException {
		// With user.home "/home/app" and '/' as separator, this yields
		// "/home/app/.ssh/known_hosts".
		String knownHosts = System.getProperty("user.home") + File.separator
				+ ".ssh" + File.separator + "known_hosts";
		// If the file is absent, no keys are loaded, and the callers' "yes" setting then makes
		// session.connect fail for any host.
		if (new File(knownHosts).isFile()) {
			jsch.setKnownHosts(knownHosts);
		}
	}

	/**
	 * A negative port selects JSch's default SSH port through the two-argument getSession.
	 */
	public static void uploadFile(String ip, int port, String userName,
			String password, String srcPath, String destPath) throws Exception {
		Session session = null;
		Channel channel = null;

		JSch jsch = new JSch();
		setKnownHosts(jsch);

		if (port < 0) {
			session = jsch.getSession(userName, ip);
		} else {
			session = jsch.getSession(userName, ip, port);
		}

		if (session == null) {
			throw new NullPointerException("session is null");
		}

		session.setPassword(password);
		// "yes" refuses the connection unless the server key matches an entry loaded by
		// setKnownHosts.
		session.setConfig("StrictHostKeyChecking", "yes");
		// Both timeouts are in milliseconds: 30000 for the session and 1000 for the channel below.
		session.connect(30000);
		try {
			channel = session.openChannel("sftp");
			channel.connect(1000);
			ChannelSftp sftp = (ChannelSftp) channel;
			uploadFile(sftp, srcPath, destPath);
		} catch (Exception e) {
			throw e;
		} finally {
			if (session != null) {
				session.disconnect();
			}

			if (channel != null) {
				channel.disconnect();
			}
		}
	}

	/**
	 * Pairs are matched by index, so destPath needs at least as many entries as srcPath. A shorter
	 * list throws IndexOutOfBoundsException after the earlier files were already sent.
	 */
	public static void batchUploadFiles(String ip, int port, String userName,
			String password, List<String> srcPath, List<String> destPath)
			throws Exception {
		Session session = null;
		Channel channel = null;

		JSch jsch = new JSch();
		setKnownHosts(jsch);

		if (port < 0) {
			session = jsch.getSession(userName, ip);
		} else {
			session = jsch.getSession(userName, ip, port);
		}

		if (session == null) {
			throw new Exception("session is null");
		}

		session.setPassword(password);
		session.setConfig("StrictHostKeyChecking", "yes");
		session.connect(30000);
		try {
			channel = session.openChannel("sftp");
			channel.connect(1000);
			ChannelSftp sftp = (ChannelSftp) channel;
			// The first failure ends the loop, and files uploaded before it stay on the server.
			for (int i = 0; i < srcPath.size(); i++) {
				uploadFile(sftp, srcPath.get(i), destPath.get(i));
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (session != null) {
				session.disconnect();
			}

			if (channel != null) {
				channel.disconnect();
			}
		}
	}

	private static void uploadFile(ChannelSftp sftp, String srcPath,
			String destPath) throws Exception {
		File srcFile = new File(srcPath);
		// Rejects an unusable source before any remote directory is entered or created.
		if (!srcFile.exists() || !srcFile.isFile() || !srcFile.canRead()) {
			logger.error("源文件[" + srcPath + "]不存在或不是文件或不可读");
			throw new Exception("源文件[" + srcPath + "]不存在或不是文件或不可读");
		}

		String destFileName = FileUtil.getFileName(destPath);
		// a name without any separator has no folder (getFolderName would return the name itself)
		String destFolder = destFileName.equals(destPath) ? "" : FileUtil.getFolderName(destPath);

		// A folder of "/data/in" splits into "", "data" and "in"; the empty first part is skipped
		// below.
		String[] directoryNames = destFolder.split("/");

		// enter the target directory level by level, creating missing ones
		if (destPath.startsWith("/")) {
			// Resetting to the root or the login home makes each upload independent of the
			// directory an earlier batch item left the channel in.
			sftp.cd("/");
		} else {
			sftp.cd(sftp.getHome());
		}
		for (int i = 0; i < directoryNames.length; i++) {
			if (directoryNames[i].isEmpty()) {
				continue;
			}
			// A failed cd is taken to mean the directory is missing. If mkdir then fails too, its
			// SftpException propagates.
			try {
				sftp.cd(directoryNames[i]);
			} catch (SftpException e) {
				sftp.mkdir(directoryNames[i]);
				sftp.cd(directoryNames[i]);
			}
		}
		try(InputStream instream = new FileInputStream(new File(srcPath))) {
			// put opens the file by its bare name in the directory just entered, replacing any
			// existing file.
			try(OutputStream outstream = sftp.put(destFileName)) {

				// Copies in 1024-byte chunks until read returns -1.
				byte[] b = new byte[1024];
				int n;
				while ((n = instream.read(b)) != -1) {
					outstream.write(b, 0, n);
				}

				outstream.flush();
			}
		} catch (IOException e) {
			logger.error("Sftp文件上传失败", e);
			throw e;
		}

	}

	public static void downloadFile(String ip, int port, String userName,
			String password, String srcPath, String destPath) throws Exception {
		Session session = null;
		Channel channel = null;

		JSch jsch = new JSch();
		setKnownHosts(jsch);

		if (port < 0) {
			session = jsch.getSession(userName, ip);
		} else {
			session = jsch.getSession(userName, ip, port);
		}

		if (session == null) {
			throw new Exception("session is null");
		}

		session.setPassword(password);
		session.setConfig("StrictHostKeyChecking", "yes");
		session.connect(30000);

		try {
			channel = session.openChannel("sftp");
			channel.connect(1000);
			ChannelSftp sftp = (ChannelSftp) channel;
			// Exceptions other than JSchException are not caught here and still propagate after
			// the finally block.
			downloadFile(sftp, srcPath, destPath);
		} catch (JSchException e) {
			throw e;
		} finally {
			if (session != null) {
				session.disconnect();
			}

			if (channel != null) {
				channel.disconnect();
			}
		}
	}

	/**
	 * Source and target lists are matched by index, as in batchUploadFiles.
	 */
	public static void batchDownloadFiles(String ip, int port, String userName,
			String password, List<String> srcPaths, List<String> destPaths)
			throws Exception {
		Session session = null;
		Channel channel = null;
		JSch jsch = new JSch();
		setKnownHosts(jsch);
		if (port < 0) {
			session = jsch.getSession(userName, ip);
		} else {
			session = jsch.getSession(userName, ip, port);
		}

		if (session == null) {
			throw new NullPointerException("session is null");
		}

		session.setPassword(password);
		session.setConfig("StrictHostKeyChecking", "yes");
		session.connect(30000);
		try {
			channel = session.openChannel("sftp");
			channel.connect(1000);
			ChannelSftp sftp = (ChannelSftp) channel;
			for (int i = 0; i < srcPaths.size(); i++) {
				downloadFile(sftp, srcPaths.get(i), destPaths.get(i));
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (session != null) {
				session.disconnect();
			}

			if (channel != null) {
				channel.disconnect();
			}
		}
	}

	private static void downloadFile(ChannelSftp sftp, String srcPath,
			String destPath) throws Exception {
		String destFileName = FileUtil.getFileName(destPath);
		String destFolder = FileUtil.getFolderName(destPath);

		// A relative source folder resolves against the channel's current directory, which in a
		// batch is wherever the previous item left it.
		sftp.cd(FileUtil.getFolderName(srcPath));
		String fileName = FileUtil.getFileName(srcPath);
		try {
			// ls serves as an existence check; an empty result and an SftpException are both
			// reported as a missing source.
			Vector f = sftp.ls(fileName);
			if (f == null || f.isEmpty()) {
				logger.error("源文件[" + srcPath + "]不存在");
				throw new Exception("源文件[" + srcPath + "]不存在");
			}
		} catch (SftpException se) {
			logger.error(se.getMessage(), se);
			throw new Exception("源文件[" + srcPath + "]不存在，原因:"
					+ se.getMessage());
		}
		// The local target directory tree is created before the output file is opened.
		File destDir = new File(destFolder);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		try (InputStream instream = sftp.get(fileName)) {
			// The target is rebuilt as folder + "/" + name from the two parts of destPath.
			try (OutputStream outstream = new FileOutputStream(new File(destFolder + "/"
					+ destFileName))) {
				byte[] b = new byte[1024];
				int n;
				while ((n = instream.read(b)) != -1) {
					outstream.write(b, 0, n);
				}

				outstream.flush();
			}
		} catch (IOException e) {
			logger.error("sftp文件下载失败", e);
			throw e;
		}
	}
}
