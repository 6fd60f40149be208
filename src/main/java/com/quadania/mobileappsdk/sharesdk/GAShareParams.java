/*
 * Mutable holder for a share's title, text, link, local image path, image URL and video URL,
 * filled through setters and read by a platform through getters. toString serializes whichever
 * fields are set into one JSON object.
 */
package com.quadania.mobileappsdk.sharesdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What to share, handed to a share platform. toString() gives the fields as JSON (it is logged
 * with the share event).
 */
public class GAShareParams {
    /**
     * All fields start null, and no setter validates its value.
     */
    private String title;
    private String text;
    private String url;
    private String imagePath;
    private String imageUrl;
    private String videoUrl;

    public GAShareParams() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put leaves out null values
            json.put("title", title);
            json.put("text", text);
            json.put("url", url);
            json.put("imagePath", imagePath);
            json.put("imageUrl", imageUrl);
            json.put("videoUrl", videoUrl);
        } catch (JSONException e) {
            // keys are never null
        }
        // With only title "Hi" and url set, the output holds just those two keys; an instance with
        // nothing set gives {}.
        return json.toString();
    }
}
