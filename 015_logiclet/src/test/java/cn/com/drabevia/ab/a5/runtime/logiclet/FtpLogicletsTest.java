package cn.com.drabevia.ab.a5.runtime.logiclet;

import static cn.com.drabevia.ab.a5.runtime.logiclet.LogicletServer.invoke;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import cn.com.drabevia.ab.a5.runtime.logiclet.ftp.VersionUtil;

import org.apache.commons.io.IOUtils;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

/** FTP and SFTP logiclets called by name against loopback servers on free ports. */
class FtpLogicletsTest {

	@TempDir
	File local;

	@TempDir
	File remote;

	@BeforeAll
	static void start() throws Exception {
		LogicletServer.start();
	}

	private File write(String name, String text) throws IOException {
		File file = new File(local, name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	void ftpUploadAndVersionedDownload() throws Throwable {
		FakeFtpServer server = new FakeFtpServer();
		server.setServerControlPort(0);
		UnixFakeFileSystem fs = new UnixFakeFileSystem();
		fs.add(new DirectoryEntry("/home"));
		server.setFileSystem(fs);
		server.addUserAccount(new UserAccount("teller", "secret", "/home"));
		server.start();
		try {
			String port = String.valueOf(server.getServerControlPort());
			File src = write("up/report.txt", "day end");
			invoke("FtpUpload", "127.0.0.1", port, "teller", "secret", src.getAbsolutePath(), "/home/report.txt", "UTF-8", null, "PASSIVE");
			assertEquals("day end", IOUtils.toString(((FileEntry) fs.getEntry("/home/report.txt")).createInputStream(), StandardCharsets.UTF_8));

			File dest = new File(local, "down/report.txt");
			dest.getParentFile().mkdirs();
			invoke("FtpDownload", "127.0.0.1", port, "teller", "secret", "/home/report.txt", dest.getAbsolutePath(), "v1", "UTF-8", null, "PASSIVE");
			assertEquals("day end", read(dest));
			// the same version is not fetched again; a new one is
			((FileEntry) fs.getEntry("/home/report.txt")).setContents("day end 2");
			invoke("FtpDownload", "127.0.0.1", port, "teller", "secret", "/home/report.txt", dest.getAbsolutePath(), "v1", "UTF-8", null, "PASSIVE");
			assertEquals("day end", read(dest));
			invoke("FtpDownload", "127.0.0.1", port, "teller", "secret", "/home/report.txt", dest.getAbsolutePath(), "v2", "UTF-8", null, "PASSIVE");
			assertEquals("day end 2", read(dest));
			// a file the server does not have is an error, and its version is not recorded as fetched
			File none = new File(local, "none.txt");
			assertThrows(IOException.class, () -> invoke("FtpDownload", "127.0.0.1", port, "teller", "secret", "/home/none.txt",
					none.getAbsolutePath(), "v1", "UTF-8", null, "PASSIVE"));
			assertFalse(new File(local, "none.txt.version").exists());

			assertThrows(IOException.class, () -> invoke("FtpUpload", "127.0.0.1", port, "teller", "wrong",
					src.getAbsolutePath(), "/home/x.txt", "UTF-8", null, "PASSIVE"));
		} finally {
			server.stop();
		}
	}

	@Test
	void sftpUploadDownloadAndOperations() throws Throwable {
		SshServer server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		server.setPort(0);
		server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		server.setPasswordAuthenticator((user, password, session) -> "teller".equals(user) && "secret".equals(password));
		server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		server.setFileSystemFactory(new VirtualFileSystemFactory(remote.toPath()));
		server.start();
		String home0 = System.getProperty("user.home");
		try {
			String port = String.valueOf(server.getPort());
			File src = write("up/a.txt", "sftp text");
			// every SFTP logiclet checks the host key strictly against ~/.ssh/known_hosts: an
			// unknown host is refused, a known one is served
			System.setProperty("user.home", local.getAbsolutePath());
			assertThrows(Exception.class, () -> invoke("SftpUpload", "127.0.0.1", port, "teller", "secret", src.getAbsolutePath(), "/in/box/a.txt"));
			assertFalse(new File(remote, "in/box/a.txt").exists());
			Map<String, Object> out = invoke("SftpOperations", "127.0.0.1", port, "teller", "secret", "isExistFile",
					Arrays.asList("/in/box/a.txt"));
			assertEquals("99", out.get("errCode"));
			File knownHosts = new File(local, ".ssh/known_hosts");
			knownHosts.getParentFile().mkdirs();
			PublicKey hostKey = server.getKeyPairProvider().loadKeys(null).iterator().next().getPublic();
			Files.write(knownHosts.toPath(), ("[127.0.0.1]:" + port + " " + PublicKeyEntry.toString(hostKey) + "\n").getBytes(StandardCharsets.UTF_8));
			invoke("SftpUpload", "127.0.0.1", port, "teller", "secret", src.getAbsolutePath(), "/in/box/a.txt");
			assertEquals("sftp text", read(new File(remote, "in/box/a.txt")));
			// a relative target is entered from the session's home, folder by folder; a bare name goes into the home
			invoke("SftpUpload", "127.0.0.1", port, "teller", "secret", src.getAbsolutePath(), "out/day/r.txt");
			assertEquals("sftp text", read(new File(remote, "out/day/r.txt")));
			invoke("SftpUpload", "127.0.0.1", port, "teller", "secret", src.getAbsolutePath(), "r.txt");
			assertEquals("sftp text", read(new File(remote, "r.txt")));

			File dest = new File(local, "down/b.txt");
			invoke("SftpDownload", "127.0.0.1", port, "teller", "secret", "/in/box/a.txt", dest.getAbsolutePath(), "v1");
			assertEquals("sftp text", read(dest));

			out = invoke("SftpOperations", "127.0.0.1", port, "teller", "secret", "isExistFile", Arrays.asList("/in/box/a.txt"));
			assertEquals("true", out.get("result"), String.valueOf(out));
			invoke("SftpOperations", "127.0.0.1", port, "teller", "secret", "rename", Arrays.asList("/in/box/a.txt", "/in/box/c.txt"));
			assertEquals("sftp text", read(new File(remote, "in/box/c.txt")));
			out = invoke("SftpOperations", "127.0.0.1", port, "teller", "secret", "isExistFile", Arrays.asList("/in/box/a.txt"));
			assertEquals("false", out.get("result"));
		} finally {
			System.setProperty("user.home", home0);
			server.stop();
		}
	}

	/** A batch entry whose version is current drops out with its version, so the others keep theirs. */
	@Test
	void batchVersionsStayWithTheirFiles() throws IOException {
		write("a.txt.version", "va");
		List<String> versions = new ArrayList<String>(Arrays.asList("va", "vb"));
		List<String> dests = new ArrayList<String>(Arrays.asList(new File(local, "a.txt").getPath(), new File(local, "b.txt").getPath()));
		List<String> srcs = new ArrayList<String>(Arrays.asList("/r/a.txt", "/r/b.txt"));
		VersionUtil.compareVersion(versions, dests, srcs);
		VersionUtil.batchRefreshVersion(versions, dests, srcs);
		assertEquals("vb", read(new File(local, "b.txt.version")));
	}
}
