/*
 * Holds one app's icon, label, package name, network type and data usage total as mutable public
 * fields.
 */
package com.jalsavan.datausagemonitor.object;

import android.graphics.drawable.Drawable;

public class AppObject {

    public Drawable appDrawable = null;
    public String appName = "";
    public String appPackageName = "";
    public double dataUsage_total = 0;
    public String networkType = "";
}
