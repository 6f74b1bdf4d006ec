/*
 * Backend and web-app address constants, each built by appending a path to BASE or APP. BASE is
 * read once, when the class is initialised, so the property must be set before the class is first
 * used.
 */
package hu.fenravo.wugly.net;

public class Urls {

    /**
     * BASE and APP use HTTPS. The system property wugly.backend points BASE at another backend.
     */
    public static final String BASE = System.getProperty("wugly.backend", "https://www.appsite.example");
    public static final String APP = "https://app.appsite.example";
    public static final String IDENTIFIER = BASE + "/app/identifiers/";
    /**
     * Ends in an open query parameter, so the caller appends the app id value directly.
     */
    public static final String CODE = BASE + "/app/codes/?app_id=";
    public static final String CONTENT = BASE + "/app/contents/";
    public static final String SCAN = BASE + "/app/scans/";
    public static final String SKIP = APP +"/";
    public static final String LOGIN = APP + "/profile/redirect/";
    public static final String REGISTER = APP + "/registreren/";
    public static final String LOGOUT = BASE + "/uitloggen/";
}
