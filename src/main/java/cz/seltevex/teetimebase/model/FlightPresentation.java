/*
 * Serializable display style for a flight, made of a name, an icon, and foreground and background
 * colours held as strings.
 */
package cz.seltevex.teetimebase.model;

import android.text.TextUtils;

import java.io.Serializable;

public class FlightPresentation implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private String icon;
    private String fgColor;
    private String bgColor;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getFgColor() {
        return fgColor;
    }

    public void setFgColor(String fgColor) {
        this.fgColor = fgColor;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public boolean empty() {
        // Counts as empty when any of name, fgColor or bgColor is null or zero-length; the icon is
        // not checked, so a style with no icon can still be non-empty.
        return TextUtils.isEmpty(name) || TextUtils.isEmpty(fgColor) || TextUtils.isEmpty(bgColor);
    }
}
