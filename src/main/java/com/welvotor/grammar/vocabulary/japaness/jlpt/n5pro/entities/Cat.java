package com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.entities;

import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * Category entity handled by CatDao through DaoSession. Its lessons are a to-many relation on
 * Lesson.cat_id.
 */
public class Cat {

    private Long id;
    private String title;
    private Long parent_id;
    private int published;

    private List<Lesson> lessons;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public Cat() {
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

    public Long getParent_id() {
        return parent_id;
    }

    public void setParent_id(Long parent_id) {
        this.parent_id = parent_id;
    }

    public int getPublished() {
        return published;
    }

    public void setPublished(int published) {
        this.published = published;
    }

    /**
     * To-many relationship, resolved on first access (and after reset). Changes to the lessons are
     * not seen until resetLessons() is called.
     */
    public List<Lesson> getLessons() {
        if (lessons == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<Lesson> lessonsNew = daoSession.getLessonDao()._queryCat_Lessons(id);
            synchronized (this) {
                if (lessons == null) {
                    lessons = lessonsNew;
                }
            }
        }
        return lessons;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetLessons() {
        lessons = null;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

}
