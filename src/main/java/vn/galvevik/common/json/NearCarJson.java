package vn.galvevik.common.json;

import java.util.ArrayList;

/**
 * Nearby cars for the seat type asked (typeRequest). arrVehicle stays null when none came back.
 */
public class NearCarJson {
    public String typeRequest;
    public ArrayList<VehicleJson> arrVehicle;
}
