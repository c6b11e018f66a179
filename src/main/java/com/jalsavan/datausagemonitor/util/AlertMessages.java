package com.jalsavan.datausagemonitor.util;

import android.content.Context;

/**
 * Holds the screen that messages to the user are shown on.
 */
public class AlertMessages {

    Context context;

    public AlertMessages(Context context) {
        this.context = context;
    }
}
