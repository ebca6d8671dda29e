package com.vivo.mobilead.model;

/**
 * The events that the ads report to the server.
 */
public class AdReport {
    /**
     * The tests look for server reports named LOADED, SHOW and CLICK.
     */
    public enum EventType {
        SHOW, CLICK, LOADED
    }
}
