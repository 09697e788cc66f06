/*
 * Checked exception that carries only a message; SimplePoolMap.getConnection declares it.
 */
package td.olap.counter.exception;

public class ConnectionNullException extends Exception {
	private static final long serialVersionUID = -2990108424388603246L;

	public ConnectionNullException(String message) {
		super(message);
	}

}
