/*
 * Carries the photos for a gallery view: a list of Image entries, a title, a start position and a
 * PhotoViewPagerActivity.Type. Images come in through one of the constructors or through
 * setWebCams, and every URL those paths set passes through StringHelper.encodeUrl first.
 */
package cz.seltevex.teetimebase.model;

import cz.seltevex.teetimebase.activity.courses.PhotoViewPagerActivity;
import cz.seltevex.teetimebase.util.StringHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GalleryData implements Serializable {
  /**
   * Fixed string key, not derived from the class name.
   */
  public  static final String TAG = "cz.seltevex.teetimebase.model.Photos";
  private PhotoViewPagerActivity.Type type;
  private String galeryTitle;
  /**
   * Index of the image to show first; 0 is the first entry of the list.
   */
  private int imagePosition = 0;
  List<Image> courseDetailPhotos = new ArrayList<Image>();

  public GalleryData(){
    
  }
  
  /**
   * The one URL is used for both the preview and the full image, giving a one-entry gallery.
   */
  public GalleryData(String image, String title){
    Image galleryPhoto = new Image();
    galleryPhoto.setPreviewURL(StringHelper.encodeUrl(image));
    galleryPhoto.setFullURL(StringHelper.encodeUrl(image));
    this.setGaleryTitle(title);
    courseDetailPhotos.add(galleryPhoto);
  }
  
  /**
   * Appends to the existing list rather than replacing it; each webcam's text becomes both the
   * description and the title of its image.
   */
  public void setWebCams(List<Webcam> webCams){
    for (Webcam webcam : webCams){
      Image galleryPhoto = new Image();
      galleryPhoto.setFullURL(StringHelper.encodeUrl(webcam.getFullImageUrl()));
      galleryPhoto.setPreviewURL(StringHelper.encodeUrl(webcam.getThumbImageUrl()));
      galleryPhoto.setDescription(webcam.getText());
      galleryPhoto.setTitle(webcam.getText());
      courseDetailPhotos.add(galleryPhoto);
    }
  }
  
  /**
   * Keeps the given list itself, so later changes through either reference are shared.
   */
  public GalleryData(List<Image> galleryData){
    this.courseDetailPhotos = galleryData;
  }
  public List<Image> getCourseDetailPhotos() {
    return courseDetailPhotos;
  }

  public void setCourseDetailPhotos(List<Image> courseDetailPhotos) {
    this.courseDetailPhotos = courseDetailPhotos;
  }

  public String getGaleryTitle() {
    return galeryTitle;
  }

  public void setGaleryTitle(String galeryTitle) {
    this.galeryTitle = galeryTitle;
  }

  public PhotoViewPagerActivity.Type getType() {
    return type;
  }

  public void setType(PhotoViewPagerActivity.Type type) {
    this.type = type;
  }

  public int getImagePosition() {
    return imagePosition;
  }

  public void setImagePosition(int imagePosition) {
    this.imagePosition = imagePosition;
  }
  
}
