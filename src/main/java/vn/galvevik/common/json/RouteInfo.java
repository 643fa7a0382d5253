/*
 * Serializable route record in which even numbers such as km, fare and amount are kept as strings,
 * so callers parse them. No serialVersionUID is declared, so any field change alters the computed
 * one.
 */
package vn.galvevik.common.json;

import java.io.Serializable;

public class RouteInfo implements Serializable{
	public String tip;
	public String routeId;
	public String amount;
	public String vehicleId;
	public String fareDiscount;
	public String startLocation;
	public String endLocation;
	public String startTime;
	public String createdDate;
	public String  km;
	public String fare;
	public String companyNo;
	public String carNo;
	public String brand;
	public String mobile;
	public String fullName;
	public String rating;
	public String avatarUrl;
	public String infoSearch;
	public String ptiInsuranceAmount;
	public String isPtiInsurance;

}
