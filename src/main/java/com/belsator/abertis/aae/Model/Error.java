/*
 * Holds one ExceptionAbertis read through getException; inside this package, the simple name Error
 * means this class and not java.lang.Error.
 */
package com.belsator.abertis.aae.Model;

import java.io.Serializable;

public class Error implements Serializable {


	ExceptionAbertis exception;

	public Error() {

	}

	public ExceptionAbertis getException() {
		return exception;
	}
}
