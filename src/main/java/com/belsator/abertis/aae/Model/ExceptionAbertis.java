/*
 * Carries an error code, a message and the request method as a serializable value. The fields are
 * set only through the three-argument constructor, and the no-argument one leaves all three null.
 */
package com.belsator.abertis.aae.Model;

import java.io.Serializable;

public class ExceptionAbertis implements Serializable{

    private String errorCode;
    private String message;
    private String requestMethod;

    public ExceptionAbertis(){

    }

    public ExceptionAbertis(String errorCode, String message, String requestMethod) {
        this.errorCode = errorCode;
        this.message = message;
        this.requestMethod = requestMethod;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public String getRequestMethod() {
        return requestMethod;
    }
}
