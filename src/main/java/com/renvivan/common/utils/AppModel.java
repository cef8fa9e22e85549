/*
 * Plain holder for an app's id, download URL, icon URL and an integer status that starts at 0,
 * with a readable toString.
 */
package com.renvivan.common.utils;

public class AppModel {
    public String applicationId;
    public String downloadUrl;
    public String iconUrl;
    public int status = 0;


    @Override
    public String toString() {
        return "AppModel{" +
                "applicationId='" + applicationId + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", statue=" + status +
                '}';
    }
}
