/*
 * Plain mutable data holder for one lesson record, filled either through the all-fields
 * constructor or through the no-argument constructor followed by setters; no field is checked or
 * changed on the way in or out.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.entities;

import java.util.Date;

public class Lesson {

    /**
     * Boxed Long, so it can be null, as it is after the no-argument constructor.
     */
    private Long id;
    private String title;
    private String thumbnail;
    private String intro;
    private String content;
    private Long cat_id;
    private int published;
    private boolean liked;
    private int numb_liked;
    private java.util.Date updated_at;

    /**
     * Stores every argument as given, so the Date is shared with the caller and later changes to
     * it show through getUpdated_at.
     */
    public Lesson(Long id, String title, String thumbnail, String intro, String content, Long cat_id, int published, boolean liked, int numb_liked, Date updated_at) {
        this.id = id;
        this.title = title;
        this.thumbnail = thumbnail;
        this.intro = intro;
        this.content = content;
        this.cat_id = cat_id;
        this.published = published;
        this.liked = liked;
        this.numb_liked = numb_liked;
        this.updated_at = updated_at;
    }

    /**
     * Leaves id, the strings, cat_id and updated_at null, published and numb_liked at 0 and liked
     * false until setters fill them.
     */
    public Lesson() {

    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getCat_id() {
        return cat_id;
    }

    public void setCat_id(Long cat_id) {
        this.cat_id = cat_id;
    }

    public int getPublished() {
        return published;
    }

    public void setPublished(int published) {
        this.published = published;
    }

    public boolean getLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public int getNumb_liked() {
        return numb_liked;
    }

    public void setNumb_liked(int numb_liked) {
        this.numb_liked = numb_liked;
    }

    /**
     * Returns the stored Date object itself, so a caller that modifies it alters this lesson too.
     */
    public java.util.Date getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(java.util.Date updated_at) {
        this.updated_at = updated_at;
    }

}
