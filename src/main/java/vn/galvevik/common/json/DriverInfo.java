/*
 * Driver and vehicle details, all held as strings, that LastRouteJson carries.
 */
package vn.galvevik.common.json;

import java.io.Serializable;

public class DriverInfo implements Serializable{
	/**
	 * A fixed serialVersionUID keeps stored instances readable after compatible class changes.
	 */
	private static final long serialVersionUID = 1L;

	public String mobile;
	public String carNo;
	public String brand;
	public String vehicleId;
	public String rating;
	public String vehicleType;
	public String fullName;
	public String avatarUrl;
	public String latitude;
	public String lngitude;
}
