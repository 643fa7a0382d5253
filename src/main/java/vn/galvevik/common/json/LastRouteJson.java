/*
 * Adds two route records, driver details and a wait status to the base response.
 */
package vn.galvevik.common.json;

public class LastRouteJson extends BaseObjJson {
	public RouteInfo 		currRoute;
	public RouteInfo 		routeInfo;
	public DriverInfo 		driverInfo;
	public String 			waitCarStatus;
}
