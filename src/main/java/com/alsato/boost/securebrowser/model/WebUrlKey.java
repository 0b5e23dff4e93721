/*
 * Subclass of WebUrl with no added fields or behavior.
 */
package com.alsato.boost.securebrowser.model;

public final class WebUrlKey extends WebUrl {
}
