package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's legend (com.github.mikephil.charting.components.Legend): the form
 * drawn beside each data set's label; NONE draws none.
 */
public class Legend extends ComponentBase {
    public enum LegendForm {
        NONE
    }

    private LegendForm form;

    public void setForm(LegendForm form) {
        this.form = form;
    }
}
