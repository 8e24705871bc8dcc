/*
 * Checked exception for communication failures, declared by Client's request and read methods.
 */
package pl.sydalio.idss.framsticks;

public class CommunicationErrorException extends Exception {

	public CommunicationErrorException() {
	}

	public CommunicationErrorException(String message) {
		super(message);
	}

	static final long serialVersionUID = 1L;

}
