/*
 * Plain holder for a key, a value and an extra string.
 */
package com.welvelix.license.model;

public final class PaymentInfo {
    public String key;
    public String value;
    public String extra;
}
