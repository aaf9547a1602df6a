package com.tordarel.commons.utils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExceptionUtils {
	
	public final static String MSG_INVALID_SESSION = "Your session has expired. Please log in again.";
	private final static Pattern INVALID_SESSION_PATTERN = Pattern.compile("^.*" + Pattern.quote(MSG_INVALID_SESSION) + ".*", Pattern.DOTALL);

	@Deprecated
	public static String exceptionChainToString(Throwable t, String glue, int depth) {
		StringBuilder sb = new StringBuilder();
		sb.append(t);
		Throwable cause = t.getCause();
		while (cause != null && (depth--) > 0) {
			sb.append(glue);
			sb.append(cause);
			cause = cause.getCause();
		}
		return sb.toString();
	}

	@Deprecated
	public static String exceptionChainToString(Throwable t, String glue) {
		return exceptionChainToString(t, glue, Integer.MAX_VALUE);
	}

	/**
	 * Check if the provided throwable is caused by an instance
	 * of {@code causeType} in it's {@link Throwable#getCause() cause list}.
	 * 
	 * @param throwable
	 *            to check
	 * @param causeType
	 *            of the cause
	 * @return {@code true} if {@code throwable} is caused by an instance of
	 *         {@code causeType} in it's cause list.
	 */
	public static boolean isCausedBy(Throwable throwable, Class<? extends Throwable> causeType) {
		return isCausedBy(throwable, causeType, false, null);
	}

	/**
	 * Check if the provided throwable is caused by an instance
	 * 
	 * @param throwable
	 *            to check.
	 * @param causeType
	 *            in {@code throwable}'s cause list.
	 * @param exact
	 *            match of {@code throwable}'s cause class.
	 * @param messageRegExp
	 *            cause error mesage pattern.
	 * @return {@code true} if {@code throwable} is caused by an instance of
	 *         {@code causeType} matching the specified {@code messageRegExp} in
	 *         it's cause list.
	 */
	public static boolean isCausedBy(Throwable throwable, Class<? extends Throwable> causeType, boolean exact, String messageRegExp) {
		while (throwable != null) {
			if ((exact && causeType.equals(throwable.getClass())) || (!exact && causeType.isAssignableFrom(throwable.getClass()))) {
				if (messageRegExp != null) {
					final Pattern messagePattern = Pattern.compile(messageRegExp, Pattern.DOTALL);
					final Matcher m = messagePattern.matcher(throwable.getMessage());
					return m.matches();
				}
				return true;
			}
			throwable = throwable.getCause();
		}
		return false;
	}

	/**
	 * Check if {@code parent} throwable is in the cause chain of the {@code child} throwable
	 * 
	 * @param child
	 *            to check if it's cause chain contains to the {@code parent}
	 *            throwable
	 * @param parent
	 *            to lookup for in the {@link Throwable#getCause() cause chain}
	 *            of the {@code child} throwable.
	 * @return {@code true} if {@code parent} exists in {@code child}'s cause
	 *         chain.
	 */
	public static boolean isCausedBy(Throwable child, Throwable parent) {
		Throwable cause = child;
		while (cause != null) {
			if (cause == parent)
				return true;
			cause = getCause(cause);
		}
		return false;
	}

	/**
	 * Find first throwable instance of the provided {@code causeType} in the
	 * cause path of {@code throwable}. Unlike to
	 * {@link #isCausedBy(Throwable, Throwable)} the given cause type is not a
	 * strictly given class type. Meaning that implementations of this type are
	 * also taken into account, e.g.
	 * {@code <T> = TraceableDbException}
	 * 
	 * @param throwable
	 *            to check cause chain of.
	 * @param causeType
	 *            to retrieve of the type {@code T} from the cause chain of the
	 *            {@code throwable}.
	 * @return self cause of type {@code causeType} or {@code null} if not found
	 *         in cause chain.
	 */
	public static <T extends Throwable> T getCause(Throwable throwable, Class<T> causeType) {
		while (throwable != null) {
			if (causeType.isAssignableFrom(throwable.getClass())) {
				return causeType.cast(throwable);
			}
			throwable = getCause(throwable);
		}
		return null;
	}
	
	/**
	 * Correct way to retrieve throwable's cause.  
	 */
	public static Throwable getCause(Throwable throwable) {
		Throwable cause = throwable.getCause();
		if (cause == null && throwable instanceof InvocationTargetException) {
			cause = ((InvocationTargetException) throwable).getTargetException();
		}
		return cause;
	}

	/**
	 * Return true, if t references the InvalidSession Exception
	 * @param t	Throwable
	 * @return
	 */
	public static boolean isInvalidSession(Throwable t) {
		
		if (isCausedBy(t, InvalidSessionException.class))
			return true;
	
		if (t.getCause() != null) {
			if (isInvalidSession(t.getCause()))
				return true;
		}
		
		return isInvalidSession(String.valueOf(t.getMessage()));
	}
	
	/**
	 * Return true, if t references a SAML InvalidSession Exception.
	 * @param t	Throwable
	 * @return
	 */
	public static boolean isInvalidSamlSessionException(Throwable t) {
		InvalidSessionException e = getCause(t, InvalidSessionException.class);
		return e != null && e.isSamlDomain();
	}

	/**
	 * Return true, if the message contains the invalid session message
	 * @param excMessage	exception message
	 * @return
	 */
	public static boolean isInvalidSession(String excMessage) {
		return INVALID_SESSION_PATTERN.matcher(excMessage).matches();
	}
	
	/**
	 * Re-throws the provided throwable if it is an instance of {@link ThreadDeath}
	 * 
	 * @param t to check and (re-)throw
	 * @throws ThreadDeath if {@code t} is an instance of it
	 */
	public static void handleThreadDeath(Throwable t) throws ThreadDeath {
		if (t instanceof ThreadDeath) {
			throw (ThreadDeath) t;
		}
	}
	
	/**
	 * Returns true, if the given exception contains a cause from the connection related exception classes.   
	 * @param exception
	 * @return
	 */
	public static boolean isConnectionError(Throwable exception) {
		return isCausedBy(exception, ConnectException.class) ||
			   isCausedBy(exception, IOException.class) ||
			   isCausedBy(exception, SocketException.class) ||
			   isCausedBy(exception, UnknownHostException.class);
	}
}
