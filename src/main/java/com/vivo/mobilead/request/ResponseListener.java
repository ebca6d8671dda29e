package com.vivo.mobilead.request;

/**
 * Handed to a request for its result; the requests here report through their own callbacks.
 */
public interface ResponseListener {
}
