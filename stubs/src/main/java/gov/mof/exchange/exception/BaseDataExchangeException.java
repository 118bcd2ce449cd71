package gov.mof.exchange.exception;

/**
 * Stand-in for the data exchange client's exception for faulty exchange data.
 */
public class BaseDataExchangeException extends Exception {

	public BaseDataExchangeException(String message) {
		super(message);
	}
}
