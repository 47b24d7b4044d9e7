/*
 * A byte-at-a-time reader that lets extractFileContent handle both decompressors alike.
 */
package io;

import java.io.IOException;

public interface IZipReader {
	public int read() throws IOException;
	public void close() throws IOException;
}
