/*
 * Builds reports with PDFCreator and ReportPublic in a temporary folder, runs PDFEditor and Search
 * on them, and reads the PDFs back with PDFBox to check text and geometry. pairs makes cite
 * entries, report writes a fixed header, text flattens a document and area reads one box of a
 * page.
 */
package web.services.pdf_helper;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationTextMarkup;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.PDFTextStripperByArea;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PdfHelperTest {
	/**
	 * Long enough to wrap onto two lines in a cite, which is why the highlight and search tests
	 * expect two boxes.
	 */
	static final String SENTENCE = "một người được giao việc đọc văn bản kết quả, sau đó trả lời các câu hỏi và được chấm điểm";

	@TempDir
	File dir;

	static ArrayList<JSONArray> pairs(int n, String text) {
		ArrayList<JSONArray> pairs = new ArrayList<>();
		for (int i = 0; i < n; i++)
			pairs.add(new JSONArray().put(i).put(i + 1).put(text));
		return pairs;
	}

	static String text(String path) throws Exception {
		try (PDDocument doc = PDDocument.load(new File(path))) {
			// Collapsing whitespace lets assertions ignore line and page breaks.
			return new PDFTextStripper().getText(doc).replaceAll("\\s+", " ");
		}
	}

	/** Text whose baseline lies in the box (top-left origin, y down). */
	static String area(PDPage page, double x, double y, double w, double h) throws Exception {
		PDFTextStripperByArea stripper = new PDFTextStripperByArea();
		// Padding of one unit to the left and two in height keeps glyphs that lie on the box
		// edges.
		stripper.addRegion("r", new Rectangle2D.Double(x - 1, y, w, h + 2));
		stripper.extractRegions(page);
		return stripper.getTextForRegion("r").trim();
	}

	String report(int n, int similar, String title, ArrayList<JSONArray> pairs) throws Exception {
		PDFCreator creator = new PDFCreator();
		creator.addHeader("/tmp/bài 1.docx", n, similar, "Nguyễn Văn A", "nva", "Trần Thị Bích", "20151234", "Chính quy", title);
		creator.addCite(pairs, "http://203.0.113.20/files/doc-9.pdf");
		String path = new File(dir, "report.pdf").getPath();
		creator.save(path);
		return path;
	}

	@Test
	void reportShowsHeaderAndCitesInVietnamese() throws Exception {
		// 3 similar of 40 gives 7.5% and the middle warning; the file name prints with its slashes
		// and the "à" as spaces.
		String text = text(report(40, 3, "Phát hiện đạo văn", pairs(1, "Câu một. " + SENTENCE)));
		assertTrue(text.contains("KẾT QUẢ KIỂM TRÙNG TÀI LIỆU Tác giả: Nguyễn Văn A"));
		assertTrue(text.contains("Tên đề tài: Phát hiện đạo văn Tên file: tmp b i 1.docx"));
		assertTrue(text.contains("Độ tương đồng: 7.5% (đánh giá"));
		assertTrue(text.contains("Mức độ cảnh báo: TB"));
		assertTrue(text.contains("Tài liệu hệ thống doc-9.pdf [0] - [1] Câu một. " + SENTENCE + "."));
	}

	@Test
	void reportFallsBackToAsciiSkipsUnprintablePiecesAndPages() throws Exception {
		// 1 of 200 is 0.5%, the low warning. The title and each cite's first sentence hold
		// characters treated as unprintable: the title keeps only its ASCII letters, and that
		// sentence is dropped.
		String path = report(200, 1, "Đề tài 中文", pairs(17, "Chữ 中. " + SENTENCE));
		String text = text(path);
		assertTrue(text.contains("Tên đề tài: t i Tên file"));
		assertTrue(text.contains("Mức độ cảnh báo: Thấp"));
		assertFalse(text.contains("Chữ"));
		// With -1 the trailing empty piece is kept, so 18 pieces mean the sentence appears for all
		// 17 pairs.
		assertEquals(18, text.split(SENTENCE, -1).length);
		try (PDDocument doc = PDDocument.load(new File(path))) {
			assertEquals(3, doc.getNumberOfPages());
		}
	}

	@Test
	void publicReportShowsTimesAndHighWarning() throws Exception {
		ReportPublic report = new ReportPublic();
		report.addHeader("/tmp/a.docx", 10, 5, "2024-01-01 10:00", "2024-01-01 10:05");
		report.addCite(pairs(1, SENTENCE), "https://example.com/doc", "tài liệu.pdf");
		String path = new File(dir, "public.pdf").getPath();
		report.save(path);
		String text = text(path);
		assertTrue(text.contains("Hệ thống kiểm tra trùng lặp nội dung KẾT QUẢ"));
		assertTrue(text.contains("Thời gian trả kết quả: 2024-01-01 10:05"));
		assertTrue(text.contains("Độ tương đồng: 50% (đánh giá"));
		assertTrue(text.contains("Mức độ cảnh báo: Cao"));
		assertTrue(text.contains("https://example.com/doc - tài liệu.pdf [0] - [1] " + SENTENCE));
	}

	@Test
	void editorHighlightsMatchAcrossLinesWithMark() throws Exception {
		String in = report(40, 3, "x", pairs(1, "Độ dễ đọc hiểu (Reading Comprehence): " + SENTENCE));
		String out = new File(dir, "out.pdf").getPath();
		String part = "được giao việc đọc văn bản kết quả, sau đó trả lời các câu hỏi";
		// The match spans two lines on page 1, so it should get one highlight made of two 8-number
		// quads, plus the mark 42 as text.
		new PDFEditor(in).highLight(new ArrayList<>(List.of(part)), new ArrayList<>(List.of(42)), out);
		assertTrue(text(out).contains("42"));
		try (PDDocument doc = PDDocument.load(new File(out)); PDDocument orig = PDDocument.load(new File(in))) {
			assertTrue(doc.getPage(0).getAnnotations().isEmpty());
			PDAnnotationTextMarkup mark = (PDAnnotationTextMarkup) doc.getPage(1).getAnnotations().get(0);
			assertEquals("Highlight", mark.getSubtype());
			float[] q = mark.getQuadPoints();
			assertEquals(16, q.length);
			float h = orig.getPage(1).getMediaBox().getHeight();
			// Quads are in PDF space with y up: h - q[1] turns the top edge into the top-down y
			// that area takes, and q[1] - q[5] is the height.
			String found = area(orig.getPage(1), q[0], h - q[1], q[2] - q[0], q[1] - q[5]) + " "
					+ area(orig.getPage(1), q[8], h - q[9], q[10] - q[8], q[9] - q[13]);
			assertEquals(part, found);
		}
		String unwritable = new File(dir, "missing/out.pdf").getPath();
		// A missing parent folder makes the save throw IOException.
		assertThrows(IOException.class, () -> new PDFEditor(in).highLight(new ArrayList<>(List.of(part)), new ArrayList<>(List.of(42)), unwritable));
	}

	@Test
	void searchGivesSentenceBoxesOnItsPage() throws Exception {
		String in = report(40, 3, "x", pairs(1, "Độ dễ đọc hiểu: " + SENTENCE));
		Search search = new Search(in);
		// A key maps to [5, 8, sentence, file] entries. The result has a "pageN" object for each
		// page, with the refs' two numbers swapped and the boxes already top-down, so area takes
		// them as they are.
		search.highLight(new JSONObject().put("3", new JSONArray().put(new JSONArray().put(5).put(8).put(SENTENCE).put("doc.pdf"))));
		JSONObject res = search.getRes();
		assertTrue(res.getJSONObject("page0").isEmpty());
		JSONObject hit = res.getJSONObject("page1").getJSONObject("3");
		assertEquals("[8,5,\"doc.pdf\"]", hit.getJSONArray("refs").getJSONArray(0).toString());
		JSONArray boxes = hit.getJSONArray("boxes");
		assertEquals(2, boxes.length());
		StringBuilder found = new StringBuilder();
		try (PDDocument doc = PDDocument.load(new File(in))) {
			for (int i = 0; i < 2; i++) {
				JSONArray b = boxes.getJSONArray(i);
				found.append(area(doc.getPage(1), b.getDouble(0), b.getDouble(1), b.getDouble(2), b.getDouble(3))).append(' ');
			}
		}
		assertEquals(SENTENCE, found.toString().trim());
	}
}
