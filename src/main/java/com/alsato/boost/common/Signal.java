package com.alsato.boost.common;

/**
 * The value pushed through a subject that only signals that something happened (a refresh
 * request); it carries no data.
 */
public enum Signal {
    INSTANCE
}
