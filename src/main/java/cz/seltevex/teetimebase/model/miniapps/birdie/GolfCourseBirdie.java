/*
 * Serializable course description with an image address, body text and a list of holes; the list
 * starts empty, has no setter and is filled through getHoles.
 */
package cz.seltevex.teetimebase.model.miniapps.birdie;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GolfCourseBirdie implements Serializable {

    String imageUrl;
    String body;
    List<HoleBirdie> holes = new ArrayList<>();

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

    public List<HoleBirdie> getHoles() {
        return holes;
    }
}
