/*
 * Links a class, given by ID and name, to a staff ID, with a checked flag and a staff-mapped flag.
 * The class ID and name are fixed once loaded, while the staff ID and both flags have setters.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public final class StaffClassMapping implements Serializable {
    @Expose
    @SerializedName("ClassId")
    private int classId;

    @Expose
    @SerializedName("ClassName")
    private String className;

    @Expose
    @SerializedName("IsChecked")
    private boolean checked;

    @Expose
    @SerializedName("IsStaffMapped")
    private boolean staffMapped;

    @Expose
    @SerializedName("StaffId")
    private String staffId;

    {
        // Starts at -1, so an instance whose JSON lacks ClassId reports -1 rather than 0, because
        // Gson builds it through the implicit default constructor, which runs this initializer.
        classId = -1;
    }

    public final int getClassId() {
        return this.classId;
    }

    public final String getClassName() {
        return this.className;
    }

    public final String getStaffId() {
        return this.staffId;
    }

    public final boolean isChecked() {
        return this.checked;
    }

    public final boolean isStaffMapped() {
        return this.staffMapped;
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
    }

    public final void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public final void setStaffMapped(boolean staffMapped) {
        this.staffMapped = staffMapped;
    }


}
