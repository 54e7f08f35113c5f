/*
 * Serializable image record with full-size and preview addresses, a title and a description; the
 * description can be set but has no getter.
 */
package cz.seltevex.teetimebase.model;

import java.io.Serializable;

public class Image implements Serializable {
    /**
     * Fixed serial version, so stored instances stay readable while the field layout remains
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    private String fullURL;
    private String previewURL;
    private String title;
    private String description;

    public String getFullURL() {
        return fullURL;
    }

    public void setFullURL(String fullURL) {
        this.fullURL = fullURL;
    }

    public String getPreviewURL() {
        return previewURL;
    }

    public void setPreviewURL(String previewURL) {
        this.previewURL = previewURL;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
