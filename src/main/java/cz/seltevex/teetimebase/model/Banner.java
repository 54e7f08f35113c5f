/*
 * Plain holder for a banner's url and link strings, with getters and setters and no checks.
 */
package cz.seltevex.teetimebase.model;

public class Banner {
    private String url;
    private String link;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
