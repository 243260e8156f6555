/*
 * These tests check that text written by EncryptOutputUtils is read back by DecryptInputUtils, and
 * how PropertiesUtils picks plain or decrypted reading. The mode comes from a switch file in
 * config.dir, from a named switch file, from a given flag, or from a companion file ending in
 * ".ept". The TemporaryFolder rule gives each test fresh files, so tests can reuse file names.
 * Tests that change the config.dir property or MAX_LENGTH restore them in finally blocks, because
 * both are process-wide and other tests would see the change.
 */
package com.jalrolix.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeFalse;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.security.GeneralSecurityException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SecurityTest {
	// Made with the README's openssl command from "user=admin\nport=8080\n", "user=admin" and "port=8080".
	private static final String CIPHER = "nrEgwQXpl573oeQE4ERI8XYW/+zsuq6Ob42XxTF+tS0=";
	private static final String CIPHER_USER = "LTaG6jchnJ8uHO81yhGlGw==";
	private static final String CIPHER_PORT = "jwemmC4JGUEJJ5cT0uk/Dg==";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes the content unencrypted, using the platform default charset, and returns the path for
	 * the loaders.
	 */
	private String plain(String name, String content) throws IOException {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), content.getBytes());
		return f.getPath();
	}

	/**
	 * Hands the content to the file encryptor. The content may already be the Base64 cipher text
	 * that the loaders decrypt after reading the file.
	 */
	private String encrypted(String name, String content) throws IOException {
		String path = new File(tmp.getRoot(), name).getPath();
		EncryptOutputUtils.encrypt(path, content);
		return path;
	}

	@Test
	public void encryptWritesOneOffsetIntPerByte() throws Exception {
		String path = encrypted("a.bin", "ab");
		try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
			// Two chars at four bytes per int give 8 bytes, and each int is CONST plus the char
			// code, so 'a' (97) reads as CONST + 97.
			assertEquals(8, new File(path).length());
			assertEquals(EncryptOutputUtils.CONST + 'a', in.readInt());
			assertEquals(EncryptOutputUtils.CONST + 'b', in.readInt());
		}
	}

	@Test
	public void decryptReadsTheTextBack() throws Exception {
		assertEquals("user=admin\nport=8080", DecryptInputUtils.decrypt(encrypted("a.bin", "user=admin\nport=8080")));
	}

	@Test
	public void loadPropertiesTakesTheModeFromConfigDir() throws Exception {
		// The first load runs before encrypt.conf exists in this folder, and the test expects it
		// to be decrypted. Writing IsEnCrypted=false there then makes the next load read plain
		// text.
		System.setProperty("config.dir", tmp.getRoot().getPath());
		try {
			PropertiesUtils p = new PropertiesUtils();
			p.loadProperties(encrypted("app.conf", CIPHER));
			assertEquals("8080", p.getProperty("port"));

			plain("encrypt.conf", "IsEnCrypted=false\n");
			p.loadProperties(plain("plain.conf", "port=9090\n"));
			assertEquals("9090", p.getProperty("port"));
		} finally {
			System.clearProperty("config.dir");
		}
	}

	@Test
	public void loadPropertiesWithNamedSwitchFile() throws Exception {
		PropertiesUtils p = new PropertiesUtils();
		// The switch path names a file that does not exist, and the data is still expected to be
		// decrypted.
		p.loadProperties(encrypted("app.conf", CIPHER), new File(tmp.getRoot(), "none").getPath());
		assertEquals("admin", p.getProperty("user"));

		p.loadProperties(plain("plain.conf", "user=root\n"), plain("switch", "IsEnCrypted=false\n"));
		assertEquals("root", p.getProperty("user"));
	}

	@Test
	public void loadPropertiesWithGivenModeKeepsLinesOnEmptyPlainFile() throws Exception {
		PropertiesUtils p = new PropertiesUtils();
		p.loadProperties(encrypted("app.conf", CIPHER), true);
		assertEquals("admin", p.getProperty("user"));

		// The test expects an empty plain file to leave the earlier lines in place, so user still
		// reads admin.
		p.loadProperties(plain("empty.conf", ""), false);
		assertEquals("admin", p.getProperty("user"));
	}

	@Test
	public void loadPropertiesEptDecryptsEachLineUnlessSwitchedOff() throws Exception {
		PropertiesUtils p = new PropertiesUtils();
		// Each non-blank line is its own cipher text, and the empty line between them must be
		// skipped.
		p.loadPropertiesEpt(plain("app.conf", CIPHER_USER + "\n\n" + CIPHER_PORT + "\n"));
		assertEquals("admin", p.getProperty("user"));
		assertEquals("8080", p.getProperty("port"));

		// The switch file's name is the data path plus ".ept".
		plain("plain.conf.ept", "IsEnCrypted=false\n");
		p.loadPropertiesEpt(plain("plain.conf", "user=root\n"));
		assertEquals("root", p.getProperty("user"));
	}

	@Test
	public void loadPropertiesFromReaderAndStreamReadsAllInput() throws Exception {
		// The test is skipped when the default config dir holds a switch file, since that file
		// could change the mode the loaders pick.
		assumeFalse(new File("../etc/encrypt.conf").exists());
		PropertiesUtils p = new PropertiesUtils();
		p.loadProperties(new StringReader(CIPHER + "\n"));
		assertEquals("admin", p.getProperty("user"));
		p.loadProperties(new ByteArrayInputStream(CIPHER.getBytes()));
		assertEquals("8080", p.getProperty("port"));
		p.loadProperties(new ByteArrayInputStream("port=9090".getBytes()), false);
		assertEquals("9090", p.getProperty("port"));

		// After an empty stream, port is expected to be missing, so the lookup falls back to the
		// default.
		p.loadProperties(new ByteArrayInputStream(new byte[0]), false);
		assertEquals("def", p.getProperty("port", "def"));

		int max = PropertiesUtils.getMAX_LENGTH();
		try {
			// 12 is shorter than the 21-char input, yet both keys must still load, so the limit
			// must not cut off input.
			PropertiesUtils.setMAX_LENGTH(12);
			p.loadProperties(new StringReader("user=admin\nport=8080\n"), false);
			assertEquals("admin", p.getProperty("user"));
			assertEquals("8080", p.getProperty("port"));
		} finally {
			PropertiesUtils.setMAX_LENGTH(max);
		}
	}

	@Test
	public void lookupsMatchNameWithOrWithoutSpacesAndDefaultWhenMissing() throws Exception {
		PropertiesUtils p = new PropertiesUtils();
		// The space before '=' and the CRLF line end must not stop lookups by the bare name.
		p.loadProperties(new StringReader("user =admin\r\nName=Mixed\n"), false);
		assertEquals("admin", p.getProperty("user"));
		// The lookup ignores the case of the name and returns the value upper-cased.
		assertEquals("MIXED", p.getPropertyUppered("name"));
		assertEquals("MIXED", p.getPropertyUppered("NAME", "x"));
		assertEquals("def", p.getProperty("missing", "def"));
		assertNull(p.getProperty("missing"));

		String[] lines = p.getProperties();
		assertEquals("Mixed", PropertiesUtils.getProperty(lines, "Name"));
		// The static lookup on the array is case-sensitive, so "name" does not match "Name".
		assertEquals("def", PropertiesUtils.getProperty(lines, "name", "def"));

		p.clearProperties();
		assertEquals("def", p.getProperty("user", "def"));
		assertEquals("def", p.getPropertyUppered("user", "def"));
	}

	@Test
	public void textThatIsNoCipherTextMakesTheLoaderThrow() throws Exception {
		PropertiesUtils p = new PropertiesUtils();
		try {
			// The file holds plain text, so either the Base64 decode or the cipher may reject it.
			p.loadProperties(encrypted("app.conf", "user=admin\n"), true);
			fail("plain text loaded as encrypted");
		} catch (IllegalArgumentException | GeneralSecurityException expected) {
		}
		try {
			p.loadProperties(new StringReader("bm90IGEgY2lwaGVyIHRleHQ="), true);
			fail("Base64 text that is no cipher text loaded");
		} catch (GeneralSecurityException expected) {
		}
	}
}
