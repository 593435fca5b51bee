/*
 * Tints one drawable with a color filter whenever the view it backs is selected, and clears the
 * tint otherwise, by checking for the selected state on each state change.
 */
package com.yalantis.ucrop.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Drawable that can be colored using state list
 */
public class SelectedStateListDrawable extends StateListDrawable {
    /**
     * Applied with SRC_ATOP, so the color paints only over the drawable's opaque pixels.
     */
    private int selectionColor;

    public SelectedStateListDrawable(Drawable defaultDrawable, int color) {
        super();
        this.selectionColor = color;
        addState(new int[]{android.R.attr.state_selected}, defaultDrawable);
        addState(new int[]{}, defaultDrawable);
    }

    /**
     * Reporting stateful makes the framework call onStateChange on state changes, even though both
     * entries hold the same drawable.
     */
    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        boolean isSelected = false;
        for (int state : stateSet) {
            if (state == android.R.attr.state_selected) {
                isSelected = true;
            }
        }
        if (isSelected) {
            super.setColorFilter(selectionColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            super.clearColorFilter();
        }
        return super.onStateChange(stateSet);
    }
}
