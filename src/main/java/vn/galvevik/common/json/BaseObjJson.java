/*
 * Base JSON response whose code and message fields Gson fills.
 */
package vn.galvevik.common.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Base class for Json responses
 */
public class BaseObjJson implements Serializable {
    @SerializedName("code")
    public String	code;
    @SerializedName("message")
    public String 	message;
    public String 	serviceName;
}
