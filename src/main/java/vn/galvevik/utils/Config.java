package vn.galvevik.utils;

/**
 * Server and broker addresses. Every URL points at the stand-in backend on this machine; only
 * GUEST_USE_FUNTION changes at run time.
 */
public class Config {

    public static final int PORT_SERVER = 18765;
    public static final String BASE_URL_ML = "http://127.0.0.1:" + PORT_SERVER + "/";
    /**
     * JSON POST endpoint; the request's "serviceName" selects the service.
     */
    public static final String API_ML_2 = BASE_URL_ML + "api";
    public static final String INIT_ML = BASE_URL_ML + "init";
    public static final String SYS_CONFIG = BASE_URL_ML + "sysconfig";
    /**
     * Relative to BASE_URL_ML; filled with the passenger id and the language.
     */
    public static final String URL_CYBS_SIGNED = "cybs/signed?passengerId=%s&lang=%s";
    public static final String URL_PRIVACY = BASE_URL_ML + "web/privacy.html";
    public static final String URL_GUIDE = BASE_URL_ML + "web/guide.html";
    public static final String ntf = BASE_URL_ML + "ntf.json";
    /**
     * Stands for https://maps.googleapis.com/maps/api/ (geocode, directions, places).
     */
    public static final String URL_MAPS_API = BASE_URL_ML + "maps/api/";
    public static final String HOST_AMQP = "127.0.0.1";
    public static final int PORT_AMQP = 5672;

    /**
     * Name of the function a guest tried; "" when none. The login screen hides the guest button
     * when it is set.
     */
    public static String GUEST_USE_FUNTION = "";
}
