/*
 * Gson maps the login, password and two token keys of a JSON object onto these four string fields.
 */
package com.dorratra.mpay2park.enforcement.data;

import com.google.gson.annotations.SerializedName;

public class CredentialsGson {
    @SerializedName("login")
    public String login;

    @SerializedName("password")
    public String password;

    @SerializedName("plate_info_token")
    public String plateInfoToken;

    @SerializedName("stall_info_token")
    public String stallInfoToken;
}
