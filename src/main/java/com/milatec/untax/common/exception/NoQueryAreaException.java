/*
 * Subtype of BaseException with four constructors, each passing its arguments straight to the
 * parent.
 */
package com.milatec.untax.common.exception;

public class NoQueryAreaException extends BaseException {

  public NoQueryAreaException() {
    super();
  }

  public NoQueryAreaException(String message) {
    super(message);
  }

  public NoQueryAreaException(String message, Throwable cause) {
    super(message, cause);
  }

  public NoQueryAreaException(Throwable cause) {
    super(cause);
  }

}
