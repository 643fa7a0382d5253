/*
 * Flat record of a vehicle, its position, rotation and driver, with every value held as a string.
 */
package vn.galvevik.common.json;

public class VehicleJson {
	public String vehicleId;
	public String brand;
	public String vehicleType;
	public String carNo;
	public String avatar;
	public String rotate;
	public String latitude;
	public String lngitude;
	public String rating;
	public String vehicleNumber;
	public String driverName;
	public String mobile;
	public String vehicleList;
}
