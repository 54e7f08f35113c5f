/*
 * Webcam entry with a full image address, a thumbnail address and caption text; all three are
 * plain strings that start out null.
 */
package cz.seltevex.teetimebase.model;

public class Webcam {
    private String fullImageUrl;
    private String thumbImageUrl;
    private String text;

    public String getFullImageUrl() {
        return fullImageUrl;
    }

    public void setFullImageUrl(String fullImageUrl) {
        this.fullImageUrl = fullImageUrl;
    }

    public String getThumbImageUrl() {
        return thumbImageUrl;
    }

    public void setThumbImageUrl(String thumbImageUrl) {
        this.thumbImageUrl = thumbImageUrl;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
