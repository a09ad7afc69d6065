package cn.com.drabevia.ab.a4.client.lfc.guilin.bank.clearFile;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.drabevia.ab.a4.client.gui.adore.AdoreClient;
import cn.com.drabevia.ab.a4.client.gui.adore.AdoreClientTest;
import cn.com.drabevia.ab.a4.pub.extension.ExtensionRegistryFactory;
import cn.com.drabevia.ab.a4.pub.extension.IABConfigurationElement;
import cn.com.drabevia.ab.a4.pub.extension.IABExtension;
import cn.com.drabevia.ab.a4.pub.prerequisite.IPrerequisite;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The old-file clean-up as the client's start runs it (007's plugin.xml): the folders of the
 * setting FileNeedDeleteDir, beside the configuration folder, lose the files older than
 * fileExitDays. Its settings come through Platform's preferences service, as the client's start
 * sets it up (AdoreClient.startPlatform) on a copy of the client's configuration folder; the rest
 * of the client (its view, the server) plays no part in the clean-up.
 */
class ClearFilePrerequisiteTest {

	@Test
	void fileOlderThanItsSettingIsRemoved() throws Exception {
		File configuration = AdoreClientTest.app();
		Files.write(new File(configuration, ".settings/cn.com.drabevia.ab.a4.client.gui.adore.prefs").toPath(),
				"FileNeedDeleteDir=logs\nfileExitDays=2\n".getBytes(StandardCharsets.ISO_8859_1));
		AdoreClient.startPlatform();
		File logs = new File(configuration.getParentFile(), "logs/trade");
		logs.mkdirs();
		File old = new File(logs, "old.log");
		File recent = new File(logs, "recent.log");
		Files.write(old.toPath(), "old".getBytes(StandardCharsets.ISO_8859_1));
		Files.write(recent.toPath(), "recent".getBytes(StandardCharsets.ISO_8859_1));
		assertTrue(old.setLastModified(System.currentTimeMillis() - 3L * 24 * 60 * 60 * 1000));

		for (IABExtension ext : ExtensionRegistryFactory.getRegistry().getExtensionPoint("cn.com.drabevia.ab.a4.pub.prerequisite").getExtensions()) {
			for (IABConfigurationElement element : ext.getConfigurationElements()) {
				if (ClearFilePrerequisite.class.getName().equals(element.getAttribute("class"))) {
					assertTrue(((IPrerequisite) element.createExecutableExtension("class")).start(null).isOK());
				}
			}
		}
		// the clean-up waits 3 minutes after the start; an interrupt ends the wait early
		long deadline = System.currentTimeMillis() + 10000;
		while (old.exists() && System.currentTimeMillis() < deadline) {
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				for (StackTraceElement frame : t.getStackTrace()) {
					if (frame.getClassName().startsWith(ClearFilePrerequisite.class.getName() + "$")) {
						t.interrupt();
					}
				}
			}
			Thread.sleep(50);
		}
		assertFalse(old.exists());
		assertTrue(recent.exists());
	}
}
