/*
 * Exposes the first entry of a ZIP stream as a byte reader. The constructor moves to that entry,
 * and if there is none it closes the stream and throws NoSuchElementException.
 */
package io;

import java.io.IOException;
import java.io.InputStream;
import java.util.NoSuchElementException;
import java.util.zip.ZipInputStream;

public class ZipInStream implements IZipReader {
	private ZipInputStream zipIS;
	
	public ZipInStream(InputStream in) throws IOException {
		zipIS = new ZipInputStream(in);
		if (zipIS.getNextEntry() == null) {
			zipIS.close();
			throw new NoSuchElementException();
		}
	}
	
	@Override
	public int read() throws IOException {
		return zipIS.read();
	}
	
	@Override
	public void close() throws IOException {
		zipIS.close();
	}
}
