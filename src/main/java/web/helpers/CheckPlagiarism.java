/*
 * Runs one plagiarism check on a stored file, returns its JSON summary, and reports the outcome to
 * an optional callback URL. A Plagiarism object is built under Init.semaphoreCheckPlagiarism. It
 * then runs as a TaskCheckPlagiarism on a single-thread executor, capped at Init.CHECK_TIMEOUT
 * seconds. Success gives URLs for the highlight, report, JSON result and uploaded file, plus the
 * percentage. Timeout or a failed check gives an ErrorHandler-style error. Either way,
 * callbackSuccess or callbackError sends the same outcome to returnUrl as a GET with query
 * parameters.
 */
package web.helpers;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

import web.initializer.Init;
import web.services.plagiarism.Plagiarism;
import web.services.plagiarism.TaskCheckPlagiarism;

public class CheckPlagiarism {
    /**
     * The threshold arrives as a percentage and is divided by 100 before use.
     */
    public static String checkPlagiarism(String filePath, String originalFileName, float threshold, int nCandidates, boolean vi2en, String uploadDir, String returnUrl, boolean checkReferences, int university_id, String accountName, String studentNumber, String program, String title, String userEmail, String givenKeywords, Boolean extractDocumentKeywords){
        Plagiarism plagiarism = null;
        JSONObject result = new JSONObject();
        boolean initPlagiarismError = false;
        // Tracks whether acquire succeeded, so finally never releases a permit this thread did not
        // take.
        boolean acquired = false;
        try {
            // The semaphore bounds only how many Plagiarism objects are constructed at once; it is
            // released before the check itself runs.
            Init.semaphoreCheckPlagiarism.acquire();
            acquired = true;
            // For example, the default 60 becomes 0.6.
            threshold = threshold / 100.0f;
            plagiarism = new Plagiarism(filePath, threshold, nCandidates, true, vi2en, uploadDir, originalFileName, checkReferences, university_id, accountName, studentNumber, program, title, userEmail, givenKeywords, extractDocumentKeywords);
        } catch (Exception err) {
            err.printStackTrace();
            result = ErrorHandler.errorResponse(ErrorHandler.UNKNOWN_ERROR);
            initPlagiarismError = true;
        } finally {
            if (acquired)
                Init.semaphoreCheckPlagiarism.release();
        }
        // A failed construction returns errorCode 3 without a callback to returnUrl.
        if (initPlagiarismError) {
            return result.toString();
        }
        // Run check plagiarism
        boolean checkSuccess = true;
        // A dedicated thread per request lets the wait below be bounded by a timeout.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // lets me execute task and monitor it
        Future future = executor.submit(new TaskCheckPlagiarism(plagiarism));
        // shutdown lets the submitted task finish but accepts no more work, so the thread ends
        // once the check does.
        executor.shutdown(); // reject all further submissions
        try {
            System.out.println("Started check plagiarism " + filePath);
            // Waits at most Init.CHECK_TIMEOUT seconds; the task's return value is not used.
            future.get(Init.CHECK_TIMEOUT, TimeUnit.SECONDS);
            System.out.println("Finished check " + filePath);
        } catch (InterruptedException ie) {
            /* Handle the interruption. Or ignore it. */
            System.out.println("interrupt");
        } catch (ExecutionException ee) {
            /* An exception occurred in the task. Handle it. */
            ee.printStackTrace();
        } catch (TimeoutException te) {
            /* Ouch. Took too long! */
            System.out.println("Timeout " + Init.CHECK_TIMEOUT + "s - Terminated check " + filePath);
            // Only a timeout marks failure here. An interruption or an exception from the task
            // leaves checkSuccess true, and the outcome is then decided by
            // plagiarism.isCheckSuccess().
            checkSuccess = false;
        }

        // After a timeout, shutdownNow interrupts the still-running check; it stops only if the
        // task reacts to interruption.
        if (!executor.isTerminated())
            executor.shutdownNow();
        if (!checkSuccess) {
            result = ErrorHandler.errorResponse(ErrorHandler.CHECK_TIME_OUT);
            // The timeout error is written through plagiarism.writeResult with false, then sent to
            // returnUrl and returned.
            plagiarism.writeResult(result.toString(), false);
            callbackError(returnUrl, result.getInt("errorCode"), result.getString("message"));
            return result.toString();
        }

        if (plagiarism.isCheckSuccess()) {
            // File paths are converted to URLs by Plagiarism.filePath2URL before being reported.
            String jsonResultURL = plagiarism.filePath2URL(plagiarism.getJsonResultPath());
            String uploadedFileURL = plagiarism.filePath2URL(filePath);
            String highlightFileURL = plagiarism.filePath2URL(plagiarism.getHighlightFile());
            String reportFileURL = plagiarism.filePath2URL(plagiarism.getReportFile());
            // The callback is sent before the response is built, so the caller's returnUrl is hit
            // while this request is still open.
            callbackSuccess(returnUrl, highlightFileURL, reportFileURL,jsonResultURL, uploadedFileURL, plagiarism.getPercentage());
            JSONObject resultJSON = new JSONObject();
            resultJSON.put("highlightFile", highlightFileURL);
            resultJSON.put("reportFilePath", reportFileURL);
            resultJSON.put("jsonResultPath", jsonResultURL);
            resultJSON.put("uploadedFilePath", uploadedFileURL);
            resultJSON.put("result", plagiarism.getPercentage());
            resultJSON.put("status", 200);
            return resultJSON.toString();
        } else {
            // A failed check reports the errorCode and message that Plagiarism stored in its
            // result, and returns that same JSON.
            callbackError(returnUrl, plagiarism.getResult().getInt("errorCode"), plagiarism.getResult().getString("message"));
            return plagiarism.getResult().toString();
        }
    }

    /**
     * Does nothing when returnUrl is null or blank. Any failure, including a non-http(s) URL or a
     * network error, is caught and printed, so a bad callback never changes the check's result.
     */
    public static void callbackSuccess(String returnUrl, String highlightFileURL, String reportFileURL, String jsonResultURL, String filePath, float percentage) {
        try {
            if (returnUrl != null && returnUrl.trim().length() > 0) {
                if (returnUrl.indexOf("?") > 0) {
                    returnUrl = returnUrl + "&highlightFile=" + highlightFileURL;
                } else {
                    returnUrl = returnUrl + "?highlightFile=" + highlightFileURL;
                }

                // These values are appended without URL encoding, unlike the error message in
                // callbackError.
                returnUrl += "&reportFilePath=" + reportFileURL + "&result=" + percentage + "&jsonResultPath=" + jsonResultURL + "&uploadedFilePath=" + filePath;
                returnUrl += "&status=200";

                System.out.println("Callback:" + returnUrl);
                URL url = new URL(returnUrl);
                // Only http and https callbacks are opened; other schemes are rejected before any
                // connection is made.
                if (!url.getProtocol().equals("http") && !url.getProtocol().equals("https"))
                    throw new MalformedURLException("Callback is not http(s): " + returnUrl);
                URLConnection conn = url.openConnection();
                // Opening the input stream sends the GET request; the response body is not read.
                conn.getInputStream().close();
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }
    /**
     * Same rules as callbackSuccess for a blank URL, scheme checking and swallowed failures.
     */
    public static void callbackError(String returnUrl, int errorCode, String errorMessage) {
        try {
            if (returnUrl != null && returnUrl.trim().length() > 0) {
                if (returnUrl.indexOf("?") > 0) {
                    returnUrl = returnUrl + "&";
                } else {
                    returnUrl = returnUrl + "?";
                }

                returnUrl += "errorCode=" + errorCode + "&errorMessage=" + URLEncoder.encode(errorMessage, "UTF-8") + "&status=400";

                System.out.println("Callback:" + returnUrl);
                URL url = new URL(returnUrl);
                if (!url.getProtocol().equals("http") && !url.getProtocol().equals("https"))
                    throw new MalformedURLException("Callback is not http(s): " + returnUrl);
                URLConnection conn = url.openConnection();
                conn.getInputStream().close();
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }
}
