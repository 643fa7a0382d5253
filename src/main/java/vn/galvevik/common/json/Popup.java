package vn.galvevik.common.json;

import com.google.gson.annotations.SerializedName;

/**
 * The "popup" object of BasePopup: the page shown for each language.
 */
public class Popup {

    @SerializedName("urlContentVi")
    String urlContentVi;

    @SerializedName("urlContentEn")
    String urlContentEn;

    public String getUrlContentVi() {
        return urlContentVi;
    }

    public String getUrlContentEn() {
        return urlContentEn;
    }
}
