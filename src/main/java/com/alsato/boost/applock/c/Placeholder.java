package com.alsato.boost.applock.c;

/**
 * Empty class: declares no fields, constructors or methods.
 */
public class Placeholder {
}
