/*
 * Stand-in for the chart library, which no registry here serves: only the members the app calls.
 */
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        EaseInOutQuad
    }
}
