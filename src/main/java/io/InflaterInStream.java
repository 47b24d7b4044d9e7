/*
 * Reads zlib-compressed bytes one at a time through an InflaterInputStream built with its own
 * Inflater. Closing ends that Inflater to free its native memory, even if closing the stream
 * throws.
 */
package io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class InflaterInStream extends FilterInputStream implements IZipReader {
	private Inflater inflater;
	
	public InflaterInStream(InputStream in) {
		// Passes null first and then sets the inherited in field, because the wrapper needs the
		// Inflater to exist before it is built.
		super(null);
		inflater = new Inflater();
		this.in = new InflaterInputStream(in, inflater);
	}
	
	@Override
	public int read() throws IOException {
		return in.read();
	}
	
	@Override
	public void close() throws IOException {
		try {
			super.close();
		}
		finally {
			if (inflater != null)
				inflater.end();
		}
	}
}
