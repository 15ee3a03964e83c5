/*
 * Serializable ordered list of image URLs, paired with an index into it that defaults to 0.
 */
package com.galdarix.staff.client.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageUrlsInChat implements Serializable{
    List<String> images ;
    /**
     * Never checked against the list size. For an empty list the default 0 is not a valid position
     * for get.
     */
    int currentImagePositionInArray = 0;

    public ImageUrlsInChat() {
        images = new ArrayList<>();
    }

    public int getCurrentImagePositionInArray() {
        return currentImagePositionInArray;
    }

    public int size(){
        return images.size();
    }

    public void setCurrentImagePositionInArray(int currentImagePositionInArray) {
        this.currentImagePositionInArray = currentImagePositionInArray;
    }

    /**
     * Returns the live list, so edits made through it change this object.
     */
    public List<String> getImages() {
        return images;
    }

    public void add(String url){
        images.add(url);
    }

    public String get(int pos){
        return images.get(pos);
    }

    @Override
    public String toString() {
        return "ImageUrlsInChat{" +
                "currentImagePositionInArray=" + currentImagePositionInArray +
                ", images=" + images +
                '}';
    }


}
