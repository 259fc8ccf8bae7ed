/*
 * Groups three menu lists read from JSON, each under its own key and element type: MenuTile2
 * entries, DashboardMenuItem entries and TeacherMenuItem entries.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

public final class SchoolDirectorData implements Serializable {
    @Expose
    @SerializedName("TSchoolDirectorItems")
    private List<MenuTile2> schoolDirectorItems;

    @Expose
    @SerializedName("TSModelSchoolAdminItems")
    private List<DashboardMenuItem> schoolAdminItems;

    @Expose
    @SerializedName("TSModelSchoolDirectorItems")
    private List<TeacherMenuItem> schoolDirectorModelItems;

    /**
     * Each getter returns the stored list itself, so a caller that modifies it changes this
     * object; a list is null when its key was missing.
     */
    public final List<DashboardMenuItem> getSchoolAdminItems() {
        return this.schoolAdminItems;
    }

    public final List<TeacherMenuItem> getSchoolDirectorModelItems() {
        return this.schoolDirectorModelItems;
    }

    public final List<MenuTile2> getSchoolDirectorItems() { return this.schoolDirectorItems; }
}
