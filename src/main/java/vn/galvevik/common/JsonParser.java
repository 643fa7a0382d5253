/*
 * Turns server response text into the app's model objects: login data, system settings, nearby and
 * single vehicles, the last and current route, notifications, route history, schedules, linked
 * cards, city call centers and VOV button groups. Each parser builds a JSONObject or JSONArray
 * from the text, creates a fresh model and copies fields through getDataJson, which turns absent
 * or null values into "". The login, system-config and last-route parsers first call
 * checkHaveError, so a server error's code and message land on the returned bean and the other
 * fields are still read. Each parser catches its own failures and logs them instead of throwing.
 * Depending on where parsing stopped and where the result was created, the caller gets a partly
 * filled object, an empty list or null. The class keeps no state between calls apart from the log
 * tag.
 */
package vn.galvevik.common;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.galvevik.common.json.BaseObjJson;
import vn.galvevik.common.json.CityCallCenter;
import vn.galvevik.common.json.DriverInfo;
import vn.galvevik.common.json.LastRouteJson;
import vn.galvevik.common.json.LinkCardJson;
import vn.galvevik.common.json.NearCarJson;
import vn.galvevik.common.json.NotificationJson;
import vn.galvevik.common.json.PassengerJson;
import vn.galvevik.common.json.RouteHistoryJson;
import vn.galvevik.common.json.RouteInfo;
import vn.galvevik.common.json.ScheduleJson;
import vn.galvevik.common.json.SystemConfigJson;
import vn.galvevik.common.json.VehicleJson;
import vn.galvevik.common.json.VovItemObj;
import vn.galvevik.common.json.VovItemObjGroup;
import vn.galvevik.utils.Config;
import vn.galvevik.utils.MyTextUtils;
import vn.galvevik.utils.Util;

public class JsonParser {
    /**
     * Log tag passed to Util.LOGD by the route parsers.
     */
    String tag = "JsonParser";

    public JsonParser() {

    }

    /**
     * Returns null when the text is not a JSON object, because the constructor throws before
     * passenger is assigned. A failure later on returns the passenger filled up to that point. The
     * Context is only needed to build the DataStoreApp that stores the traffic report groups.
     */
    public PassengerJson parseResultLogin(String result, Context context) {
        PassengerJson passenger = null;
        try {
            JSONObject jRoot = new JSONObject(result);
            passenger = new PassengerJson();

            // Runs before any field is read, so an error response still yields a PassengerJson
            // carrying code and message, with the other fields left at their defaults.
            checkHaveError(jRoot, passenger);

            // Persist the traffic report groups so the VOV config can be rebuilt later
            if (jRoot.has("trafficReportGroups")) {
                DataStoreApp datastore = new DataStoreApp(context);
                JSONArray jTrafficReportGroups = jRoot.getJSONArray("trafficReportGroups");
                datastore.createGroupTypeVov(jTrafficReportGroups.toString());
                // The same array text is kept on the passenger, so callers get it without reading
                // it back from storage.
                passenger.groupTypeVov=jTrafficReportGroups.toString();
                Util.LOGD("ViewLogin","trafficReportGroups: "+passenger.groupTypeVov);
            }

            if (jRoot.has("passengerInfo")) {
                JSONObject jPassengerInfo = jRoot.getJSONObject("passengerInfo");
                passenger.passengerId = getDataJson(jPassengerInfo, "passengerId");
                passenger.email = getDataJson(jPassengerInfo, "email");
                passenger.fullName = getDataJson(jPassengerInfo, "fullName");
                passenger.mobile = getDataJson(jPassengerInfo, "mobile");
                passenger.waitCarStatus = getDataJson(jPassengerInfo, "waitCarStatus");
                passenger.avatarUrl = getDataJson(jPassengerInfo, "avatarUrl");


                // Set to fixed text whatever the response contains; only reached when
                // passengerInfo is present.
                passenger.contentPopup = "Nắm bắt cơ hội du ngoạn vòng quanh thế giới với giá tốt từ Vietnam Airlines. Đặt vé trực tuyến từ sớm để tiết kiệm tối ưu cho chuyến đi của mình.";

                passenger.collaboratorVov = getDataJson(jPassengerInfo, "collaboratorVov");
                passenger.urlDetailPti = getDataJson(jPassengerInfo, "urlDetailPti");
                // linkCardInfo is read from the root, not from passengerInfo, yet only when
                // passengerInfo exists. A response with card data but no passengerInfo leaves pan
                // and issuserCode unset.
                if (jRoot.has("linkCardInfo")) {
                    JSONObject jCardInfo = jRoot.getJSONObject("linkCardInfo");
                    passenger.pan = getDataJson(jCardInfo, "pan");
                    passenger.issuserCode = getDataJson(jCardInfo, "issuerCode");
                }
            }


        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
        return passenger;
    }

    /**
     * Never returns null: sysConfig is created before the try.
     */
    public SystemConfigJson getSystemConfig(String result) {
        SystemConfigJson sysConfig = new SystemConfigJson();
        try {
            JSONObject jRoot = new JSONObject(result);
            checkHaveError(jRoot, sysConfig);
            // getString gives the text form of the value, so both 30 and "30" parse to 30. A
            // non-numeric value throws NumberFormatException, which the catch below swallows;
            // ptiInsuranceUrl is then never read.
            if (jRoot.has("requestCarTimeout")) {
                sysConfig.requestCarTimeout = Integer.parseInt(jRoot.getString("requestCarTimeout"));
            }
            sysConfig.ptiInsuranceUrl = getDataJson(jRoot, "ptiInsuranceUrl");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sysConfig;
    }

    /**
     * The result is never null; typeRequest is set before the vehicle list is touched.
     */
    public NearCarJson parseArrayVehicle(String result) {
        NearCarJson nearCarJson = new NearCarJson();
        try {
            JSONObject jRoot = new JSONObject(result);
            nearCarJson.typeRequest = getDataJson(jRoot, "typeRequest");
            // getJSONArray throws when vehicleList is missing or not an array, so control jumps to
            // the catch with only typeRequest filled.
            JSONArray jArr = jRoot.getJSONArray("vehicleList");
            // An empty array leaves arrVehicle unassigned rather than set to an empty list.
            if (jArr != null && jArr.length() > 0) {
                ArrayList<VehicleJson> arrVehicle = new ArrayList<VehicleJson>();
                // Items go into a local list that is only attached after the loop. If any item is
                // malformed, the whole list is dropped and arrVehicle stays unset.
                for (int i = 0; i < jArr.length(); i++) {
                    JSONObject jItem = jArr.getJSONObject(i);
                    VehicleJson vehicle = new VehicleJson();
                    vehicle.vehicleId = getDataJson(jItem, "vehicleId");
                    vehicle.latitude = getDataJson(jItem, "latitude");
                    vehicle.lngitude = getDataJson(jItem, "longitude");
                    vehicle.vehicleType = getDataJson(jItem, "type");
                    vehicle.driverName = getDataJson(jItem, "fullName");
                    vehicle.mobile = getDataJson(jItem, "mobile");
                    vehicle.rating = getDataJson(jItem, "rating");
                    vehicle.brand = getDataJson(jItem, "brand");
                    vehicle.rotate = getDataJson(jItem, "rotate");
                    vehicle.carNo = getDataJson(jItem, "carNo");
                    vehicle.avatar = getDataJson(jItem, "avatarUrl");
                    arrVehicle.add(vehicle);
                }
                nearCarJson.arrVehicle = arrVehicle;
            }
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
        return nearCarJson;
    }

    /**
     * Reads a flat vehicle object. Here brand comes from "carType", whereas parseArrayVehicle
     * reads it from "brand". The JSON "longitude" key always maps to the lngitude field.
     */
    public VehicleJson parseVehicleJson(String result) {
        VehicleJson vehicleJson = new VehicleJson();
        try {
            JSONObject jRoot = new JSONObject(result);
            vehicleJson.vehicleId = getDataJson(jRoot, "vehicleId");
            vehicleJson.brand = getDataJson(jRoot, "carType");
            vehicleJson.vehicleType = getDataJson(jRoot, "vehicleType");
            vehicleJson.rating = getDataJson(jRoot, "rating");
            vehicleJson.avatar = getDataJson(jRoot, "avatar");
            vehicleJson.vehicleNumber = getDataJson(jRoot, "vehicleNumber");
            vehicleJson.carNo = getDataJson(jRoot, "carNo");
            vehicleJson.driverName = getDataJson(jRoot, "driverName");
            vehicleJson.vehicleList = getDataJson(jRoot, "vehicleList");
            vehicleJson.mobile = getDataJson(jRoot, "mobile");
            vehicleJson.lngitude = getDataJson(jRoot, "longitude");
            vehicleJson.latitude = getDataJson(jRoot, "latitude");
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
        return vehicleJson;
    }

    /**
     * Always returns a LastRouteJson. Each nested block is read only when its key exists, so
     * driverInfo, routeInfo and currRoute stay unset when their section is absent.
     */
    public LastRouteJson parseLastRouteJson(String result) {
        LastRouteJson lastRoute = new LastRouteJson();
        try {
            JSONObject jRoot = new JSONObject(result);
            checkHaveError(jRoot, lastRoute);
            lastRoute.waitCarStatus = getDataJson(jRoot, "waitCarStatus");
            // Fields missing inside driverInfo become "", not null, so the created DriverInfo can
            // go straight to getVehicleByDriverInfo.
            if (jRoot.has("driverInfo")) {
                JSONObject jdriver = jRoot.getJSONObject("driverInfo");
                lastRoute.driverInfo = new DriverInfo();
                lastRoute.driverInfo.vehicleId = getDataJson(jdriver, "vehicleId");
                lastRoute.driverInfo.fullName = getDataJson(jdriver, "fullName");
                lastRoute.driverInfo.vehicleType = getDataJson(jdriver, "vehicleType");
                lastRoute.driverInfo.rating = getDataJson(jdriver, "rating");
                lastRoute.driverInfo.carNo = getDataJson(jdriver, "carNo");
                lastRoute.driverInfo.brand = getDataJson(jdriver, "brand");
                lastRoute.driverInfo.avatarUrl = getDataJson(jdriver, "avatarUrl");
                lastRoute.driverInfo.mobile = getDataJson(jdriver, "mobile");
                lastRoute.driverInfo.latitude = getDataJson(jdriver, "latitude");
                lastRoute.driverInfo.lngitude = getDataJson(jdriver, "longitude");
            }

            if (jRoot.has("routeInfo")) {
                JSONObject jRoute = jRoot.getJSONObject("routeInfo");
                // Unlike currentRoute below, routeInfo is created even when the JSON object is
                // empty; all its fields are then "".
                lastRoute.routeInfo = new RouteInfo();
                lastRoute.routeInfo.amount = getDataJson(jRoute, "amount");
                lastRoute.routeInfo.fullName = getDataJson(jRoute, "fullName");
                lastRoute.routeInfo.routeId = getDataJson(jRoute, "routeId");
                lastRoute.routeInfo.km = getDataJson(jRoute, "km");
                lastRoute.routeInfo.carNo = getDataJson(jRoute, "carNo");
                lastRoute.routeInfo.brand = getDataJson(jRoute, "brand");
                lastRoute.routeInfo.avatarUrl = getDataJson(jRoute, "avatarUrl");
                lastRoute.routeInfo.companyNo = getDataJson(jRoute, "companyNo");
                lastRoute.routeInfo.startTime = getDataJson(jRoute, "startTime");
            }

            if (jRoot.has("currentRoute")) {
                JSONObject jCurrRoute = jRoot.getJSONObject("currentRoute");
                Util.LOGD(tag, "jCurrRoute.length():" + jCurrRoute.length());
                // An empty currentRoute object ({}) counts as no current route, so currRoute stays
                // unset. Callers can test currRoute itself instead of checking every field for "".
                if (jCurrRoute.length() > 0) {
                    lastRoute.currRoute = new RouteInfo();
                    lastRoute.currRoute.amount = getDataJson(jCurrRoute, "amount");
                    lastRoute.currRoute.fullName = getDataJson(jCurrRoute, "fullName");
                    lastRoute.currRoute.routeId = getDataJson(jCurrRoute, "routeId");
                    lastRoute.currRoute.km = getDataJson(jCurrRoute, "km");
                    lastRoute.currRoute.rating = getDataJson(jCurrRoute, "rating");
                    lastRoute.currRoute.carNo = getDataJson(jCurrRoute, "carNo");
                    lastRoute.currRoute.brand = getDataJson(jCurrRoute, "brand");
                    lastRoute.currRoute.avatarUrl = getDataJson(jCurrRoute, "avatarUrl");
                    lastRoute.currRoute.companyNo = getDataJson(jCurrRoute, "companyNo");
                    lastRoute.currRoute.vehicleId = getDataJson(jCurrRoute, "vehicleId");
                    lastRoute.currRoute.mobile = getDataJson(jCurrRoute, "mobile");
                }
            }
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
        return lastRoute;
    }

    /**
     * Returns null only when the text is not a JSON object. Without listNotification, the result
     * exists but arrNotification stays unset. An empty array gives an empty list.
     */
    public NotificationJson parserNotificationJson(String result) {
        NotificationJson notificationJson = null;
        try {
            JSONObject jRoot = new JSONObject(result);

            notificationJson = new NotificationJson();
            if (jRoot.has("listNotification")) {
                JSONArray jArr = jRoot.getJSONArray("listNotification");
                notificationJson.arrNotification = new ArrayList<NotificationObject>();
                for (int i = 0; i < jArr.length(); i++) {
                    // A malformed item ends the loop, but items already added stay in
                    // arrNotification, because the list is attached before the loop.
                    JSONObject jtemp = jArr.getJSONObject(i);
                    NotificationObject notificationObject = new NotificationObject();
                    notificationObject.message = getDataJson(jtemp, "message");
                    notificationObject.time = getDataJson(jtemp, "time");
                    notificationJson.arrNotification.add(notificationObject);
                }
            }

        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
        return notificationJson;
    }

    /**
     * Paging values are kept as strings exactly as sent; hasMore is not converted to a boolean
     * here.
     */
    public RouteHistoryJson parseRouteHistory(String result) {
        RouteHistoryJson routeHistory = null;
        try {
            JSONObject jRoot = new JSONObject(result);

            routeHistory = new RouteHistoryJson();
            routeHistory.pagingNo = getDataJson(jRoot, "pagingNo");
            routeHistory.hasMore = getDataJson(jRoot, "hasMore");
            routeHistory.itemsPerPage = getDataJson(jRoot, "itemsPerPage");
            if (jRoot.has("routeList")) {
                JSONArray jArr = jRoot.getJSONArray("routeList");
                String txtSplit = "|";
                routeHistory.arrRoute = new ArrayList<RouteInfo>();
                MyTextUtils textUtils = new MyTextUtils();
                for (int i = 0; i < jArr.length(); i++) {
                    JSONObject jtemp = jArr.getJSONObject(i);
                    RouteInfo routeInfo = new RouteInfo();
                    routeInfo.amount = getDataJson(jtemp, "amount");
                    // The route's fullName comes from the "driverName" key.
                    routeInfo.fullName = getDataJson(jtemp, "driverName");
                    routeInfo.routeId = getDataJson(jtemp, "routeId");
                    routeInfo.km = getDataJson(jtemp, "km");
                    routeInfo.carNo = getDataJson(jtemp, "carNo");
                    routeInfo.brand = getDataJson(jtemp, "brand");
                    routeInfo.avatarUrl = getDataJson(jtemp, "avatarUrl");
                    routeInfo.companyNo = getDataJson(jtemp, "companyNo");
                    routeInfo.startLocation = getDataJson(jtemp, "startLocation");
                    routeInfo.endLocation = getDataJson(jtemp, "endLocation");
                    routeInfo.createdDate = getDataJson(jtemp, "createdDate");
                    routeInfo.rating = getDataJson(jtemp, "rating");

                    routeInfo.isPtiInsurance = getDataJson(jtemp, "isPtiInsurance");
                    routeInfo.ptiInsuranceAmount = getDataJson(jtemp, "ptiInsuranceAmount");

                    // Only non-empty avatar values get the Config.BASE_URL_ML prefix, so a route
                    // without an avatar keeps "" rather than the bare base URL.
                    if (!TextUtils.isEmpty(routeInfo.avatarUrl)) {
                        routeInfo.avatarUrl = Config.BASE_URL_ML + routeInfo.avatarUrl;
                    }

                    Util.LOGD(tag, "routeInfo.fullName:" + routeInfo.fullName);
                    // infoSearch joins createdDate, amount, driver name and carNo with "|", so a
                    // row can be matched against a single search string. For example, amount
                    // "50000", fullName "Van An" and carNo "29A 123" give "<createdDate>|50000|Van
                    // An|29A 123". That text goes through convertString, and every space is then
                    // removed from its output.
                    routeInfo.infoSearch = routeInfo.createdDate + txtSplit + routeInfo.amount
                            + txtSplit + routeInfo.fullName + txtSplit + routeInfo.carNo;
                    routeInfo.infoSearch = textUtils.convertString(routeInfo.infoSearch).replaceAll(
                            " ", "");
                    routeHistory.arrRoute.add(routeInfo);
                }
            }
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
        return routeHistory;

    }

    /**
     * Returns null when the text cannot be parsed. It returns an empty list when scheduleList is
     * absent, since arr is created before the key check.
     */
    public ArrayList<ScheduleJson> parseListSchedule(String result) {
        ArrayList<ScheduleJson> arr = null;
        try {
            JSONObject jRoot = new JSONObject(result);
            arr = new ArrayList<ScheduleJson>();
            if (jRoot.has("scheduleList")) {
                JSONArray jarr = jRoot.getJSONArray("scheduleList");
                for (int i = 0; i < jarr.length(); i++) {
                    JSONObject jItem = jarr.getJSONObject(i);
                    ScheduleJson item = new ScheduleJson();
                    item.scheduleId = getDataJson(jItem, "scheduleId");
                    item.startLocation = getDataJson(jItem, "startLocation");
                    // The item's createDate holds the JSON "scheduleTime" value.
                    item.createDate = getDataJson(jItem, "scheduleTime");
                    item.status = getDataJson(jItem, "status");
                    item.driverName = getDataJson(jItem, "driverName");
                    item.driverMobile = getDataJson(jItem, "driverMobile");
                    item.avatarUrl = getDataJson(jItem, "avatarUrl");
                    item.rating = getDataJson(jItem, "rating");
                    // Items are added as they are read, so a failing item keeps the earlier ones
                    // in the returned list.
                    arr.add(item);
                }
            }
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
        return arr;
    }

    /**
     * Unlike parseListSchedule, this returns null when passengerCardList is absent, because the
     * list is only created inside the key check. Callers must handle null as well as an empty
     * list.
     */
    public ArrayList<LinkCardJson> parseListLinkCard(String result) {
        ArrayList<LinkCardJson> arr = null;
        try {
            JSONObject jRoot = new JSONObject(result);
            if (jRoot.has("passengerCardList")) {
                JSONArray jArr = jRoot.getJSONArray("passengerCardList");
                arr = new ArrayList<LinkCardJson>();
                for (int i = 0; i < jArr.length(); i++) {
                    JSONObject jItem = jArr.getJSONObject(i);
                    LinkCardJson item = new LinkCardJson();
                    item.pan = getDataJson(jItem, "pan");
                    item.status = getDataJson(jItem, "status");
                    item.cardId = getDataJson(jItem, "cardId");
                    item.issuerCode = getDataJson(jItem, "issuerCode");
                    arr.add(item);
                }
            }
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
        return arr;
    }

    /**
     * Copies the driver fields of a parsed DriverInfo into a VehicleJson, so a last-route driver
     * can be used wherever a vehicle is expected. Nothing is caught here: driverInfo must not be
     * null. The String references are shared, not copied.
     */
    public VehicleJson getVehicleByDriverInfo(DriverInfo driverInfo) {
        VehicleJson vehicleJson = new VehicleJson();
        vehicleJson.driverName = driverInfo.fullName;
        vehicleJson.brand = driverInfo.brand;
        vehicleJson.carNo = driverInfo.carNo;
        vehicleJson.rating = driverInfo.rating;
        vehicleJson.avatar = driverInfo.avatarUrl;
        vehicleJson.mobile = driverInfo.mobile;
        vehicleJson.vehicleId = driverInfo.vehicleId;
        vehicleJson.vehicleType = driverInfo.vehicleType;
        vehicleJson.latitude = driverInfo.latitude;
        vehicleJson.lngitude = driverInfo.lngitude;
        return vehicleJson;
    }

    /**
     * Returns null both for unparsable text and when itemList is absent; an empty itemList gives
     * an empty list.
     */
    public ArrayList<CityCallCenter> getArrCityCallCenter(String result) {
        ArrayList<CityCallCenter> arr = null;
        try {
            JSONObject jRoot = new JSONObject(result);
            if (jRoot.has("itemList")) {
                arr = new ArrayList<CityCallCenter>();
                JSONArray jArr = jRoot.getJSONArray("itemList");
                for (int i = 0; i < jArr.length(); i++) {
                    CityCallCenter cityCC = new CityCallCenter();
                    // Each item is fetched from the array once per field; a non-object item throws
                    // on the first call and ends the loop, keeping the earlier cities.
                    cityCC.cityName = getDataJson(jArr.getJSONObject(i), "city");
                    cityCC.postalCode = getDataJson(jArr.getJSONObject(i), "postalCode");
                    cityCC.phoneNumber = getDataJson(jArr.getJSONObject(i), "phoneNumber");
                    arr.add(cityCC);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arr;
    }

    /**
     * Only fills code and message on errorBean; it neither throws nor returns a flag. Callers go
     * on parsing the rest of the response, and must check code or message themselves. When "error"
     * exists but is not an object, the JSONException is logged and both fields keep their previous
     * values. jObj may be null, but errorBean must not be when an error is present.
     */
    public void checkHaveError(JSONObject jObj, BaseObjJson errorBean) {
        if (jObj != null && jObj.has("error")) {
            try {
                JSONObject jError = jObj.getJSONObject("error");
                errorBean.code = getDataJson(jError, "code");
                errorBean.message = getDataJson(jError, "message");

            } catch (JSONException e) {
                System.err.println(e.getMessage());
            }
        }
    }

    /**
     * Returns "" for an empty key name, a null object, a missing key, a JSON null and the literal
     * text "null". JSONObject.getString renders JSON null as "null", so both cases go through the
     * same comparison. Numbers and booleans come back in their text form, for example 4.5 as
     * "4.5". Because the result is never null, callers can use it without null checks.
     */
    public static String getDataJson(JSONObject jRoot, String element) {
        String s = "";
        if (!TextUtils.isEmpty(element) && jRoot != null && jRoot.has(element))
            try {
                s = jRoot.getString(element).equals("null") ? "" : jRoot.getString(element);
            } catch (JSONException e) {
                System.err.println(e.getMessage());
            }

        return s;
    }

    /**
     * Expects a top-level JSON array, not an object. Never returns null: bad text yields an empty
     * list, and a bad item keeps the items read before it. Each item's "color" goes to bg and
     * "name" to nameButton.
     */
    public  ArrayList<VovItemObj> parseConfigVov(String result){

        ArrayList<VovItemObj> arrItem=new ArrayList<>();
        try {
            JSONArray jArr=new JSONArray(result);
            for (int i=0;i< jArr.length();i++){
                JSONObject jItem= jArr.getJSONObject(i);
                VovItemObj vovItemObj=new VovItemObj();
                vovItemObj.setType(getDataJson(jItem,"type"));
                vovItemObj.setBg(getDataJson(jItem,"color"));
                vovItemObj.setNameButton(getDataJson(jItem,"name"));
                arrItem.add(vovItemObj);
                }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return arrItem;
    }
    /**
     * Expects a top-level array of groups, each holding a "listType" array of items in the same
     * shape parseConfigVov reads.
     */
    public  ArrayList<VovItemObjGroup> parseConfigVovGroup(String result){
        ArrayList<VovItemObjGroup> arrItemGroup=new ArrayList<>();
        try {
            JSONArray jArr=new JSONArray(result);
            for (int i=0;i<jArr.length();i++){
                JSONObject jItem=jArr.getJSONObject(i);
                VovItemObjGroup vovItemObjGroup=new VovItemObjGroup();
                vovItemObjGroup.setGroupName(getDataJson(jItem,"groupName"));
                ArrayList<VovItemObj>arrItemType=new ArrayList<>();
                // A group without a listType array throws here. That ends parsing, and only the
                // groups already added are returned.
                JSONArray jsonArrayChild=jItem.getJSONArray("listType");

                for (int j=0;j<jsonArrayChild.length();j++){

                    JSONObject jsonObjectType=jsonArrayChild.getJSONObject(j);
                    VovItemObj vovItemObj=new VovItemObj();
                    vovItemObj.setType(getDataJson(jsonObjectType,"type"));
                    vovItemObj.setBg(getDataJson(jsonObjectType,"color"));
                    vovItemObj.setNameButton(getDataJson(jsonObjectType,"name"));
                    arrItemType.add(vovItemObj);

                }
                // A group is added only after all its children were read, so no group is returned
                // with a partly filled child list.
                vovItemObjGroup.setArrayListChildVov(arrItemType);
                arrItemGroup.add(vovItemObjGroup);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return arrItemGroup;
    }

}
