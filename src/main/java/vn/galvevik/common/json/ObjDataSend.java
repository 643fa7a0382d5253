package vn.galvevik.common.json;

/**
 * Holds the data of a request to send
 * 
 */
public class ObjDataSend {
	public	String 	routingKey;
	public	String 	data;
	public	String 	serviceName;
	boolean 		haveRetry;
	/**
	 * Not set by the constructor; starts at 1 unless changed afterwards.
	 */
	public int 		numRetry	= 1;
	
	public ObjDataSend(String rk, String d, String sn, boolean hr) {
		routingKey 		= rk;
		data 			= d;
		serviceName 	= sn;
		haveRetry 		= hr;
	}
}
