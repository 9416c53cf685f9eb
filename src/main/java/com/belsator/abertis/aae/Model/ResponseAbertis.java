/*
 * Wraps the result of one request: the request method, the response as a raw String, and an
 * ExceptionAbertis describing a failure. The constructor fixes all three fields, and the
 * no-argument constructor leaves them null.
 */
package com.belsator.abertis.aae.Model;

import java.io.Serializable;

public class ResponseAbertis implements Serializable {

    private String requestMethod;
    private String response;
    /**
     * No setter exists, so a response built with the no-argument constructor keeps a null
     * exception.
     */
    private ExceptionAbertis exception;

    public ResponseAbertis(){

    }

    public ResponseAbertis(String requestMethod, String response, ExceptionAbertis exception) {
        this.requestMethod = requestMethod;
        this.response = response;
        this.exception = exception;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public String getResponse() {
        return response;
    }

    public ExceptionAbertis getException() {
        return exception;
    }
}
