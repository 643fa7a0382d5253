package vn.galvevik.common.json;

/**
 * A booked ride. createDate holds the schedule time in epoch milliseconds; status is WAITING,
 * ACCEPT or CANCEL.
 */
public class ScheduleJson {
    public String scheduleId;
    public String startLocation;
    public String createDate;
    public String status;
    public String driverName;
    public String driverMobile;
    public String avatarUrl;
    public String rating;
}
