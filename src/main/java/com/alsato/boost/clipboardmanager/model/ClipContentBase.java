/*
 * Empty class holding no fields, methods or behaviour.
 */
package com.alsato.boost.clipboardmanager.model;

public class ClipContentBase {
}
