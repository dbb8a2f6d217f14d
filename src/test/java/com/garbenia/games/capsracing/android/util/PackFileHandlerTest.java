/*
 * Checks PackFileHandler.createFile against zips built in memory that hold a texture entry and,
 * optionally, a CRC.txt giving the expected CRC-32 in hex. A zip whose CRC.txt disagrees with the
 * payload is refused and leaves no file, and a zip without CRC.txt is refused too. A matching zip
 * is written under the handler's zip name, stamped with the given time, and then reported by
 * existsFile, with or without a trailing newline in CRC.txt.
 */
package com.garbenia.games.capsracing.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PackFileHandlerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static byte[] pack(byte[] content, long crcInFile) throws IOException {
		// Long.toHexString gives lower-case hex without leading zeros, so passing the real CRC
		// plus 1 yields text that no longer matches the payload.
		return pack(content, Long.toHexString(crcInFile));
	}

	/** The zip the server sends; a null crcText leaves out CRC.txt. */
	private static byte[] pack(byte[] content, String crcText) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("cap_text_body_3.png"));
			zip.write(content);
			if (crcText != null) {
				zip.putNextEntry(new ZipEntry("CRC.txt"));
				zip.write(crcText.getBytes(StandardCharsets.US_ASCII));
			}
		}
		return bytes.toByteArray();
	}

	private PackFileHandler handlerInTmp() {
		String dir = tmp.getRoot().getPath();
		// Both folder arguments point at the temporary root, so the saved zip lands where the
		// tests look for it.
		return new PackFileHandler(dir, "crc_cap_text_body_3.zip", "cap_text_body_3.png", null, dir);
	}

	@Test
	public void createFileSavesOnlyAPayloadThatPassesItsCrcCheck() throws IOException {
		byte[] content = "texture".getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(content);
		PackFileHandler handler = handlerInTmp();
		File zip = new File(tmp.getRoot(), "crc_cap_text_body_3.zip");

		assertFalse(handler.createFile(1600000000000L, pack(content, crc.getValue() + 1)));
		assertFalse(zip.exists());

		assertTrue(handler.createFile(1600000000000L, pack(content, crc.getValue())));
		// The first argument to createFile becomes the modification time of the saved zip.
		assertEquals(1600000000000L, zip.lastModified());
		assertTrue(handler.existsFile());
	}

	@Test
	public void createFileChecksACrcTxtEndingInANewlineAndRefusesAZipWithoutOne() throws IOException {
		byte[] content = "texture".getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(content);
		PackFileHandler handler = handlerInTmp();

		assertFalse(handler.createFile(1600000000000L, pack(content, null)));
		assertTrue(handler.createFile(1600000000000L, pack(content, Long.toHexString(crc.getValue()) + "\n")));
		assertTrue(handler.existsFile());
	}
}
