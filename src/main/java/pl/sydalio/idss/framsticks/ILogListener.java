package pl.sydalio.idss.framsticks;

/**
 * Receives a log message together with its level string.
 */
public interface ILogListener {
	public void onMesssage(String level, String message);
}
