/*
 * A plain holder of a username and a video list; getVideos hands back the same list object it was
 * given, so changes to that list show through.
 */
package com.cylerel.pink.objects;

import java.io.Serializable;
import java.util.List;

/**
 * The videos found for one id. Serializable so it can travel through a Bundle.
 */
public class Library implements Serializable {

    private String username;
    private List<Video> videos;

    public Library(String username, List<Video> videos) {
        this.username = username;
        this.videos = videos;
    }

    public List<Video> getVideos() {
        return videos;
    }
}
