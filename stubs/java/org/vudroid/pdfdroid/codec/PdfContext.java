// Stand-in for VuDroid's org.vudroid.pdfdroid.codec.PdfContext, the PDF codec on native MuPDF
// (libvudroid.so), which is not served. This one renders nothing: it checks that the data is a
// PDF and counts its pages from the page objects (/Type /Page), including those kept in
// compressed object streams (/Type /ObjStm, FlateDecode).
package org.vudroid.pdfdroid.codec;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class PdfContext {

	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
	private static final Pattern OBJ = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b");
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z0-9#])");
	private static final Pattern OBJSTM = Pattern.compile("/Type\\s*/ObjStm\\b");
	private static final Pattern FIRST = Pattern.compile("/First\\s+(\\d+)");
	private static final Pattern N = Pattern.compile("/N\\s+(\\d+)");
	private static final Pattern STREAM = Pattern.compile("stream\\r?\\n");

	/**
	 * Counts the pages of a PDF file's bytes.
	 *
	 * @throws RuntimeException when the data is no PDF or holds no page
	 */
	public int openDocument(byte[] data) {
		// This takes the file's bytes and returns its page count. VuDroid's PdfContext instead
		// opens a file by name and returns a document to render.
		String text = new String(data, LATIN1);
		int header = text.indexOf("%PDF-");
		if (header < 0 || header > 1024) {
			throw new RuntimeException("not a PDF document");
		}
		Set<Integer> pages = new HashSet<Integer>();
		Matcher obj = OBJ.matcher(text);
		int pos = 0;
		while (pos < text.length() && obj.find(pos)) {
			int end = text.indexOf("endobj", obj.end());
			if (end < 0) {
				end = text.length();
			}
			String body = text.substring(obj.end(), end);
			Matcher stream = STREAM.matcher(body);
			boolean hasStream = stream.find();
			String dict = hasStream ? body.substring(0, stream.start()) : body;
			int number = Integer.parseInt(obj.group(1));
			if (PAGE.matcher(dict).find()) {
				pages.add(number);
			} else if (hasStream && OBJSTM.matcher(dict).find()) {
				int dataStart = obj.end() + stream.end();
				int dataEnd = text.indexOf("endstream", dataStart);
				if (dataEnd > dataStart) {
					countObjectStream(dict, data, dataStart, dataEnd, pages);
				}
			}
			// Goes on after this object, so that bytes inside its stream are not read as objects.
			pos = Math.max(end, obj.end());
		}
		if (pages.isEmpty()) {
			throw new RuntimeException("the PDF document has no page");
		}
		return pages.size();
	}

	/** Adds the numbers of the page objects kept in one compressed object stream. */
	private static void countObjectStream(String dict, byte[] data, int start, int end, Set<Integer> pages) {
		Matcher first = FIRST.matcher(dict);
		Matcher n = N.matcher(dict);
		if (!first.find() || !n.find() || !dict.contains("/FlateDecode")) {
			return;
		}
		String content;
		try {
			content = new String(inflate(data, start, end - start), LATIN1);
		} catch (DataFormatException e) {
			return;
		}
		int firstOffset = Integer.parseInt(first.group(1));
		int count = Integer.parseInt(n.group(1));
		if (firstOffset > content.length()) {
			return;
		}
		String[] numbers = content.substring(0, firstOffset).trim().split("\\s+");
		for (int i = 0; i < count && 2 * i + 1 < numbers.length; i++) {
			int from = firstOffset + Integer.parseInt(numbers[2 * i + 1]);
			int to = 2 * i + 3 < numbers.length ? firstOffset + Integer.parseInt(numbers[2 * i + 3]) : content.length();
			if (from < to && to <= content.length()
					&& PAGE.matcher(content.substring(from, to)).find()) {
				pages.add(Integer.parseInt(numbers[2 * i]));
			}
		}
	}

	private static byte[] inflate(byte[] data, int offset, int length) throws DataFormatException {
		Inflater inflater = new Inflater();
		inflater.setInput(data, offset, length);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buffer);
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					break;
				}
				out.write(buffer, 0, n);
			}
		} finally {
			inflater.end();
		}
		return out.toByteArray();
	}
}
