package vn.galvevik.common.json;

import java.io.Serializable;

/**
 * One traffic report type: its type code, button colour (e.g. "#FF0000") and button name.
 */
public class VovItemObj implements Serializable {

    private String type;
    private String bg;
    private String nameButton;

    public VovItemObj() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBg() {
        return bg;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    public String getNameButton() {
        return nameButton;
    }

    public void setNameButton(String nameButton) {
        this.nameButton = nameButton;
    }
}
