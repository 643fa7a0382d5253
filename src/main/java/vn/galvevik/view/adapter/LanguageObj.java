/*
 * Plain holder that pairs an image resource id with a display name and a language code.
 */
package vn.galvevik.view.adapter;

public class LanguageObj {

    public int imgId;
    public String name;
    public String langCode;

    public LanguageObj(int imgId, String name, String langCode) {
        this.imgId = imgId;
        this.name = name;
        this.langCode = langCode;
    }
}
