package com.britera.sucworld.models;

import java.io.Serializable;

/**
 * A note: the title that NotesAddOrEditDialogFragment takes.
 */
public class EmptyRecord implements Serializable {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
