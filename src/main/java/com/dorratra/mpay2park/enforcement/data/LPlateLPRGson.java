/*
 * Gson fills the plate and state strings from the matching JSON keys.
 */
package com.dorratra.mpay2park.enforcement.data;

import com.google.gson.annotations.SerializedName;

public class LPlateLPRGson {
    @SerializedName("plate")
    public String plate;

    @SerializedName("state")
    public String state;
}
