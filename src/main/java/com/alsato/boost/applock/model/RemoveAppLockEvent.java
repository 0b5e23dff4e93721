package com.alsato.boost.applock.model;

/**
 * Posted when apps were removed from the locked list, so the lists showing them reload.
 */
public class RemoveAppLockEvent {
}
