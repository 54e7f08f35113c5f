/*
 * Serializable hole description with an image address, body text and the hole number, which is
 * kept as a string rather than an int.
 */
package cz.seltevex.teetimebase.model.miniapps.birdie;

import java.io.Serializable;

public class HoleBirdie implements Serializable {

    String imageUrl;
    String body;
    String number;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
