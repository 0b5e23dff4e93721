/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package com.alsato.boost.notificationclean.model.placeholder;

public class PlaceholderB {}
