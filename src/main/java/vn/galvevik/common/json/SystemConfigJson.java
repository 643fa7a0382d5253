/*
 * Adds a request-car timeout and an insurance URL to the base response.
 */
package vn.galvevik.common.json;

public class SystemConfigJson extends BaseObjJson{

	public int 		requestCarTimeout;
	public String	ptiInsuranceUrl;

}
