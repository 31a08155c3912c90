/*
 * Serializable holder of a video's name, video URL and cover image URL.
 */
package com.ixnonix.app.entity;

import java.io.Serializable;

// A training video (getVideoList).
public class Video implements Serializable {

    public String name;
    public String videoUrl;
    public String imgUrl;
}
