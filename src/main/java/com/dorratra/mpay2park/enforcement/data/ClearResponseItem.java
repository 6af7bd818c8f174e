/*
 * Gson fills the two int fields from the JSON keys space_id and parking_session.
 */
package com.dorratra.mpay2park.enforcement.data;

import com.google.gson.annotations.SerializedName;

public class ClearResponseItem {
    @SerializedName("space_id")
    public int spaceId;
    @SerializedName("parking_session")
    public int parkingSession;
}
