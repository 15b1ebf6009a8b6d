/*
 * Locates given sentences in an existing PDF and reports where they appear, returning JSON
 * bounding boxes instead of changing the file. highLight reads a map from sentence index to
 * reference rows, sorts the indices numerically and calls highLightPage for each page.
 * highLightPage searches for each sentence's text and records its boxes and rewritten references
 * under "page" plus the page index in the shared res object. highLight closes the file, and getRes
 * returns the collected object afterwards.
 */
package web.services.pdf_helper;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.pdfclown.documents.Document;
import org.pdfclown.documents.Page;
import org.pdfclown.documents.contents.ITextString;
import org.pdfclown.documents.contents.TextChar;
import org.pdfclown.files.File;
import org.pdfclown.tools.TextExtractor;
import org.pdfclown.util.math.Interval;
import org.pdfclown.util.math.geom.Quad;

public class Search {

    File file;
    Document document;
    TextExtractor textExtractor;
    /**
     * Collects results across highLight calls, with one key for each page that is processed
     * without an error.
     */
    JSONObject res;

    public Search(String filePath) throws IOException {
        file = new File(filePath);
        document = file.getDocument();
        textExtractor = new TextExtractor(true, true); // Creating a text extractor.
        res = new JSONObject();
    }

    /**
     * For each index in traversalOrder, the searched text is field 2 of the first row stored under
     * that index.
     */
    private void highLightPage(final Page page, final JSONObject senBasedRes, ArrayList<Integer> traversalOrder) {

        final Map<Rectangle2D, List<ITextString>> textStrings = textExtractor.extract(page); // Extracting words.
        final String content = TextExtractor.toString(textStrings); // Extracting plain page text.
        // Stays empty for a page with no match; height and width are only added once a match has
        // been processed.
        final JSONObject pageRes = new JSONObject();

        for (final Integer susSenIdx: traversalOrder) {

            // Search for a text!!!
            String text = senBasedRes.getJSONArray(""+susSenIdx).getJSONArray(0).getString(2);
            // Metacharacters get a backslash and each space becomes \s*, so the sentence matches
            // literally but with flexible spacing. Escaping runs first, so the inserted \s* stays
            // intact.
            text = text.replaceAll("[\\<\\(\\[\\{\\\\\\^\\-\\=\\$\\!\\|\\]\\}\\)\\?\\*\\+\\.\\>]", "\\\\$0")
                    .replaceAll(" ", "\\\\s*");

            final Pattern pattern = Pattern.compile(text, Pattern.CASE_INSENSITIVE);
            final Matcher matcher = pattern.matcher(content);

            // Instantiating a text-extraction filter on the text-extraction
            // result for matches of the given pattern...
            textExtractor.filter(textStrings, new TextExtractor.IIntervalFilter() {
                @Override
                public void process(Interval<Integer> interval, ITextString match) {

                    List<Quad> highlightQuads = new ArrayList<>();
                    // Same line-wise grouping as in PDFEditor: a char whose Y exceeds the current
                    // box's max Y starts a new box, so each text line of a match gives one box.
                    Rectangle2D textBox = null;
                    // Process the match line-wise!
                    for (TextChar textChar : match.getTextChars()) {
                        Rectangle2D textCharBox = textChar.getBox();

                        if (textBox == null) { // No box defined.
                            textBox = (Rectangle2D) textCharBox.clone();
                        } else {
                            if (textCharBox.getY() > textBox.getMaxY()) // Next line.
                            {
                                highlightQuads.add(Quad.get(textBox));
                                textBox = (Rectangle2D) textCharBox.clone();
                            } else {
                                textBox.add(textCharBox);
                            }
                        }
                    }
                    highlightQuads.add(Quad.get(textBox));

                    JSONObject susSenRes = new JSONObject();
                    
                    susSenRes.put("boxes",new JSONArray());
                    susSenRes.put("refs",new JSONArray());

                    // Each box is stored as [x, y, width, height].
                    for (int quadIdx=0; quadIdx<highlightQuads.size(); quadIdx++) {
                        Quad quad = highlightQuads.get(quadIdx);
                        double quadX = quad.getBounds2D().getX();
                        double quadY = quad.getBounds2D().getY();
                        double width = quad.getBounds2D().getWidth();
                        double height = quad.getBounds2D().getHeight();

                        JSONArray boxes = new JSONArray();
                        boxes.put(quadX);
                        boxes.put(quadY);
                        boxes.put(width);
                        boxes.put(height);
                        susSenRes.getJSONArray("boxes").put(boxes);

                    }

                    // Each reference row is rewritten as [row[1], row[0], row[3]]: the first two
                    // fields swap places and field 2, the searched text, is left out.
                    JSONArray refs = senBasedRes.getJSONArray(""+susSenIdx);
                    for(int i=0; i<refs.length(); i++) {
                        JSONArray ref = new JSONArray();
                        ref.put(refs.getJSONArray(i).getInt(1));
                        ref.put(refs.getJSONArray(i).getInt(0));
                        ref.put(refs.getJSONArray(i).getString(3));
                        susSenRes.getJSONArray("refs").put(ref);
                    }

                    // Keyed by sentence index, so a later match of the same sentence on this page
                    // replaces the earlier entry.
                    pageRes.put(""+susSenIdx, susSenRes);
                    // The page box size lets a client scale the boxes to its own rendering.
                    pageRes.put("height", page.getBox().getHeight());
                
            		pageRes.put("width", page.getBox().getWidth());
                }

                @Override
                public boolean hasNext() {
                    // hasNext advances the matcher, so next returns the match found by the latest
                    // hasNext.
                    return matcher.find();
                }

                @Override
                public Interval<Integer> next() {
                    return new Interval<Integer>(matcher.start(), matcher.end());
                }

                @Override
                public void remove() {
                    throw new UnsupportedOperationException();
                }
            });


        }
        // Written only after every sentence has been searched, so a page that throws part-way
        // leaves no entry.
        res.put("page"+page.getIndex(), pageRes);
    }

    public void highLight(JSONObject senBasedRes) throws IOException {

        Document document = file.getDocument();

        // Keys must be integer strings; otherwise parseInt throws before any page is searched.
        Iterator<String> it = senBasedRes.keys();
        ArrayList<Integer> traversalOrder = new ArrayList<Integer>();
        while (it.hasNext()) {
            traversalOrder.add(Integer.parseInt(it.next()));
        }
        // Sorted as numbers, so "10" follows "9" rather than "1".
        Collections.sort(traversalOrder);


        for (Page page : file.getDocument().getPages()) {
            try {
                // A page that throws is logged and skipped, and the remaining pages are still
                // searched.
                highLightPage(page, senBasedRes, traversalOrder);
            } catch (Exception err) {
                System.out.println("Error: highlight in page " + page.getIndex());
            }
        }
        // Nothing is saved, because the file is only read.
        file.close();
    }

    public JSONObject getRes() {
        return res;
    }

    /**
     * Demonstration that drives PDFEditor rather than this class, with one phrase labelled 1.
     */
    public static void main(String[] args) throws Exception {

        String sentence = "Độ dễ đọc hiểu (Reading Comprehence): một người được giao việc đọc văn bản kết quả, sau đó trả lời các câu hỏi, hệ thống sẽ phải cho điểm và từ đó đưa ra phần trăm những câu trả lời đúng";

        ArrayList<String> texts = new ArrayList<>();
        texts.add(sentence);

        ArrayList<Integer> marks = new ArrayList<>();
        marks.add(1);

        PDFEditor pdfEditor = new PDFEditor("/media/sampleuser/DATA/Projects/Plagiarism/LVTN/21.pdf");
        pdfEditor.highLight(texts, marks, "21-1.pdf");
    }
}
