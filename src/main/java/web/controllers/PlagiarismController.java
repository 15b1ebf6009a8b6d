/*
 * Serves the plagiarism pages and two POST endpoints. The first POST endpoint always answers that
 * it is deprecated, ignoring its inputs. The second returns a stored result.json from the web
 * application's /temp folder.
 */
package web.controllers;

import java.io.FileInputStream;

import javax.servlet.http.HttpServletRequest;

import org.apache.tika.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping(value = "/plagiarism")
public class PlagiarismController {
    /**
     * View-name prefix; index and show resolve to plagiarism/index and plagiarism/show.
     */
    static final String FOLDER = "plagiarism/";
    @Autowired
    private HttpServletRequest request;

    @RequestMapping(method = RequestMethod.GET)
    public String index(ModelMap model) {
        return FOLDER + "index";
    }

    @RequestMapping(value="show", method = RequestMethod.GET)
    public String show(ModelMap model) {
        return FOLDER + "show";
    }



    /**
     * The parameters are still declared, so Spring still requires the suspicious, threshold and
     * nCandidates parts, but the body is always the fixed deprecated JSON.
     */
    @RequestMapping(method = RequestMethod.POST, produces = "application/json; charset=utf-8")
    public @ResponseBody String checkPlagiarism(
            @RequestParam("suspicious") MultipartFile uploadedFile,
            @RequestParam("threshold") String thresholdStr,
            @RequestParam("nCandidates") Integer nCandidates
    ) {
        return "{\"error\": \"Deprecated\"}";
    }

    @RequestMapping(value="check_plagiarism_test" ,method = RequestMethod.POST, produces = "application/json; charset=utf-8")
    public @ResponseBody String checkPlagiarismTest(
    ) {
        // Resolves /temp inside the deployed web application on disk, using the injected request.
        String uploadDir = request.getServletContext().getRealPath("/temp");
        return readOldResult(uploadDir);
    }

    /**
     * Returns the text of result.json as is, or an empty string if the file is missing or
     * unreadable; the error is only printed.
     */
    private String readOldResult(String uploadDir) {
        String filePath = uploadDir + "/result.json";
        String result = "";
        try (FileInputStream inputStream = new FileInputStream(filePath)) {
            result = IOUtils.toString(inputStream);
        } catch (Exception err) {
            err.printStackTrace();
        }
        return result;
    }

}
