/*
 * Detail of a news item, made of a title, body text, a main image and a gallery of further images.
 */
package cz.seltevex.teetimebase.model;

import java.util.ArrayList;
import java.util.List;

public class NewDetail {
    private String title;
    private String body;
    private Image mainImage;
    /**
     * Starts as an empty list, so getGalleryImageList returns null only if setGalleryImageList was
     * given null.
     */
    private List<Image> galleryImageList = new ArrayList<Image>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Image getMainImage() {
        return mainImage;
    }

    public void setMainImage(Image mainImage) {
        this.mainImage = mainImage;
    }

    public List<Image> getGalleryImageList() {
        return galleryImageList;
    }

    public void setGalleryImageList(List<Image> galleryImageList) {
        // Stores the given list reference itself, not a copy of its items.
        this.galleryImageList = galleryImageList;
    }
}
