/*
 * Builds a plagiarism-check report as a PDF with PDF Clown. The constructor opens an empty
 * document that every method appends to. addHeader adds a page of submission details, similarity
 * percentage and warning level, and addCite adds pages listing passages matched against one
 * source. save writes the document, so pages appear in call order. main separately renders each
 * line of a text file in a standard Times font and prints the lines that fail.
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

@SuppressWarnings("deprecation")
public class PDFCreator {
	Document document;

	static final int Margin_X = 50;
	static final int Margin_Y = 50;
	static final int FONT_SIZE_TITLE = 22;
	static final int FONT_SIZE_CONTENT = 16;
	/**
	 * Font file resolved against the working directory and reloaded with Font.get at each font
	 * change.
	 */
	static final String FONT_PATH = System.getProperty("user.dir") + "/font-times-new-roman.ttf";
	/**
	 * breakSize separates header lines; breakSizeCite follows each cited passage.
	 */
	Dimension breakSize = new Dimension(24, 8);
	Dimension breakSizeCite = new Dimension(0, 12);
	
	/**
	 * Rough line width and page capacity that addCite uses to estimate when a page is full; text
	 * is not measured.
	 */
	static final int ESTIMATED_N_CHARACTERS_IN_LINE = 98;
	static final int ESTIMATED_N_LINES_IN_PAGE = 50;
	
	ArrayList<String> links = new ArrayList<String>();
	
	public PDFCreator() throws IOException {
		document = new File().getDocument();
	}
	
	/**
	 * Writes "title: content"; if the font rejects content it retries with vn2eng, and if that
	 * also fails the value is left out, while the finally block still breaks the line so the next
	 * field starts fresh.
	 */
	private void addLineHeader(BlockComposer blockComposer, String title, String content) {
		blockComposer.showText(title + ": ");
		try {
			blockComposer.showText(content);
		}catch(Exception err) { //content is not supported by the font
			try {
				blockComposer.showText(vn2eng(content)); //replace unsupported characters by spaces
			}catch(Exception e) {
				
			}
		}finally {
			blockComposer.showBreak(breakSize);
		}
	}

    public void addHeader(String uploadFilePath, int nSentences, int nSimilarSentences, String authorName, String authorAccount, String studentName, String studentNumber, String program, String title) throws UnsupportedEncodingException {
    	DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        // e.g. 3 of 40 sentences gives 7.5, which is "TB". With nSentences 0 it is 0.
        float percentage = nSentences == 0 ? 0 : 100.0F * nSimilarSentences / nSentences;
        String warning;
        // The upper bound is strict and the lower inclusive: exactly 10% and exactly 2% are both
        // "TB", while 1.99% is "Thấp".
        if (percentage > 10)
        	warning = "Cao";
        else if (percentage >= 2)
        	warning = "TB";
        else
        	warning = "Thấp";
        
        Page page = new Page(document);
        document.getPages().add(page);
        Dimension2D pageSize = page.getSize();
        PrimitiveComposer composer = new PrimitiveComposer(page);
        BlockComposer blockComposer = new BlockComposer(composer);
        composer.beginLocalState();
        
        Rectangle2D frame = new Rectangle2D.Double(Margin_X, Margin_Y, pageSize.getWidth() - 2 * Margin_X, pageSize.getHeight() - 2 * Margin_Y);
		blockComposer.begin(frame, XAlignmentEnum.Left, YAlignmentEnum.Top);
		composer.setFont(Font.get(document, FONT_PATH), FONT_SIZE_CONTENT);
		
		blockComposer.begin(frame, XAlignmentEnum.Center, YAlignmentEnum.Top);
		blockComposer.showBreak(breakSize);
		blockComposer.showText("Trường Đại học Bách Khoa Hà Nội");
		blockComposer.showBreak(breakSize);
		blockComposer.showText("Viện Công nghệ thông tin và truyền thông");
		blockComposer.showBreak(breakSize);
		composer.setFont(Font.get(document, FONT_PATH), FONT_SIZE_TITLE); 
		blockComposer.showText("KẾT QUẢ KIỂM TRÙNG TÀI LIỆU"); 
		composer.setFont(Font.get(document, FONT_PATH), FONT_SIZE_CONTENT);
		blockComposer.showBreak(new Dimension(24, 16));
		
		blockComposer.end();
		// A second block starts at y = 170, below the centred heading, for the left-aligned
		// details.
		blockComposer.begin(
				new Rectangle2D.Double(Margin_X, 170, pageSize.getWidth() - 2 * Margin_X, pageSize.getHeight() - 2 * Margin_Y),
				XAlignmentEnum.Left, YAlignmentEnum.Top
		); //remove x pixels from top
		blockComposer.showBreak(breakSize);
		
		addLineHeader(blockComposer, "Tác giả", authorName);
		addLineHeader(blockComposer, "Tài khoản", authorAccount);

		addLineHeader(blockComposer, "Tên sinh viên", studentName);
		addLineHeader(blockComposer, "MSSV", studentNumber);
		addLineHeader(blockComposer, "Hệ đào tạo", program);
		addLineHeader(blockComposer, "Tên đề tài", title);
		// The file path is reduced to ASCII via vn2eng before display, so accented letters show as
		// spaces.
		addLineHeader(blockComposer, "Tên file", vn2eng(uploadFilePath));
		addLineHeader(blockComposer, "Số câu", "" + nSentences);
		addLineHeader(blockComposer, "Số câu tương đồng", "" + nSimilarSentences);
		blockComposer.showText("Độ tương đồng: " + df.format(percentage) + "% (đánh giá trên các câu có nhiều hơn 7 từ)");
		blockComposer.showBreak(breakSize);
		blockComposer.showText("Mức độ cảnh báo: " + warning + " (Cao: > 10%; TB: 2÷10%; Thấp: < 2%)");
		blockComposer.showBreak(breakSize);
		
		blockComposer.end();
		composer.flush();
    }
    
    /**
     * Replaces every character other than ASCII letters, digits, whitespace and dots with a space,
     * e.g. "bài.docx" becomes "b i.docx".
     */
    private String vn2eng(String text) {
    	return text.replaceAll("[^a-zA-Z\\d\\s\\.]", " ");
    }
    
    /**
     * Returns the part after the last slash, e.g. "a/b/c.pdf" gives "c.pdf"; a path without a
     * slash comes back whole.
     */
    private String filename(String path) {
    	String [] elms = path.split("/");
    	return elms[elms.length-1];
    }
    
    /**
     * Each pair holds a start index, an end index and the matched text at positions 0, 1 and 2;
     * all pairs are written after a heading naming linkFile, starting on a new page.
     */
    public void addCite(ArrayList<JSONArray> pairs, String linkFile) {
    	Page page = new Page(document);
        document.getPages().add(page);
        Dimension2D pageSize = page.getSize();
        PrimitiveComposer composer = new PrimitiveComposer(page);
        BlockComposer blockComposer = new BlockComposer(composer);
        composer.beginLocalState();
        Rectangle2D frame = new Rectangle2D.Double(Margin_X, Margin_Y, pageSize.getWidth() - 2 * Margin_X, pageSize.getHeight() - Margin_X);
        int FONT_SIZE_SMALL = 12;
		composer.setFont(Font.get(document, FONT_PATH), FONT_SIZE_SMALL);
		blockComposer.begin(frame, XAlignmentEnum.Left, YAlignmentEnum.Top);
		blockComposer.showText("Kết quả kiểm trùng với tài liệu: ");
		try {
			// Links on either of the two listed storage hosts are shown as a system document with
			// only their file name; any other link is printed in full.
			if (linkFile.contains("203.0.113.20") || linkFile.contains("storage.googleapis.com")) {
				blockComposer.showText("Tài liệu hệ thống ");
				blockComposer.showText(filename(linkFile));
			} else
				blockComposer.showText(linkFile); 
		}catch(Exception err) {
			err.printStackTrace();
		}
		blockComposer.showBreak(breakSize);
		blockComposer.showBreak();
		
		double nLines = 0;
		for (int i = 0; i < pairs.size(); ++i) {
			JSONArray srcSimilar = pairs.get(i);
			// Estimated lines for this passage: its length over 98, rounded up, plus two for the
			// index line and spacing; 250 characters give 3 + 2 = 5.
			double nLinesToWrite = Math.ceil(srcSimilar.getString(2).length() / (float)ESTIMATED_N_CHARACTERS_IN_LINE) + 2;
			nLines += nLinesToWrite;
			// Once the running estimate reaches 50 the page is closed and a fresh one set up as
			// above, and the counter restarts at this passage's own estimate since it is written
			// on the new page.
			if (nLines >= ESTIMATED_N_LINES_IN_PAGE) { 
				blockComposer.end();
				composer.flush();
				
				page = new Page(document);
				document.getPages().add(page);
		        pageSize = page.getSize();
		        composer = new PrimitiveComposer(page);
		        blockComposer = new BlockComposer(composer);
		        composer.beginLocalState();
		        frame = new Rectangle2D.Double(Margin_X, Margin_Y, pageSize.getWidth() - 2 * Margin_X, pageSize.getHeight() - Margin_X);
				composer.setFont(Font.get(document, FONT_PATH), FONT_SIZE_SMALL);
				blockComposer.begin(frame, XAlignmentEnum.Left, YAlignmentEnum.Top);
				nLines = nLinesToWrite;
				blockComposer.showBreak(); //shift an empty line
			}
			if (srcSimilar.getInt(0) == srcSimilar.getInt(1))
				blockComposer.showText("[" + srcSimilar.getInt(0) + "] ");
			else
				blockComposer.showText("[" + srcSimilar.getInt(0) + "] - [" + srcSimilar.getInt(1) + "] ");
			blockComposer.showBreak();
			// Writing sentence by sentence means a piece the font cannot render is printed to
			// standard output and dropped without losing the rest of the passage.
			for (String temp: srcSimilar.getString(2).split("\\.")) {
				try {
					blockComposer.showText(temp + ". ");
				} catch(Exception err) {
					System.out.println(temp);
				}
			}
			blockComposer.showBreak(breakSizeCite);
		}
		blockComposer.end();
		composer.flush();
    }
    
    /**
     * Writes every page added so far to outputFilePath in standard serialization mode.
     */
    public void save(String outputFilePath) throws IOException {
		document.getFile().save(outputFilePath, SerializationModeEnum.Standard);
	}
    
    /**
     * Builds an unsaved document and writes each piece of ../remove/chars.txt, split on runs of
     * newlines and trimmed, on its own line; pieces that throw are printed with "Error:" and the
     * counter is printed at every multiple of ten.
     */
    public static void main(String[] args) throws Exception {
    	Document document = new File().getDocument();
    	
    	Page page = new Page(document);
        document.getPages().add(page);
        Dimension2D pageSize = page.getSize();
        PrimitiveComposer composer = new PrimitiveComposer(page);
        BlockComposer blockComposer = new BlockComposer(composer);
        composer.beginLocalState();
        Rectangle2D frame = new Rectangle2D.Double(Margin_X, Margin_Y, pageSize.getWidth() - 2 * Margin_X, pageSize.getHeight() - 2 * Margin_Y);
		blockComposer.begin(frame, XAlignmentEnum.Left, YAlignmentEnum.Top);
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
		for(String character: chars.split("\\n+")) {
			if (i % 10 == 0)
				System.out.println(i);
			character = character.trim();
			try {
			blockComposer.showText(character);
			blockComposer.showBreak();
			} catch(Exception err) {
				System.out.println("Error: " + character);
			}
			i++;
		}
		
		blockComposer.end();
		composer.flush();
    }
}
