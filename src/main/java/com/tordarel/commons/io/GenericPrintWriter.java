package com.tordarel.commons.io;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * {@link PrintWriter} implementation providing a public constructor with
 * additional parameter for custom line ending.
 * </p>
 * Set line ending string to null, for 'default' line ending behavior as one of
 * PrintWriter super-class constructors.
 */
public class GenericPrintWriter extends PrintWriter {

	private final String lineEnding;
	
	/**
	 * Passes a null line ending, so println uses the PrintWriter platform line separator.
	 */
	public GenericPrintWriter(OutputStream out, Charset charset) {
		this(out, charset, (String)null);
	}
	
	public GenericPrintWriter(OutputStream out, Charset charset, String lineEnding) {
		this(out, charset, false, lineEnding);
	}
	
	public GenericPrintWriter(OutputStream out, Charset charset, boolean autoFlush, String lineEnding) {
		this(new OutputStreamWriter(out, charset), autoFlush, lineEnding);
	}
	
	public GenericPrintWriter(OutputStream out, boolean autoFlush, String lineEnding) {
		// Uses the platform default charset, unlike the Charset overloads.
		this(new OutputStreamWriter(out), autoFlush, lineEnding);
	}
	
	public GenericPrintWriter(Writer writer, boolean autoFlush, String lineEnding) {
		super(writer, autoFlush);
		this.lineEnding = lineEnding;
	}
	
	public GenericPrintWriter(Writer writer, boolean autoFlush) {
		this(writer, autoFlush, (String) null);
	}

	@Override
	public void println() {
		// A non-null lineEnding is written verbatim, so "\r\n" gives CRLF on any platform.
		// PrintWriter's println(x) variants end through this method, so they use it too. The write
		// path does not trigger the autoFlush that super.println() performs.
		if (lineEnding != null) {
			write(lineEnding);
		} else {
			super.println();
		}
	}

}
