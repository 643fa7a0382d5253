/*
 * Passenger profile response that adds contact details, ids, a wait status and several
 * configuration strings to the base code and message.
 */
package vn.galvevik.common.json;

public class PassengerJson extends BaseObjJson {
	public String 	mobile;
	public String 	email;
	public String 	passengerId;
	public String 	fullName;
	public String 	avatarUrl;
	public String  	waitCarStatus;
	public String 	urlDetailPti;
	public String 	groupTypeVov;
	public String 	collaboratorVov;
	public String 	pan;
	public String 	contentPopup;
	public String 	issuserCode;
	

}
