package cn.com.drabevia.ab.a5.runtime.logiclet;

import static cn.com.drabevia.ab.a5.runtime.logiclet.LogicletServer.end;
import static cn.com.drabevia.ab.a5.runtime.logiclet.LogicletServer.invoke;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** File and compress logiclets called by name on the started runtime, on a temp folder. */
class FileLogicletsTest {

	@TempDir
	File dir;

	@BeforeAll
	static void start() throws Exception {
		LogicletServer.start();
	}

	private String path(String name) {
		return new File(dir, name).getAbsolutePath();
	}

	@Test
	void fileLogiclets() throws Throwable {
		invoke("WriteServerFile", path("a/one.txt"), "hello\nworld\n", "false");
		invoke("WriteServerFile", path("a/one.txt"), "more\n", "true");
		assertEquals("world", new String((byte[]) invoke("ReadServerFile", path("a/one.txt"), 6, 5).get("readContent"), StandardCharsets.UTF_8));
		assertEquals(Arrays.asList("hello", "world", "more"), invoke("ReadServerFileAllLines", path("a/one.txt"), null, "UTF-8").get("result"));
		assertEquals("true", end("ServerFileExist", "filePath", path("a/one.txt")));
		invoke("ServerFileCopy", path("a/one.txt"), path("b"));
		invoke("ServerFileRename", path("b/one.txt"), path("b/two.txt"));
		assertEquals("hello\nworld\nmore\n", new String(Files.readAllBytes(new File(dir, "b/two.txt").toPath()), StandardCharsets.UTF_8));
		assertEquals("3e079718d4006e9d757934ce54439418", invoke("GetServerFileMD5", path("b/two.txt")).get("md5String"));
		List<?> files = (List<?>) invoke("ListServerFile", dir.getAbsolutePath()).get("fileList");
		assertTrue(files.contains(path("a/one.txt")) && files.contains(path("b/two.txt")), String.valueOf(files));
		invoke("ServerFileDelete", path("b/two.txt"));
		assertEquals("false", end("ServerFileExist", "filePath", path("b/two.txt")));
	}

	/** The separator is taken as it is, not as a regular expression. */
	@Test
	void readAllLinesSplitsAtAPipe() throws Throwable {
		invoke("WriteServerFile", path("p.txt"), "a|b.c\n", "false");
		assertEquals(Arrays.asList(Arrays.asList("a", "b.c")), invoke("ReadServerFileAllLines", path("p.txt"), "|", "UTF-8").get("result"));
	}

	/** A resource file that cannot be read, or of an unknown type, is an error, not an empty result. */
	@Test
	void readResourceFileReportsItsFailures() throws Throwable {
		invoke("WriteServerFile", path("r.properties"), "k=v\n", "false");
		assertEquals("v", invoke("ReadServerResourceFile", "properties", path("r.properties"), "UTF-8", "k").get("result"));
		assertThrows(NoSuchMethodException.class, () -> invoke("ReadServerResourceFile", "xml", path("r.properties"), "UTF-8", "k"));
		assertThrows(InvocationTargetException.class, () -> invoke("ReadServerResourceFile", "properties", dir.getAbsolutePath(), "UTF-8", "k"));
	}

	/** Setting one key of a UTF-8 properties file keeps the other keys' Chinese values as they were. */
	@Test
	void writeResourceFileKeepsTheOtherValues() throws Throwable {
		invoke("WriteServerFile", path("w.properties"), "branch=苏州分行\n", "false");
		invoke("WriteServerResourceFile", "properties", path("w.properties"), "UTF-8", "teller", "张三");
		assertEquals("苏州分行", invoke("ReadServerResourceFile", "properties", path("w.properties"), "UTF-8", "branch").get("result"));
		assertEquals("张三", invoke("ReadServerResourceFile", "properties", path("w.properties"), "UTF-8", "teller").get("result"));
	}

	@Test
	void compressLogiclets() throws Throwable {
		invoke("WriteServerFile", path("a/one.txt"), "zipped text", "false");
		invoke("ServerFileCompress", "zip", path("a"), path("a.zip"));
		invoke("ServerFileCompress", "unzip", path("a.zip"), path("un"));
		assertEquals("zipped text", new String(Files.readAllBytes(new File(dir, "un/a/one.txt").toPath()), StandardCharsets.UTF_8));
		// an operation left out neither zips nor unzips, and is an error
		assertThrows(IllegalArgumentException.class, () -> invoke("ServerFileCompress", null, path("a"), path("b.zip")));
		invoke("CompressServerFiles", path("a"), path("z"), "compress", "zip");
		invoke("CompressServerFiles", path("z"), path("unz"), "decompress", "zip");
		List<?> files = (List<?>) invoke("ListServerFile", path("unz")).get("fileList");
		assertEquals(1, files.size(), String.valueOf(files));
		assertEquals("zipped text", new String(Files.readAllBytes(new File((String) files.get(0)).toPath()), StandardCharsets.UTF_8));
	}

	/** Unzipping an archive that is not there is an error, not a success with nothing extracted. */
	@Test
	void unzipOfAMissingArchiveFails() {
		assertThrows(FileNotFoundException.class, () -> invoke("ServerFileCompress", "unzip", path("none.zip"), path("un")));
	}

	@Test
	void tarOfLongPath() throws Throwable {
		String longName = "a/folder-with-a-rather-long-name-of-sixty-characters-abcdefgh/file-with-a-rather-long-name-of-sixty-characters-abcdef.txt";
		invoke("WriteServerFile", path(longName), "packed text", "false");
		invoke("PackServerFiles", path("a"), path("a.tar"), "pack", "tar");
		invoke("PackServerFiles", path("a.tar"), path("untar"), "unpack", "tar");
		assertEquals("packed text", new String(Files.readAllBytes(new File(dir, "untar/" + longName).toPath()), StandardCharsets.UTF_8));
	}
}
