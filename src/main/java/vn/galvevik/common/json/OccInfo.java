/*
 * Gson model for a response that holds an "error" object and an "occ" card record, each behind a
 * getter and setter. Every field carries @Expose, so a Gson built to skip fields without @Expose
 * still reads and writes them. Occ is an inner class, not a static one, so creating it with new
 * needs an enclosing OccInfo instance.
 */
package vn.galvevik.common.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OccInfo implements Serializable {

    /**
     * Shares the code and message shape of other responses; stays null when the JSON has no
     * "error" key.
     */
    @Expose
    @SerializedName("error")
    private BaseObjJson error;

    @Expose
    @SerializedName("occ")
    private Occ occ;

    public Occ getOcc() {
        return occ;
    }

    public void setOcc(Occ occ) {
        this.occ = occ;
    }

    public BaseObjJson getError() {
        return error;
    }

    public void setError(BaseObjJson error) {
        this.error = error;
    }

    public class Occ implements Serializable {
        /**
         * The three dates are primitive long, so a missing key leaves them 0, while the Integer
         * fields such as failedAttempt, balance and the credit values stay null.
         */
        @Expose
        @SerializedName("createdDate")
        private long createdDate;

        @Expose
        @SerializedName("failedAttempt")
        private Integer failedAttempt;

        @Expose
        @SerializedName("cardType")
        private String cardType;

        @Expose
        @SerializedName("balance")
        private Integer balance;

        @Expose
        @SerializedName("pan")
        private String pan;

        @Expose
        @SerializedName("cardholder")
        private String cardholder;

        @Expose
        @SerializedName("creditRemaining")
        private Integer creditRemaining;

        @Expose
        @SerializedName("creditLimit")
        private Integer creditLimit;

        @Expose
        @SerializedName("status")
        private String status;

        @Expose
        @SerializedName("issuedDate")
        private long issuedDate;

        @Expose
        @SerializedName("qrCode")
        private String qrCode;

        @Expose
        @SerializedName("expiryDate")
        private long expiryDate;

        /**
         * Holds the card number as a string, kept as sent in the JSON.
         */
        public String getPan() {
            return pan;
        }

        public void setPan(String pan) {
            this.pan = pan;
        }

        public long getCreatedDate() {
            return createdDate;
        }

        /**
         * The Integer argument is unboxed and widened into the long field; passing null throws
         * NullPointerException.
         */
        public void setCreatedDate(Integer createdDate) {
            this.createdDate = createdDate;
        }

        public String getCardholder() {
            return cardholder;
        }

        public void setCardholder(String cardholder) {
            this.cardholder = cardholder;
        }

        public long getIssuedDate() {
            return issuedDate;
        }

        /**
         * Same Integer-to-long unboxing as setCreatedDate, with the same result on null.
         */
        public void setIssuedDate(Integer issuedDate) {
            this.issuedDate = issuedDate;
        }

        public long getExpiryDate() {
            return expiryDate;
        }

        /**
         * Same Integer-to-long unboxing as setCreatedDate, with the same result on null.
         */
        public void setExpiryDate(Integer expiryDate) {
            this.expiryDate = expiryDate;
        }

        /**
         * Returns null when the response had no balance, so unboxing it into an int without a
         * check throws NullPointerException.
         */
        public Integer getBalance() {
            return balance;
        }

        public void setBalance(Integer balance) {
            this.balance = balance;
        }

        public String getCardType() {
            return cardType;
        }

        public void setCardType(String cardType) {
            this.cardType = cardType;
        }

        /**
         * Nullable like balance; check before doing arithmetic with creditRemaining.
         */
        public Integer getCreditLimit() {
            return creditLimit;
        }

        public void setCreditLimit(Integer creditLimit) {
            this.creditLimit = creditLimit;
        }

        public Integer getCreditRemaining() {
            return creditRemaining;
        }

        public void setCreditRemaining(Integer creditRemaining) {
            this.creditRemaining = creditRemaining;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        /**
         * Null when the key is absent, not 0, so a count comparison must check for null first.
         */
        public Integer getFailedAttempt() {
            return failedAttempt;
        }

        public void setFailedAttempt(Integer failedAttempt) {
            this.failedAttempt = failedAttempt;
        }

        public String getQrCode() {
            return qrCode;
        }

        public void setQrCode(String qrCode) {
            this.qrCode = qrCode;
        }
    }
}
