/*
 * Builds a new PDF report from scratch. addHeader adds a summary page with sentence counts, a
 * similarity percentage and a warning level, and addCite adds one or more pages listing the
 * matched passages for one source. Both append pages to the shared document field, draw with a
 * TrueType font loaded from the working directory, and flush their composers before returning.
 * save then serializes every page added so far, and the order of calls sets the order of pages.
 * main is a separate font check that renders lines from a text file and saves nothing.
 */
package web.services.pdf_helper;

import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.pdfclown.documents.Document;
import org.pdfclown.documents.Page;
import org.pdfclown.documents.contents.composition.BlockComposer;
import org.pdfclown.documents.contents.composition.PrimitiveComposer;
import org.pdfclown.documents.contents.composition.XAlignmentEnum;
import org.pdfclown.documents.contents.composition.YAlignmentEnum;
import org.pdfclown.documents.contents.fonts.Font;
import org.pdfclown.documents.contents.fonts.StandardType1Font;
import org.pdfclown.files.File;
import org.pdfclown.files.SerializationModeEnum;
import org.pdfclown.util.math.geom.Dimension;

public class ReportPublic {

    Document document;
    static final int Margin_X = 50;
    static final int Margin_Y = 50;
    static final int FONT_SIZE_TITLE = 22;
    static final int FONT_SIZE_CONTENT = 16;

    /**
     * Resolved against the JVM's working directory, so the font file must be in the directory the
     * program is started from.
     */
    static final String FONT_PATH = System.getProperty("user.dir")+"/font-times-new-roman.ttf";
    /**
     * Sizes passed to showBreak: breakSize separates header lines, and breakSizeCite adds extra
     * space after each cited passage.
     */
    Dimension breakSize = new Dimension(24,8);
    Dimension breakSizeCite = new Dimension(0,12);
    /**
     * Rough capacity figures that only addCite uses to decide when to start a new page; they
     * estimate the rendered text rather than measure it.
     */
    static final int ESTIMATED_N_CHARACTERS_IN_LINE = 98;
    static final int ESTIMATED_N_LINES_IN_PAGE = 50;

    ArrayList<String> links = new ArrayList<>();

    public ReportPublic() throws IOException {
        document = new File().getDocument();
    }

    /**
     * Writes "title: content" and always ends the line, through finally, even when the content
     * cannot be drawn.
     */
    private void addLineHeader(BlockComposer blockComposer, String title, String content) {
        blockComposer.showText(title+": ");
        try {
            blockComposer.showText(content);
        } catch (Exception err) {
            // Fall back to plain ASCII when the font cannot render the content.
            try {
                // Second attempt, with every character other than ASCII letters, digits,
                // whitespace and dots blanked. If this also fails, the line keeps only its title.
                blockComposer.showText(vn2eng(content));
            } catch (Exception err1) {
            }
        } finally {
            blockComposer.showBreak(breakSize);
        }

    }

    /**
     * With nSentences 0, the percentage is 0.
     */
    public void addHeader(String uploadFilePath, int nSentences, int nSimilarSentences, String submitTime, String responseTime) throws UnsupportedEncodingException {
        // At most two decimals, so 1 similar sentence of 3 prints as 33.33.
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);

        // Example: 3 similar of 20 gives 15, level "Cao"; 1 of 20 gives 5, "TB"; 0 of 20 gives 0,
        // "Thấp". Values from 2 through 10 inclusive fall in the middle level.
        float percentage = nSentences == 0 ? 0 : 100f*nSimilarSentences/nSentences;

        String warning;
        if (percentage>10) {
            warning = "Cao";
        } else if (percentage>=2) {
            warning = "TB";
        } else {
            warning = "Thấp";
        }

        Page page = new Page(document);
        document.getPages().add(page);
        Dimension2D pageSize = page.getSize();
        PrimitiveComposer composer = new PrimitiveComposer(page);
        BlockComposer blockComposer = new BlockComposer(composer);
        composer.beginLocalState();
        // The frame is inset by the margins on all four sides.
        Rectangle2D frame = new Rectangle2D.Double(
                Margin_X,Margin_Y,
                pageSize.getWidth()-(2*Margin_X),
                pageSize.getHeight()-(2*Margin_Y));

        blockComposer.begin(frame, XAlignmentEnum.Left, YAlignmentEnum.Top);

        // header

        composer.setFont(Font.get(document, FONT_PATH), FONT_SIZE_CONTENT);
        // The title block is centred; the body block below is left aligned.
        blockComposer.begin(frame, XAlignmentEnum.Center, YAlignmentEnum.Top);
        blockComposer.showBreak(breakSize);
        blockComposer.showText("Hệ thống kiểm tra trùng lặp nội dung");
        blockComposer.showBreak(breakSize);
        composer.setFont(Font.get(document, FONT_PATH), FONT_SIZE_TITLE);
        blockComposer.showText("KẾT QUẢ KIỂM TRÙNG TÀI LIỆU");
        composer.setFont(Font.get(document, FONT_PATH), FONT_SIZE_CONTENT);
        blockComposer.showBreak(new Dimension(24, 16));
        blockComposer.end();

        // body

        frame = new Rectangle2D.Double(
                Margin_X,170,
                pageSize.getWidth()-(2*Margin_X),
                pageSize.getHeight()-(2*Margin_Y));

        // The body frame starts at a fixed Y of 170, so the details sit below the title block.
        blockComposer.begin(frame, XAlignmentEnum.Left, YAlignmentEnum.Top);
        blockComposer.showBreak(breakSize);

        // The upload path is blanked of non-ASCII characters before it is shown.
        addLineHeader(blockComposer, "Tên file", vn2eng(uploadFilePath));
        addLineHeader(blockComposer, "Thời gian nộp", submitTime);
        addLineHeader(blockComposer, "Thời gian trả kết quả", responseTime);

        addLineHeader(blockComposer, "Số câu", nSentences+"");
        addLineHeader(blockComposer, "Số câu tương đồng", nSimilarSentences+"");
        blockComposer.showText("Độ tương đồng: " + df.format(percentage)+"% (đánh giá trên các câu có nhiều hơn 7 từ)");
        blockComposer.showBreak(breakSize);
        blockComposer.showText("Mức độ cảnh báo: " + warning + " (Cao: > 10%; TB: 2÷10%; Thấp: < 2%)");
        blockComposer.showBreak(breakSize);
        blockComposer.end();

        // Writes the composed content into the page; without this the page stays empty.
        composer.flush();
    }

    private String vn2eng(String text) {
        // Each char other than an ASCII letter, digit, whitespace or dot becomes a space, so "bài
        // 1.pdf" gives "b i 1.pdf".
        return text.replaceAll("[^a-zA-Z\\d\\s\\.]", " ");
    }

    private String filename(String path) {
        // Returns the text after the last slash, so "a/b/c.pdf" gives "c.pdf". A path without a
        // slash is returned whole.
        String[] elms = path.split("/");
        return elms[elms.length-1];
    }

    /**
     * Each entry in pairs is read as [first index, last index, passage text]. The two ints label
     * the passage and the text at position 2 is printed sentence by sentence. Page breaks rely on
     * an estimated line count, not on the laid-out text.
     */
    public void addCite(ArrayList<JSONArray> pairs, String linkFile, String filename) {
        Page page = new Page(document);
        document.getPages().add(page);

        Dimension2D pageSize = page.getSize();
        PrimitiveComposer composer = new PrimitiveComposer(page);
        BlockComposer blockComposer = new BlockComposer(composer);
        composer.beginLocalState();
        Rectangle2D frame = new Rectangle2D.Double(
                Margin_X,Margin_Y,
                pageSize.getWidth()-(2*Margin_X),
                pageSize.getHeight()-Margin_Y);

        composer.setFont(Font.get(document, FONT_PATH), FONT_SIZE_CONTENT*0.75);
        blockComposer.begin(frame, XAlignmentEnum.Left, YAlignmentEnum.Top);
        blockComposer.showText("Kết quả kiểm trùng với tài liệu: ");
        blockComposer.showText(linkFile);
        // A filename the font cannot draw is logged and left out; the heading line still ends
        // normally.
        try {
            blockComposer.showText(" - "+filename);
        } catch(Exception err) {
            err.printStackTrace();
        }
        blockComposer.showBreak(breakSize);

        blockComposer.showBreak();

        double nLines = 0;

        for(int i=0; i<pairs.size(); i++) {
            JSONArray srcSimilar = pairs.get(i);
            // Estimated lines for one entry: the text at 98 chars per line, rounded up, plus 2 for
            // the label line and the spacing after it. Example: 200 chars gives ceil(2.04)=3, plus
            // 2, so 5.
            double nLinesToWrite = Math.ceil(srcSimilar.getString(2).length()/((float)ESTIMATED_N_CHARACTERS_IN_LINE)) + 2;
            nLines+=nLinesToWrite;

            // Start a new page when the estimated lines exceed the page capacity.
            if (nLines>=ESTIMATED_N_LINES_IN_PAGE) {
                // The current page's block is closed and flushed before a fresh page is set up
                // with the same frame and font. Otherwise the text already composed would be lost
                // when composer is replaced.
                blockComposer.end();
                composer.flush();

                page = new Page(document);
                document.getPages().add(page);
                pageSize = page.getSize();
                composer = new PrimitiveComposer(page);
                blockComposer = new BlockComposer(composer);
                composer.beginLocalState();
                frame = new Rectangle2D.Double(
                        Margin_X,Margin_Y,
                        pageSize.getWidth()-(2*Margin_X),
                        pageSize.getHeight()-Margin_Y);

                composer.setFont(Font.get(document, FONT_PATH), FONT_SIZE_CONTENT*0.75);
                blockComposer.begin(frame, XAlignmentEnum.Left, YAlignmentEnum.Top);

                // The counter restarts at this entry's own estimate, because the entry is written
                // on the new page.
                nLines = nLinesToWrite;
                blockComposer.showBreak();
            }


            // Equal indices print a single label such as "[4] ", and different ones a range such
            // as "[4] - [6] ".
            if (srcSimilar.getInt(0)==srcSimilar.getInt(1)) {
                blockComposer.showText("["+srcSimilar.getInt(0)+"] ");
            } else {
                blockComposer.showText("["+srcSimilar.getInt(0)+"] - ["+srcSimilar.getInt(1)+"] ");
            }


            blockComposer.showBreak();

            // The passage is split at dots and each piece is shown with ". " added back. A piece
            // the font cannot draw is printed to the console and skipped, and the rest of the
            // passage is still written.
            for (String temp : srcSimilar.getString(2).split("\\.")) {
                try {
                    blockComposer.showText(temp + ". ");
                } catch(Exception err) {
                    System.out.println(temp);
                }
            }


            blockComposer.showBreak(breakSizeCite);

        }

        // Closes the block on the last page in use, which may be a page created inside the loop.
        blockComposer.end();

        composer.flush();
    }

    public void save(String outputFilePath) throws IOException {
        // Serializes all pages added so far; it may follow any number of addHeader and addCite
        // calls.
        document.getFile().save(outputFilePath, SerializationModeEnum.Standard);
    }

    public static void main(String[] args) throws Exception {

        Document document = new File().getDocument();
        // Add a page to the document!!!
        Page page = new Page(document);
        document.getPages().add(page);

        // Create content composer for the page!!!
        Dimension2D pageSize = page.getSize();

        PrimitiveComposer composer = new PrimitiveComposer(page);
        BlockComposer blockComposer = new BlockComposer(composer);
        composer.beginLocalState();
        Rectangle2D frame = new Rectangle2D.Double(
                Margin_X,Margin_Y,
                pageSize.getWidth()-(2*Margin_X),
                pageSize.getHeight()-(2*Margin_Y));

        blockComposer.begin(frame, XAlignmentEnum.Left, YAlignmentEnum.Top);
        // Configure the text style to be used!
        composer.setFont(new StandardType1Font(document, StandardType1Font.FamilyEnum.Times, true, false), 12);

        blockComposer.begin(frame, XAlignmentEnum.Center, YAlignmentEnum.Top);
        blockComposer.showBreak();

        FileInputStream inputStream = new FileInputStream("../remove/chars.txt");
        String chars = "";
        try {
            chars = IOUtils.toString(inputStream);
        } finally {
            inputStream.close();
        }

        int i = 0;
        // Each non-blank line is tried on its own line of the page. Lines that fail are printed,
        // and a progress count is printed every 10 lines.
        for (String character : chars.split("\\n+")) {
            if (i%10==0)
                System.out.println(i);
            character = character.trim();
            try {
                blockComposer.showText(character);
                blockComposer.showBreak();
            } catch (Exception err) {
                System.out.println("Error: "+character);
            }
            i++;
        }

        // The document is only composed here, never saved.
        blockComposer.end();

        // Flush the text content to the content stream!
        composer.flush();
    }
}
