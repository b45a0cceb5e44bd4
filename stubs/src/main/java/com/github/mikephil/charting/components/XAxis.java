package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's x axis (com.github.mikephil.charting.components.XAxis) and the side
 * it is drawn on.
 */
public class XAxis extends AxisBase {
    public enum XAxisPosition {
        BOTTOM
    }

    private XAxisPosition position = XAxisPosition.BOTTOM;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
