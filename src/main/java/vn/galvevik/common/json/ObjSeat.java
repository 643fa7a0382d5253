/*
 * Seat option holding two car-type values and a current one that switches between them.
 */
package vn.galvevik.common.json;

public class ObjSeat {
	public String text;
	public int    nonCar;
	public int    selectCar;
	public String type;
	public int    curTypeCar;
	public ObjSeat(){}
	public ObjSeat(int non, int select, String txt, String tp) {
		nonCar 		= non;
		selectCar 	= select;
		curTypeCar 	= nonCar;
		text 		= txt;
		type 		= tp;
	}
	/**
	 * false picks nonCar and true picks selectCar; ObjSeat(4, 7, ...) starts at 4, and
	 * setCurrTypeSelect(true) makes it 7.
	 */
	public void setCurrTypeSelect(boolean check) {
		if(!check) curTypeCar = nonCar;
		else curTypeCar = selectCar;
	}
}
