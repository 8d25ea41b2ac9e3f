package com.pelrelio.parent;

import android.graphics.drawable.Drawable;

/**
 * A list row: its text, icon and state, and the code of the option that it stands for.
 */
public class Elementos {
    private String text;
    private int icon;
    private int state;
    /**
     * New rows start enabled.
     */
    private boolean enabled = true;
    private Drawable image;
    /**
     * code stays 0 when a row is built with the three-argument constructor.
     */
    public int code;
    public int status;

    public Elementos(String text, int icon, int state) {
        this.text = text;
        this.icon = icon;
        this.state = state;
    }

    public Elementos(String text, int icon, int state, int code) {
        this(text, icon, state);
        this.code = code;
    }

    public String getText() {
        return text;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Drawable getImage() {
        return image;
    }
}
