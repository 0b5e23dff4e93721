/*
 * Holds received and sent byte counts together with a name, as plain mutable fields with no logic.
 */
package com.alsato.boost.networkanalysis.model;

public class TrafficInfo
{
    public long rxBytes;
    public long txBytes;

    public String name;

    public TrafficInfo(long rx, long tx, String name)
    {
        this.rxBytes = rx;
        this.txBytes = tx;
        this.name = name;
    }
}
