/*
 * Three update flags from the server, each a JSON boolean mapped by Gson and false when absent,
 * with plain getters and setters.
 */
package com.welrotec.intutracksct.Bean.AppUpdate;

import com.google.gson.annotations.SerializedName;

public class AppUpdateResult
{
    @SerializedName("forced_logout")
    boolean forced_logout = false;

    @SerializedName("show_update")
    boolean show_update = false;

    /**
     * Independent of show_update and forced_logout: nothing here links them, so any combination,
     * such as all three true, can arrive and callers must decide precedence.
     */
    @SerializedName("force_update")
    boolean force_update = false;

    public boolean isForced_logout() {
        return forced_logout;
    }

    public void setForced_logout(boolean forced_logout) {
        this.forced_logout = forced_logout;
    }

    public boolean isShow_update() {
        return show_update;
    }

    public void setShow_update(boolean show_update) {
        this.show_update = show_update;
    }

    public boolean isForce_update() {
        return force_update;
    }

    public void setForce_update(boolean force_update) {
        this.force_update = force_update;
    }
}
