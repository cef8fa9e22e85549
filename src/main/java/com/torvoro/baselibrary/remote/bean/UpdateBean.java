/*
 * Holds an update check's forced flag, update flag, description and download URL behind getters
 * only. updateApp sends this whole bean to UpdateAppActivity as a Serializable extra.
 */
package com.torvoro.baselibrary.remote.bean;

import android.app.Activity;
import android.content.Intent;

import com.torvoro.baselibrary.activity.UpdateAppActivity;

import java.io.Serializable;

public class UpdateBean implements Serializable {
    private boolean force;
    private boolean update;
    private String desc;
    private String url;

    public boolean isForce() {
        return force;
    }

    public boolean isUpdate() {
        return update;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Opens the update prompt, which reads this bean from the "UpdateBean" extra.
     */
    public void updateApp(Activity activity) {
        Intent intent = new Intent(activity, UpdateAppActivity.class);
        // The receiving activity must read the same key, "UpdateBean". Implementing Serializable
        // is what lets the bean travel in the Intent.
        intent.putExtra("UpdateBean", this);
        activity.startActivity(intent);
    }

    @Override
    public String toString() {
        return "UpdateBean{" +
                "force=" + force +
                ", update=" + update +
                ", desc='" + desc + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
