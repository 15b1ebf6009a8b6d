/*
 * Receives plagiarism-check requests over HTTP and hands each one to
 * CheckPlagiarism.checkPlagiarism, returning its JSON string as the response body. The document
 * arrives either as a JSON body with a link that DownloadHelper fetches, or as a multipart upload.
 * Both handlers take the same steps in the same order. They create a fresh working directory under
 * Init.LOG_DIR, write every parameter to request_params.log there, and store the document as
 * uploadFile plus the original extension. Only then do they start the check. If the file cannot be
 * stored, they build an ErrorHandler IO_EXCEPTION response, send it to returnUrl as an error
 * callback, and return it without running the check.
 */
package web.api;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.RandomStringUtils;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

import web.helpers.CheckPlagiarism;
import web.helpers.CheckPlagiarismParam;
import web.helpers.DownloadHelper;
import web.helpers.ErrorHandler;
import web.initializer.Init;

@Controller
@RequestMapping(value = "api/plagiarism")
public class ApiPlagiarism {
    /**
     * Prefix for view names, so the GET handler resolves to the view api/plagiarism/test.
     */
    static final String FOLDER = "api/plagiarism/";
    @Autowired
    private HttpServletRequest request;

    @RequestMapping(method = RequestMethod.GET)
    public String test(ModelMap model) {
        return FOLDER + "test";
    }

    /**
     * Handles a JSON body bound to CheckPlagiarismParam. Any field missing from the body keeps the
     * default from that class, for example threshold 60 and nCandidates 20. The document is
     * downloaded from linkFile rather than uploaded.
     */
    @RequestMapping(value = "/by_url",  method = RequestMethod.POST, produces = "application/json; charset=utf-8")
    public @ResponseBody String checkPlagiarismbyURLV2(@RequestBody CheckPlagiarismParam plagiarismParam, HttpServletRequest request) {

        // Get param from body
        String linkFile = plagiarismParam.linkFile;
        float threshold = plagiarismParam.threshold;
        int nCandidates = plagiarismParam.nCandidates;
        String returnUrl = plagiarismParam.returnUrl;
        boolean vi2en = plagiarismParam.vi2en;
        boolean checkReferences = plagiarismParam.checkReferences;
        int universityId = plagiarismParam.universityId;
        String studentName = plagiarismParam.studentName;
        String accountName = plagiarismParam.accountName;
        String studentNumber = plagiarismParam.studentNumber;
        String userEmail = plagiarismParam.userEmail;
        String program = plagiarismParam.program;
        String title = plagiarismParam.title;
        String givenKeywords = plagiarismParam.givenKeywords;
        boolean extractDocumentKeywords = plagiarismParam.extractDocumentKeywords;
        // An empty accountName falls back to the raw studentName, which this handler never
        // URL-decodes.
        if(accountName.isEmpty())
            accountName = studentName;
        // Only givenKeywords is URL-decoded on this path; title, program and studentName are
        // logged and passed on exactly as they came in the JSON.
        givenKeywords = decodeValue(givenKeywords);
        // randomFileName is appended straight to Init.LOG_DIR with no separator added, and mkdirs
        // creates any missing parent folders.
        String uploadDir = Init.LOG_DIR + randomFileName();
        File tempDir = new File(uploadDir);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        try {
            // Logging is best effort: if the file cannot be opened, the stack trace is printed and
            // the check still goes ahead.
            PrintWriter logRequestParam = new PrintWriter(uploadDir + "/request_params.log");
            logRequestParam.write("linkFile=" + linkFile + "\n");
            logRequestParam.write("originalFileName=" + FilenameUtils.getName(linkFile) + "\n");
            logRequestParam.write("threshold=" + threshold + "\n");
            logRequestParam.write("nCandidates=" + nCandidates + "\n");
            logRequestParam.write("returnUrl=" + returnUrl + "\n");
            logRequestParam.write("vi2en=" + vi2en + "\n");
            logRequestParam.write("checkReferences=" + checkReferences + "\n");
            logRequestParam.write("university_id=" + universityId + "\n");
            logRequestParam.write("studentName=" + studentName + "\n");
            logRequestParam.write("accountName=" + accountName + "\n");
            logRequestParam.write("studentNumber=" + studentNumber + "\n");
            logRequestParam.write("program=" + program + "\n");
            logRequestParam.write("title=" + title + "\n");
            logRequestParam.write("userEmail=" + userEmail + "\n");
            logRequestParam.write("givenKeywords=" + givenKeywords + "\n");
            logRequestParam.write("extractDocumentKeywords=" + extractDocumentKeywords + "\n");
            logRequestParam.close();
        } catch (FileNotFoundException err) {
            err.printStackTrace();
        }
        String[] elms = linkFile.split("\\.");
        String filePath;
        if (elms.length > 0) {
            filePath = uploadDir + "/uploadFile." + elms[elms.length - 1];
        } else {
            filePath = uploadDir + "/uploadFile";
        }
        elms = linkFile.split("\\/");
        String originalFileName = elms[elms.length - 1];
        // Download file
        try {
            DownloadHelper.downloadFile(linkFile, filePath);
        } catch (IOException err) {
            // A failed download produces errorCode 2 with status 400 inside the JSON. The caller
            // learns of it twice: through the returnUrl callback and through this method's return
            // value.
            JSONObject result = ErrorHandler.errorResponse(ErrorHandler.IO_EXCEPTION);
            CheckPlagiarism.callbackError(returnUrl, result.getInt("errorCode"), result.getString("message"));
            return result.toString();
        }
        // Check plagiarism
        String result = CheckPlagiarism.checkPlagiarism(filePath, originalFileName, threshold, nCandidates, vi2en, uploadDir, returnUrl, checkReferences, universityId, accountName, studentNumber, program, title, userEmail, givenKeywords, extractDocumentKeywords);
        // Blocks until the check finishes or times out, so this request thread is held for the
        // whole check.
        return result;
    }
    /**
     * Multipart variant of by_url. The document comes in as the "file" part, and every other
     * parameter has a form default matching CheckPlagiarismParam.
     */
    @RequestMapping(value = "v2", method = RequestMethod.POST, produces = "application/json; charset=utf-8")
    public @ResponseBody String checkPlagiarismV2(
        @RequestParam("file") MultipartFile uploadedFile,
        @RequestParam(value = "threshold", required = false, defaultValue = "60") Float threshold,
        @RequestParam(value = "nCandidates", required = false, defaultValue = "20") Integer nCandidates,
        @RequestParam(value = "returnUrl", required = false, defaultValue = "") String returnUrl,
        @RequestParam(value = "vi2en", required = false, defaultValue = "false") Boolean vi2en,
        @RequestParam(value = "checkReferences", required = false, defaultValue = "true") Boolean checkReferences,
        @RequestParam(value = "universityId", required = false, defaultValue = "0") int university_id,
        @RequestParam(value = "studentName", required = false, defaultValue = "") String studentName,
        @RequestParam(value = "accountName", required = false, defaultValue = "") String accountName,
        @RequestParam(value = "studentNumber", required = false, defaultValue = "") String studentNumber,
        @RequestParam(value = "userEmail", required = false, defaultValue = "") String userEmail,
        @RequestParam(value = "program", required = false, defaultValue = "") String program,
        @RequestParam(value = "title", required = false, defaultValue = "") String title,
        @RequestParam(value = "givenKeywords", required = false, defaultValue = "") String givenKeywords,
        @RequestParam(value = "extractDocumentKeywords", required = false, defaultValue = "true") Boolean extractDocumentKeywords,
        HttpServletRequest request) {

        // Form values may arrive URL-encoded, so studentName, program, title and givenKeywords are
        // decoded. accountName, studentNumber and userEmail are left as they are.
        studentName = decodeValue(studentName);
        program = decodeValue(program);

        title = decodeValue(title);

        givenKeywords = decodeValue(givenKeywords);

        // Runs after decoding, so an empty accountName takes the decoded studentName.
        if(accountName.isEmpty())
            accountName = studentName;

        String uploadDir = Init.LOG_DIR + randomFileName();
        File tempDir = new File(uploadDir);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        try {
            PrintWriter logRequestParam = new PrintWriter(uploadDir + "/request_params.log");
            logRequestParam.write("originalFileName=" + uploadedFile.getOriginalFilename() + "\n");
            logRequestParam.write("threshold=" + threshold + "\n");
            logRequestParam.write("nCandidates=" + nCandidates + "\n");
            logRequestParam.write("returnUrl=" + returnUrl + "\n");
            logRequestParam.write("vi2en=" + vi2en + "\n");
            logRequestParam.write("checkReferences=" + checkReferences + "\n");
            logRequestParam.write("university_id=" + university_id + "\n");
            logRequestParam.write("studentName=" + studentName + "\n");
            logRequestParam.write("accountName=" + accountName + "\n");
            logRequestParam.write("studentNumber=" + studentNumber + "\n");
            logRequestParam.write("program=" + program + "\n");
            logRequestParam.write("title=" + title + "\n");
            logRequestParam.write("userEmail=" + userEmail + "\n");
            logRequestParam.write("givenKeywords=" + givenKeywords + "\n");
            logRequestParam.write("extractDocumentKeywords=" + extractDocumentKeywords + "\n");
            logRequestParam.close();
        } catch (FileNotFoundException err) {
            err.printStackTrace();
        }
        // The stored extension comes from the client-supplied original file name. For example,
        // "report.docx" is stored as uploadFile.docx.
        String[] elms = uploadedFile.getOriginalFilename().split("\\.");
        String filePath;
        if (elms.length > 0) {
            filePath = uploadDir + "/uploadFile." + elms[elms.length - 1];
        } else {
            filePath = uploadDir + "/uploadFile";
        }
        File dest = new File(filePath);
        try {
            // Writes the uploaded part to the working directory so CheckPlagiarism can read it
            // from filePath.
            uploadedFile.transferTo(dest);
        } catch (IOException err) {
            // Same error path as a failed download: IO_EXCEPTION JSON, an error callback to
            // returnUrl, and an early return.
            JSONObject result = ErrorHandler.errorResponse(ErrorHandler.IO_EXCEPTION);
            CheckPlagiarism.callbackError(returnUrl, result.getInt("errorCode"), result.getString("message"));
            return result.toString();
        }
        String result = CheckPlagiarism.checkPlagiarism(filePath, uploadedFile.getOriginalFilename(), threshold, nCandidates, vi2en, uploadDir, returnUrl, checkReferences, university_id, accountName, studentNumber, program, title, userEmail, givenKeywords, extractDocumentKeywords);
        return result;
    }

    /**
     * Second-resolution timestamp with dot separators. Two requests in the same second are told
     * apart only by the random suffix from randomFileName.
     */
    private String timestamp() {
        return new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss").format(new Date());
    }
    /**
     * Working-directory name: the timestamp followed by 8 random alphanumerics in upper case.
     */
    private String randomFileName() {
        return timestamp() + RandomStringUtils.randomAlphanumeric(8).toUpperCase();
    }


    /**
     * Decodes application/x-www-form-urlencoded text as UTF-8, so "+" and "%20" both become a
     * space.
     */
    public static String decodeValue(String value) {
        try {
            return URLDecoder.decode(value, StandardCharsets.UTF_8.toString());
        } catch (UnsupportedEncodingException ex) {
            // The UTF-8 charset name is always supported, so this branch is not expected to run;
            // it rethrows unchecked so callers need no throws clause.
            throw new RuntimeException(ex.getCause());
        }
    }
}
