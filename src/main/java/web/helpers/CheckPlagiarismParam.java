/*
 * Request body for the by_url endpoint. Any JSON field left out keeps the default set here, except
 * linkFile, which stays null.
 */
package web.helpers;

public class CheckPlagiarismParam {

    public String linkFile;
    public Float threshold = 60.0f;
    public Integer nCandidates = 20;
    public String returnUrl = "";
    public boolean vi2en = false;
    public boolean checkReferences = true;
    public int universityId = 0;
    public String studentName = "";
    public String accountName = "";
    public String studentNumber = "";
    public String userEmail = "";
    public String program = "";
    public String title = "";
    public String givenKeywords = "";
    public boolean extractDocumentKeywords = true;
}
