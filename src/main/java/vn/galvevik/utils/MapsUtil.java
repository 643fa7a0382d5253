package vn.galvevik.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;

import vn.galvevik.common.json.MyLatlngObj;

/**
 * Distance, travel time and fare estimates between map points.
 */
public class MapsUtil {

    /**
     * Average taxi speed in town, used for every time estimate.
     */
    private static final double AVERAGE_SPEED_KMH = 25;

    /**
     * Writes the straight-line distance from a to b, in kilometres, into result[index].
     */
    public static void calculatorDistance(LatLng a, LatLng b, int index, float[] result) {
        float[] meters = new float[1];
        Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, meters);
        result[index] = meters[0] / 1000f;
    }

    /**
     * Travel time from a to b in whole minutes, at least 1.
     */
    public static double calculatorAboutTime(LatLng a, LatLng b) {
        float[] km = new float[1];
        calculatorDistance(a, b, 0, km);
        return Math.max(1, Math.ceil(km[0] / AVERAGE_SPEED_KMH * 60));
    }

    /**
     * Returns the car nearest to target with bestDistance (km) and bestTime (minutes) filled in, or
     * null when there is none. Empty slots in cars (vehicles without a position) are skipped.
     */
    public static MyLatlngObj calculatorBestDistance(LatLng target, MyLatlngObj[] cars) {
        MyLatlngObj best = null;
        float[] km = new float[1];
        for (MyLatlngObj car : cars) {
            if (car == null || car.latLng == null) {
                continue;
            }
            calculatorDistance(car.latLng, target, 0, km);
            if (best == null || km[0] < best.bestDistance) {
                best = car;
                best.bestDistance = km[0];
            }
        }
        if (best != null) {
            best.bestTime = (int) calculatorAboutTime(best.latLng, target);
        }
        return best;
    }

    /**
     * Fare estimate in VND: the opening fare covers the first kilometre, every further kilometre
     * costs the per-km rate of the seat type. Unknown types and "ALL" use the 4-seat rates. The
     * result is rounded to 1,000 VND.
     */
    public static int calculatorAmount(float km, String seatType) {
        int openFare = 10000;
        int perKm = 11000;
        if ("SEATS5".equals(seatType)) {
            openFare = 10000;
            perKm = 12000;
        } else if ("SEATS7".equals(seatType)) {
            openFare = 11000;
            perKm = 13500;
        } else if ("VIP".equals(seatType)) {
            openFare = 15000;
            perKm = 16500;
        } else if ("AIRPORT4SEATS".equals(seatType)) {
            openFare = 12000;
            perKm = 11500;
        } else if ("AIRPORT7SEATS".equals(seatType)) {
            openFare = 13000;
            perKm = 14000;
        }
        double amount = openFare + Math.max(0, km - 1) * perKm;
        return (int) (Math.round(amount / 1000) * 1000);
    }

    /**
     * The last fix of the network provider, or null when there is none.
     */
    public static Location getCurrLatlngByNetwork(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }
}
