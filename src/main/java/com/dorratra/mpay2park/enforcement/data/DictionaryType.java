/*
 * One id and description pair, filled by Gson and read from or written to a dictionary table row.
 */
package com.dorratra.mpay2park.enforcement.data;

import com.google.gson.annotations.SerializedName;

public class DictionaryType {
    @SerializedName("id")
    public int id;

    @SerializedName("description")
    public String description;
}
