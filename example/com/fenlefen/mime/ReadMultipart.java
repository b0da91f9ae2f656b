/*
 * Reads the top-level MIME headers straight from the file stream and takes the multipart boundary
 * from their Content-Type. It then wraps the same stream in a BoundaryInputStream, which must
 * start right after the top-level header block. For each part it parses that part's headers from
 * the part stream, counts the remaining body bytes and prints one summary line.
 */
package com.fenlefen.mime;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a multipart MIME message from the file named on the command line and prints, for each
 * part, its Content-ID, Content-Type and body length.
 */
public class ReadMultipart {
	public static void main(String[] args) throws IOException {
		InputStream in = new BufferedInputStream(new FileInputStream(args[0]));
		try {
			HeaderSet top = new HeaderSet();
			top.parseMIME(in);
			ContentType type = (ContentType) top.getParsed(ContentType.PARSER);
			if (type == null || type.get(MimeConstants.BOUNDARY) == null)
				throw new IOException("not a multipart message: " + top.getHeader(MimeConstants.CONTENT_TYPE));
			System.out.println("message: " + type);

			// ISO-8859-1 maps each boundary character to exactly one byte, so the byte pattern
			// searched for has the same length as the boundary text.
			BoundaryInputStream parts = new BoundaryInputStream(in, type.get(MimeConstants.BOUNDARY).getBytes("ISO-8859-1"));
			byte[] chunk = new byte[1024];
			while (parts.nextPart()) {
				HeaderSet headers = new HeaderSet();
				headers.parseMIME(parts);
				long length = 0;
				// The body has to be drained to -1 before the next nextPart call, because
				// BoundaryInputStream rejects a move with unread body data left.
				for (int n; (n = parts.read(chunk)) != -1;)
					length += n;
				System.out.println("part " + headers.getParsed(ContentID.headerParser)
						+ ": " + headers.getParsed(ContentType.PARSER) + ", " + length + " bytes");
			}
		} finally {
			in.close();
		}
	}
}
