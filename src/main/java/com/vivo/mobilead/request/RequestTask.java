package com.vivo.mobilead.request;

/**
 * The common base of the requests and of the executor that runs them.
 */
public abstract class RequestTask {
}
