/*
 * Gson target for a response with an "error" object (code and message) and a "popup" object, each
 * reached through plain getters and setters.
 */
package vn.galvevik.common.json;

import com.google.gson.annotations.SerializedName;

public class BasePopup {

    @SerializedName("error")
    BaseObjJson errObj;

    @SerializedName("popup")
    Popup popup;


    public BaseObjJson getErrObj() {
        return errObj;
    }

    public void setErrObj(BaseObjJson errObj) {
        this.errObj = errObj;
    }

    public Popup getPopup() {
        return popup;
    }

    public void setPopup(Popup popup) {
        this.popup = popup;
    }
}
