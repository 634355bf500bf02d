// Stand-in for the utilities' zip packager: entries added from memory to a zip built in memory.
package pt.bratevex.utils.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipPackagerUtil {

	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	private final ZipOutputStream zip = new ZipOutputStream(bytes);

	/** The file name is that of the zip when written out; here it stays in memory. */
	public ZipPackagerUtil(String outFileName) {
	}

	public void addEntryFromBuffer(byte[] data, String entryName) throws IOException {
		zip.putNextEntry(new ZipEntry(entryName));
		zip.write(data);
		zip.closeEntry();
	}

	public void closeZipFile() throws IOException {
		zip.close();
	}

	/** The bytes of the closed zip file. */
	public byte[] getZipFileStream() throws IOException {
		return bytes.toByteArray();
	}
}
