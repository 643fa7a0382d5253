package vn.galvevik.common;

/**
 * One row of the notification list. time is epoch milliseconds as a decimal string.
 */
public class NotificationObject {
    public String message;
    public String time;

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }
}
