package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's chart description (com.github.mikephil.charting.components.Description).
 */
public class Description extends ComponentBase {
}
