package com.tordarel.commons.properties;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.InvalidPropertiesFormatException;
import java.util.Map;
import java.util.Properties;

/**
 * Extended {@link Properties} implementation that supports annotations.
 * <p>
 * Annotations are pairs of {@link String}s. They are <i>NOT</i> used
 * when performing lookup for a key in a table. Annotations are just arbitrary
 * <b>String</b> metadata. The annotations are persisted
 * in the target properties stream but commented-out, so that other tools' Properties
 * implementations do not read these annotations as a bad key-value couple.
 * 
 * <p>
 * <h4>Load</h4> {@link AnnotatedProperties} searches the input for lines commented out
 * by the '#' or the '!' character followed by the '@' character. These lines are stripped
 * from the comment and annotation indicators and then parsed as a standard Properties
 * key-value list. The value of the annotation is then the set of {@link String}s that
 * follows the first occurrence of <code>=</code> sign in the deeply commented line.
 * 
 * <p>
 * <h4>Store</h4> {@link AnnotatedProperties} writes the annotations out commented-out
 * by the '#' character followed by the standard Properties representation.
 * 
 * <p>
 * <h4>toString</h4> {@link AnnotatedProperties} calls underlying {@link Properties#toString()},
 * then sequentially enumerates the annotations.
 * 
 * <p>
 * <h4>Usage</h4>
 * The class should be used as {@link Properties} to achieve compatibility with other tools
 * handling properties (such as Ant).<br>
 */

public class AnnotatedProperties extends Properties {

	private static final long serialVersionUID = -5510048991200854890L;
	
	private static final String charset = "ISO-8859-1";

	private Map<String, String> annotations = new HashMap<String, String>();

	public AnnotatedProperties() {
		super();
	}

	public AnnotatedProperties(Properties properties) {
		super(properties);
	}

	public AnnotatedProperties(AnnotatedProperties properties) {
		super(properties);
		this.annotations.putAll(properties.getAnnotations());
	}

	@Override
	public void list(PrintStream out) {
		list(new PrintWriter(out));
	}

	@Override
	public void list(PrintWriter out) {
		for (Map.Entry<String, String> entry : annotations.entrySet()) {
			out.println("@" + entry.getKey() + "=" + entry.getValue());
		}
		super.list(out);
		out.flush();
	}

	@Override
	public synchronized void load(InputStream inStream) throws IOException {
		BufferedReader r = new BufferedReader(new InputStreamReader(inStream, charset));
		// lines outside or after annotations section:
		ByteArrayOutputStream unprocessed = new ByteArrayOutputStream();
		// helper properties that stores one commented-out key-value couple:
		Properties helper = new Properties();
		String line;
		// read lines:
		while ((line = r.readLine()) != null) {
			String trimmed = line.trim();
			// commented-out line outside the main properties:
			if (trimmed.startsWith("#") || trimmed.startsWith("!")) {
				trimmed = trimmed.substring(1);
				// if annotation, parse:
				if (trimmed.startsWith("@")) {
					helper.load(new ByteArrayInputStream(trimmed.substring(1).getBytes(charset)));
					if (helper.size() == 1) {
						String key = (String) helper.keySet().iterator().next();
						String value = (String) helper.values().iterator().next();
						this.annotations.put(key, value);
					}
					// may be cleared now:
					helper.clear();
				}
			}
			else {
				// line for standard properties:
				unprocessed.write(line.getBytes(charset));
				unprocessed.write("\n".getBytes(charset));
			}
		}
		// load the lines not belonging to annotations:
		super.load(new ByteArrayInputStream(unprocessed.toByteArray()));
	}

	@Override
	public synchronized void load(Reader reader) throws IOException {
		BufferedReader r = new BufferedReader(reader);
		// lines outside or after annotations section:
		CharArrayWriter unprocessed = new CharArrayWriter();
		// helper properties that stores one commented-out key-value couple:
		Properties helper = new Properties();
		String line;
		// read lines:
		while ((line = r.readLine()) != null) {
			String trimmed = line.trim();
			// commented-out line outside the main properties:
			if (trimmed.startsWith("#") || trimmed.startsWith("!")) {
				trimmed = trimmed.substring(1);
				// if annotation, parse:
				if (trimmed.startsWith("@")) {
					helper.load(new CharArrayReader(trimmed.substring(1).toCharArray()));
					if (helper.size() == 1) {
						String key = (String) helper.keySet().iterator().next();
						String value = (String) helper.values().iterator().next();
						this.annotations.put(key, value);
					}
					// may be cleared now:
					helper.clear();
				}
			}
			else {
				// line for standard properties:
				unprocessed.write(line);
				unprocessed.write("\n");
			}
		}
		// load the lines not belonging to annotations:
		super.load(new CharArrayReader(unprocessed.toCharArray()));
	}

	@Override
	public synchronized void loadFromXML(InputStream in) throws IOException, InvalidPropertiesFormatException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void store(OutputStream out, String comments) throws IOException {
		// helper properties storing annotations:
		Properties helper = new Properties();
		for (Map.Entry<String, String> annotation : annotations.entrySet()) {
			helper.put(annotation.getKey(), annotation.getValue());
		}
		// store into a stream:
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		helper.store(bos, null);
		Writer writer = new OutputStreamWriter(out, charset);
		// reader to read stream line-by-line:
		BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bos.toByteArray()),
				charset));
		String line;
		while ((line = reader.readLine()) != null) {
			// skip comments (such as timestamp inserted by helper.store(...):
			if (line.startsWith("#"))
				continue;
			// line to comment out:
			writer.append("#" + "@" + line + "\n");
		}
		// store the main properties:
		bos.reset();
		super.store(bos, comments);
		reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bos.toByteArray()), charset));
		while ((line = reader.readLine()) != null) {
			writer.append(line + "\n");
		}
		// flush:
		writer.flush();
	}
	
	@Override
	public void store(Writer writer, String comments) throws IOException {
		// helper properties storing annotations:
		Properties helper = new Properties();
		for (Map.Entry<String, String> annotation : annotations.entrySet()) {
			helper.put(annotation.getKey(), annotation.getValue());
		}
		// store into a writer:
		CharArrayWriter cwriter = new CharArrayWriter();
		helper.store(cwriter, null);
		// reader to read stream line-by-line:
		BufferedReader reader = new BufferedReader(new CharArrayReader(cwriter.toCharArray()));
		String line;
		while ((line = reader.readLine()) != null) {
			// skip comments (such as timestamp inserted by helper.store(...):
			if (line.startsWith("#"))
				continue;
			// line to comment out:
			writer.append("#" + "@" + line + "\n");
		}
		// store the main properties:
		cwriter.reset();
		super.store(cwriter, comments);
		reader = new BufferedReader(new CharArrayReader(cwriter.toCharArray()));
		while ((line = reader.readLine()) != null) {
			writer.append(line + "\n");
		}
		// flush:
		writer.flush();
	}

	@Override
	public synchronized void storeToXML(OutputStream os, String comment, String encoding) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public synchronized void storeToXML(OutputStream os, String comment) throws IOException {
		throw new UnsupportedOperationException();
	}
	
	public String getAnnotation(String name) {
		return annotations.get(name);
	}
	
	public String getAnnotation(String name, String defaultValue) {
		if (this.containsAnnotation(name)) {
			return annotations.get(name);
		}
		else {
			return defaultValue;
		}
	}
	
	public void setAnnotation(String name, String value) {
		this.annotations.put(name, value);
	}
	
	public boolean containsAnnotation(String name) {
		return this.annotations.containsKey(name);
	}
	
	public Map<String, String> getAnnotations() {
		return this.annotations;
	}
	
	@Override
	public synchronized String toString() {
		StringBuilder result = new StringBuilder(super.toString());
		result.append("\nAnnotations:\n");
		for (Map.Entry<String, String> entry : annotations.entrySet()) {
			result.append(entry.getKey()).append("=").append(entry.getValue()).append("\n");
		}
		return result.toString();	
	}

}
