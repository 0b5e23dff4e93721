/*
 * Final generic subclass of Logback's size-and-time rolling trigger, adding nothing.
 */
package com.welvelix.common.collection;

import ch.qos.logback.core.rolling.SizeAndTimeBasedFNATP;

public final class ListWrapper<E> extends SizeAndTimeBasedFNATP<E> {
}
