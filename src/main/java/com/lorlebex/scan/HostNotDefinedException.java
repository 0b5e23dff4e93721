package com.lorlebex.scan;

/**
 * Thrown when no scan host is set; toErrorCode maps it to error code 1.
 */
@SuppressWarnings("serial")
final class HostNotDefinedException extends Exception {
}
