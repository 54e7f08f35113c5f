/*
 * One entry in a news list, with a numeric id, title, subtitle, an image address and a detail
 * address; all fields are plain mutable values with no validation.
 */
package cz.seltevex.teetimebase.model;

public class News {
    /**
     * Primitive int, so an entry whose id was never set reads as 0 rather than null.
     */
    private int id;
    private String title;
    private String subtitle;
    private String imageUrl;
    private String detailUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }
}
