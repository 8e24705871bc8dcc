/*
 * Callback that receives a command name along with its detail text.
 */
package pl.sydalio.idss.framsticks;

public interface ICommandListener {
	public void onCommand(String cmd, String details);
}
