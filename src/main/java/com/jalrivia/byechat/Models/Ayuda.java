/*
 * An id and title pair, set once in the constructor and only read afterwards.
 */
package com.jalrivia.byechat.Models;

public class Ayuda {
    private int id;
    private String title;

    public Ayuda(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
