package com.vivo.mobilead.parser;

import com.vivo.mobilead.request.RequestException;

/**
 * Turns an answer's body into its result; a body it cannot read is a RequestException.
 */
public interface ResponseParser<T> {
    /**
     * Both implementations shown turn a body they cannot read into error code 102.
     */
    T parse(String body) throws RequestException;
}
