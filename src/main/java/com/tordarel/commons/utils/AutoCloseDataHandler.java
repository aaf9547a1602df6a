/*
 * Wraps a javax.activation DataHandler so that closing the stream from getInputStream also closes
 * the wrapped handler. The parent is built empty, and each overridden method forwards to the
 * delegate. Only getInputStream adds behaviour: it wraps the delegate's stream in a filter whose
 * close shuts the stream and then calls closeDataHandler on the delegate. closeDataHandler closes
 * a Closeable handler directly, or else looks up a public no-argument close() by reflection.
 */
package com.tordarel.commons.utils;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.Closeable;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.activation.CommandInfo;
import javax.activation.DataHandler;
import javax.activation.DataSource;

/**
 * Wrapper for DataHandler. With this wrapper, all data handled in the DataHandler can be closed automatically after usage of
 * InputStream returned by method getInputStream(). InputStream is limited wrapped.
 * 
 */
public class AutoCloseDataHandler extends DataHandler {

	protected DataHandler delegate;

	public AutoCloseDataHandler(final DataHandler delegate) {
		// The parent receives no content, so the wrapper's data comes only through the overrides
		// below; super must run before the null check, as Java requires.
		super(null, null); // Parent creates new DataHandler without DataSource
		if (delegate == null) {
			throw new NullPointerException("delagate");
		}
		this.delegate = delegate;
	}

	public static AutoCloseDataHandler wrap(final DataHandler handler) {
		return new AutoCloseDataHandler(handler);
	}

	public static void closeDataHandler(final DataHandler handler) throws IOException {
		if (handler instanceof Closeable) {
			((Closeable)handler).close();
		} else { // Try call close() Method in all DataHandler Subclasses
			try {
				// getMethod finds only public methods, inherited ones included; a class without a
				// no-argument close raises NoSuchMethodException, which is ignored, leaving that
				// handler open.
				final Method close = handler.getClass().getMethod("close", (Class[])null);
				if (close != null && Modifier.isPublic(close.getModifiers())) {
					if (!close.isAccessible()) {
						close.setAccessible(true);
					}
					close.invoke(handler, (Object[])null);
				}
			} catch (InvocationTargetException e) {
				// An IOException thrown by close() itself is rethrown unwrapped, so callers see
				// the same type as with a Closeable handler; other failures become unchecked.
				if (e.getTargetException() instanceof IOException) {
					throw (IOException) e.getTargetException();
				} else {
					throw new RuntimeException(e.getTargetException());
				}
			} catch (NoSuchMethodException e) {
				// Do nothing
			} catch (SecurityException e) {
				throw new RuntimeException(e);
			} catch (IllegalArgumentException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}
	
	@Override
	public InputStream getInputStream() throws IOException {
		final InputStream stream = delegate.getInputStream();
		if (stream != null) {
			return new FilterInputStream(stream) {
				@Override
				public void close() throws IOException {
					// The underlying stream is closed before the handler; if that close throws,
					// closeDataHandler is not reached.
					super.close();
					closeDataHandler(delegate);
				}
			};
		} else {
			// A null stream is passed through, so in this case no wrapper exists to close the
			// handler.
			return null;
		}
	}

	@Override
	public CommandInfo[] getAllCommands() {
		return delegate.getAllCommands();
	}

	@Override
	public Object getBean(final CommandInfo cmdinfo) {
		return delegate.getBean(cmdinfo);
	}

	@Override
	public CommandInfo getCommand(final String cmdName) {
		return delegate.getCommand(cmdName);
	}

	@Override
	public Object getContent() throws IOException {
		return delegate.getContent();
	}

	@Override
	public String getContentType() {
		return delegate.getContentType();
	}

	@Override
	public DataSource getDataSource() {
		return delegate.getDataSource();
	}

	@Override
	public String getName() {
		return delegate.getName();
	}

	@Override
	public CommandInfo[] getPreferredCommands() {
		return delegate.getPreferredCommands();
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return delegate.getTransferDataFlavors();
	}

	@Override
	public Object getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		return delegate.getTransferData(flavor);
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return delegate.getOutputStream();
	}

	@Override
	public boolean isDataFlavorSupported(final DataFlavor flavor) {
		return delegate.isDataFlavorSupported(flavor);
	}

	@Override
	public void writeTo(final OutputStream os) throws IOException {
		delegate.writeTo(os);
	}

}
