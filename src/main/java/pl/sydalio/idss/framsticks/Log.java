package pl.sydalio.idss.framsticks;

import java.util.ArrayList;

/**
 * Hands every message, with its style name, to the listeners. While disabled, no message goes out.
 */
public class Log {

	private static final Log instance = new Log();
	private final ArrayList<ILogListener> listeners = new ArrayList<ILogListener>();
	private boolean enabled = true;

	public static Log getInstance() {
		return instance;
	}

	public void addLoggerListener(ILogListener listener) {
		listeners.add(listener);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Logs with the debug style "dbg".
	 */
	public void log(String message) {
		log("dbg", message);
	}

	public void log(String style, String message) {
		if (!enabled)
			return;
		for (ILogListener listener : listeners)
			listener.onMessage(style, message);
	}
}
