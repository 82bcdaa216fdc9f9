/*
 * Holds one row of the TEST_RESULT table as a plain bean that TestResultDao fills and reads
 * through these getters and setters.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.entities;

import java.util.Date;

/**
 * One finished test, handled by TestResultDao: the category and the test's position in that
 * category's list, the score in percent and when it was taken.
 */
public class TestResult {

    /**
     * Null until the entity is inserted, when TestResultDao writes the new row id into it.
     */
    private Long id;
    private Long cat_id;
    private int position;
    private int result;
    /**
     * May be null; it is then stored as NULL rather than as a time.
     */
    private java.util.Date updated_at;

    /**
     * Argument order follows the table's column order: id, cat_id, position, result, updated_at.
     */
    public TestResult(Long id, Long cat_id, int position, int result, Date updated_at) {
        this.id = id;
        this.cat_id = cat_id;
        this.position = position;
        this.result = result;
        this.updated_at = updated_at;
    }

    public TestResult() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCat_id() {
        return cat_id;
    }

    public void setCat_id(Long cat_id) {
        this.cat_id = cat_id;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public java.util.Date getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(java.util.Date updated_at) {
        this.updated_at = updated_at;
    }

}
