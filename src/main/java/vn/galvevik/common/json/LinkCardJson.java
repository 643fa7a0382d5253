/*
 * Serializable record of a card's pan, id, status and issuer code, all strings.
 */
package vn.galvevik.common.json;

import java.io.Serializable;

public class LinkCardJson implements Serializable {
    private static final long serialVersionUID = 1L;
    public String pan;
    public String cardId;
    public String status;
    public String issuerCode;

}
