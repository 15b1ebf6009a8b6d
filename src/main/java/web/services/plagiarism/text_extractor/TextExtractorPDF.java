/*
 * Prints the text of each page of a PDF to standard output using the PDF Clown library. main runs
 * this on a fixed path.
 */
package web.services.plagiarism.text_extractor;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.pdfclown.documents.Page;
import org.pdfclown.documents.contents.ITextString;
import org.pdfclown.files.File;

public class TextExtractorPDF {
    public static void parse(String filePath) throws IOException {
        File file = new File(filePath);
        org.pdfclown.tools.TextExtractor textExtractor = new org.pdfclown.tools.TextExtractor(true, true);
        /*
        Extract the text of the pages!
        */
        for (Page page : file.getDocument().getPages()) {
            /*
            Extract the text!
            */
            Map<Rectangle2D, List<ITextString>> textStrings = textExtractor.extract(page);
            // Flattens the area-keyed text strings of one page into a single string.
            String content = org.pdfclown.tools.TextExtractor.toString(textStrings);

            System.out.println(content);
        }
        // The file is closed only after every page has been printed.
        file.close();
    }

    public static void main(String[] args) throws IOException {
        String filePath = "E:/Projects/Plagiarism/LVTN/9.pdf";
        parse(filePath);
    }
}
