package com.sybevan.kamigami2.adapters.viewHolders.models;

/**
 * An avatar drawable in the selection list and whether it is the chosen one.
 */
public class SelectedImageResource {
    /**
     * An Integer, so it may be null. Binding unboxes it to int and throws NullPointerException on
     * null.
     */
    private final Integer imageResource;
    private boolean selected;

    public SelectedImageResource(Integer imageResource, boolean selected) {
        this.imageResource = imageResource;
        this.selected = selected;
    }

    public Integer getImageResource() {
        return imageResource;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
