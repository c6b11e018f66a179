/*
 * Mutable record of one connection session: its start and end times, data used and network type.
 */
package com.jalsavan.datausagemonitor.object;

public class Session {

    public int id;
    public long startTime;
    public long endTime;
    public double dataUsage;
    public String networkType;

}
