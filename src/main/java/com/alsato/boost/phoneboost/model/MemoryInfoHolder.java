/*
 * Wraps a MemoryInfo in an object whose reference can be replaced.
 */
package com.alsato.boost.phoneboost.model;

public class MemoryInfoHolder {
    public MemoryInfo memoryInfo;

    public MemoryInfoHolder(MemoryInfo memoryInfo) {
        this.memoryInfo = memoryInfo;
    }
}
