/*
 * Callback that receives a log message along with its level string.
 */
package pl.sydalio.idss.framsticks;

public interface ILogListener {
	public void onMessage(String level, String message);
}
