/*
 * Builds the error JSON used across the check flow. Each code is an index into MESSAGES, so the
 * two must stay in the same order. The timeout text reads Init.CHECK_TIMEOUT once, when the class
 * loads.
 */
package web.helpers;

import org.json.JSONObject;

import web.initializer.Init;

public class ErrorHandler {
    public static int UNSUPPORTED_LANGUAGE = 0;
    public static int CHECK_TIME_OUT = 1;
    public static int IO_EXCEPTION = 2;
    public static int UNKNOWN_ERROR = 3;
    public static int WRONG_FORMAT = 4;

    public static String[] MESSAGES = {"Error input file (unsupported language or converted error)", "Check timeout (Timeout = " + Init.CHECK_TIMEOUT +"s)", "IO exception", "Unknown error", "Wrong format or file cannot be converted to pdf!"};

    /**
     * Produces an object with errorCode, message and status 400. A code outside 0–4 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static JSONObject errorResponse(int errorCode) {
        JSONObject res = new JSONObject();
        res.put("errorCode", errorCode);
        res.put("message", MESSAGES[errorCode]);
        res.put("status", 400);
        return res;
    }
}
