package com.lorlebex.scan;

/**
 * Checked exception that adds no fields or constructors of its own.
 */
@SuppressWarnings({"unused", "serial"})
final class ApiException extends Exception {
}
