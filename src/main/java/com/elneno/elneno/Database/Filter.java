/*
 * Describes one search filter: a display name, a tableName, and how its value is entered. The
 * value comes either from a spinner of SpinnerItems or from min and max text fields, with a flag
 * for date entry. The constructor used sets the limits. Most keep the default 1 to 99, one takes
 * explicit limits, and the date picker one sets both to 0. Views are attached later through the
 * setters. getMinValue and getMaxValue call getText on the stored fields, so setMinField and
 * setMaxField must come first or a NullPointerException follows.
 */
package com.elneno.elneno.Database;

import android.widget.EditText;
import android.widget.Spinner;

import com.elneno.elneno.Views.SpinnerItem;

public class Filter {

    public String name;
    public String tableName;
    public SpinnerItem[] spinnerItems;
    public boolean range;
    public Spinner spinner;
    public EditText minField;
    public EditText maxField;
    /**
     * Defaults that give a range of 1 to 99 unless a constructor overrides them.
     */
    public int minLimit = 1;
    public int maxLimit = 99;
    public boolean datePicker = false;
    /**
     * Set true only by the last constructor; otherwise it stays false.
     */
    public boolean useName = false;

    public Filter(String name, String tableName, boolean range) {
        this.name = name;
        this.tableName = tableName;
        this.range = range;
    }

    public Filter(String name, String tableName, boolean range, int minLimit, int maxLimit) {
        this.name = name;
        this.tableName = tableName;
        this.range = range;
        this.minLimit = minLimit;
        this.maxLimit = maxLimit;
    }

    /**
     * The date picker form replaces the 1 and 99 defaults with 0 for both limits.
     */
    public Filter(String name, String tableName, boolean range, boolean datePicker) {
        this.name = name;
        this.tableName = tableName;
        this.range = range;
        this.datePicker = datePicker;
        this.minLimit = 0;
        this.maxLimit = 0;
    }

    /**
     * The spinner forms leave minLimit and maxLimit at their 1 and 99 defaults.
     */
    public Filter(String name, String tableName, SpinnerItem[] spinnerItems, boolean range) {
        this.name = name;
        this.tableName = tableName;
        this.spinnerItems = spinnerItems;
        this.range = range;
    }

    public Filter(String name, String tableName, SpinnerItem[] spinnerItems, boolean range, boolean useName) {
        this.name = name;
        this.tableName = tableName;
        this.spinnerItems = spinnerItems;
        this.range = range;
        this.useName = useName;
    }

    public void setMinField(EditText minField) {
        this.minField = minField;
    }

    public void setMaxField(EditText maxField) {
        this.maxField = maxField;
    }

    public void setSpinner(Spinner spinner) {
        this.spinner = spinner;
    }

    public void setSpinnerItems(SpinnerItem[] spinnerItems) {
        this.spinnerItems = spinnerItems;
    }

    /**
     * Returns the raw field text, which may be empty; nothing here parses it or checks it against
     * the limits.
     */
    public String getMinValue() {
        return minField.getText().toString();
    }

    public String getMaxValue() {
        return maxField.getText().toString();
    }

    public String getName() {
        return name;
    }

    public String getTableName() {
        return tableName;
    }

    public SpinnerItem[] getSpinnerItems() {
        return spinnerItems;
    }

    public Spinner getSpinner() {
        return spinner;
    }

    public boolean isRange() {
        return range;
    }

    public int getMinLimit() {
        return minLimit;
    }

    public int getMaxLimit() {
        return maxLimit;
    }

    public boolean useName() {
        return useName;
    }

    public boolean isDatePicker() {
        return datePicker;
    }
}
