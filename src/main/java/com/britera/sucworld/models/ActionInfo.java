package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model for one action. actionId and actionMode start at -1 through the default constructor,
 * so -1 means the key was not in the JSON.
 */
public final class ActionInfo implements Serializable
{
    /**
     * Specifies the ID of specific action
     * that may require to be performed.
     */
    @Expose
    @SerializedName("ActionID")
    private int actionId = -1;
    /**
     * Specifies the mode of the specific action.
     */
    @Expose
    @SerializedName("ActionMode")
    private int actionMode = -1;
    /**
     * Specifies a piece of definitive action
     * that is to be performed.
     */
    @Expose
    @SerializedName("Action")
    private String action;

    /**
     * Returns the value of the specific action.
     *
     * @return Action
     */
    public final String getAction() {

        return action;
    }

    public final int getActionId() {

        return actionId;
    }

    public final int getActionMode() {

        return actionMode;
    }

    /**
     * This is the only setter. actionMode and action cannot change after parsing.
     */
    public final void setActionId(int value) {

        actionId = value;
    }
}
