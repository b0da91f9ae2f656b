package com.fenlefen.mime;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The purpose of this class is to split a stream into multiple streams based on a boundary String.
 */
class BoundaryInputStream extends InputStream {

    private InputStream base;

    // data-buffer
    private final byte [] buffer = new byte [4096];
    /**
     * Bytes in buffer[read, write) are unread; the buffer never holds more than its 4096 bytes, so
     * a window is compacted or reset before refilling.
     */
    private int read = 0;
    private int write = 0;
    /**
     * Offset in buffer where the matched delimiter (prologue plus boundary) starts, or -1 while no
     * delimiter has been found in the buffered data.
     */
    private int boundaryPos = -1;

    private final byte [] boundary;
    private char [] boundaryPrologue;

    // only used if the input stream contains a prologue; i.e. data before the initial boundary
    ByteArrayOutputStream prologue;

    // only used if the input stream contains an epilogue; i.e. data after the last boundary
    ByteArrayOutputStream epilogue;

    private static final char [] initialBoundaryPrologue = {'-','-'};
    private static final char [] nextBoundaryPrologue = {'\r','\n','-','-'};

    BoundaryInputStream(InputStream base, byte [] boundary) throws IOException {
        this.base = base;
        this.boundary = boundary;
        // findBoundary needs boundary plus prologue bytes in one buffer, so half the buffer keeps
        // that fill within reach with room for body data.
        if (boundary.length > (buffer.length / 2))
            throw new Error("MIME boundary too large to support: " + boundary.length + " > " + (buffer.length / 2));

        // The first delimiter may sit at the very start of the stream with no preceding CRLF, so
        // only "--" is searched for until nextPart switches to "\r\n--".
        boundaryPrologue = initialBoundaryPrologue;

        // check for prologue
        do {
            // Each pass drains data that cannot be part of a delimiter into the prologue; it ends
            // once the first delimiter is found, or throws at EOF.
            findBoundary(false);
            int avail = available();
            if (avail != 0) {
                if (prologue == null) prologue = new ByteArrayOutputStream();
                prologue.write(buffer, read, avail);
                read += avail;
            }
        } while (boundaryPos == -1);
    }

    @Override
    public int available() {
        if (boundaryPos != -1) return boundaryPos - read;
        // The last boundary+prologue-1 bytes are held back because they may begin a delimiter that
        // is not fully buffered yet. E.g. write-read=100, boundary 10, prologue 4: 87 bytes are
        // safe to return.
        int rc = write - read - boundary.length - boundaryPrologue.length + 1;
        if (rc < 0)
            rc = 0;
        return rc;
    }

    @Override
    public void close() { }

    @Override
    public boolean markSupported() { return false; }

    @Override
    public void reset() throws IOException {
        throw new IOException("not supported");
    }

    @Override
    public int read() throws IOException {
        if (needData() <= 0) return -1;
        return buffer[read++] & 0xff;
    }

    @Override
    public int read(byte [] b) throws IOException {
        return read(b, 0, b.length);
    }

    /**
     * fill the buffer with at least @required@ bytes
     */
    private int fill(int required, String onFault) throws IOException {
        int rc = fill(required);
        if (write - read < required)
            throw new IOException(onFault);
        return rc;
    }

    private int fill(int required) throws IOException {
        int newData = 0;

        // Loops until enough bytes are buffered or the base stream ends; at EOF it returns short
        // and callers check write-read themselves.
        while (required > (write - read)) {
            if (write == read) {
                read = write = 0;

            } else if (required > (buffer.length - write)) {
                write -= read;
                System.arraycopy(buffer, read, buffer, 0, write);
                read = 0;
            }

            int chunk = buffer.length - write;
            int rc = base.read(buffer, write, chunk);
            if (rc == -1) return newData;
            newData += rc;
            write += rc;
        }

        return newData;
    }

    private int needData() throws IOException {
        if (available() == 0) {
            // With a delimiter already found and reached, the part is over; no further scan until
            // nextPart.
            if (boundaryPos != -1) return 0;
            findBoundary(false);
        }
        return available();
    }

    @Override
    public int read(byte [] b, int start, int length) throws IOException {

        // Part end: read stops exactly at the delimiter, leaving it for nextPart to consume.
        if (read == boundaryPos) return -1;

        int avail = needData();
        if (avail == 0) return -1;

        length = (avail < length) ? avail : length;
        System.arraycopy(buffer, read, b, start, length);
        read += length;

        return length;
    }

    /*
     * Do not call this until the body of the current part has been read completely; i.e. until reading this
     * stream returns -1.
     *
     * Return true if a next part exists; false if the current part is the last part.
     *
     * If the boundary string is followed (immediately) by "--", then this is the closing delimiter for the whole
     * body. If it is followed by anything else (presumably "\r\n"), then this is the delimiter for yet another part.
     */
    public boolean nextPart() throws IOException {
        // The delimiter must be at read, or skipping its length below would drop body bytes.
        if (available() != 0)
            throw new IOException("residual data after reading previous body");

        read += boundary.length + boundaryPrologue.length;
        // Every later delimiter is preceded by CRLF, which belongs to the delimiter and not to the
        // previous body.
        boundaryPrologue = nextBoundaryPrologue;

        boolean moreBodies;

        // next two characters indicate if there is more data
        fill(2, "no line terminator/end marker after boundary");
        if (buffer[read] == '-' && buffer[read + 1] == '-') {
            read += 2;
            moreBodies = false;
        } else {
            moreBodies = true;
        }

        // skip to the CRLF that terminates the boundary line
        while (true) {
            // A short fill here means EOF; that is only accepted after the closing "--".
            fill(2);
            if (write - read < 2) {
                if (moreBodies)
                    throw new IOException("no line terminator after boundary");
                break;
            }

            if (buffer[read] == '\r' && buffer[read + 1] == '\n') {
                read += 2;
                break;
            }

            // optional white space at end of boundary line
            if (buffer[read] == ' ' || buffer[read] == '\t') {
                read += 1;
                continue;
            }
            throw new IOException("malformed boundary line");
        }

        // get a valid next boundary
        boundaryPos = -1;
        if (moreBodies) {
            // firstScan rescans everything buffered, since bytes already after read were never
            // searched with the new prologue.
            findBoundary(true);
            return moreBodies;
        }

        // check for an epilogue
        while (true) {
            fill(1);
            if (read == write)
                return moreBodies;

            if (epilogue == null) epilogue = new ByteArrayOutputStream();
            epilogue.write(buffer, read, write - read);
            // The epilogue is copied out wholesale, so the buffer restarts empty each round until
            // EOF.
            read = write = 0;
        }
    }

    private boolean findBoundary(boolean firstScan) throws IOException {
        int newData = fill(boundary.length + boundaryPrologue.length, "EOF before expected boundary");

        // if firstScan is true, start at read; else start at the write position less the new data and the
        // delimiter length; i.e. we only need to scan our new data
        int scan;
        if (firstScan) {
            scan = read;
        } else {
            // Only the new data and the tail that could have held a split delimiter are rescanned;
            // earlier bytes were already searched.
            scan = write - newData - boundary.length - boundaryPrologue.length;
            if (scan < read)
                scan = read;
        }

        // search for the boundary prologue followed by the boundary
        for (; scan <= write - boundary.length - boundaryPrologue.length; ++scan) {
            int j = 0;
            while (buffer[scan + j] == boundaryPrologue[j]) {
                if (j != boundaryPrologue.length - 1) {
                    j++;
                    continue;
                }
                for (int k = 0; buffer[scan + k + boundaryPrologue.length] == boundary[k]; k++) {
                    if (k == boundary.length - 1) {
                        boundaryPos = scan;
                        return true;
                    }
                }
                break;
            }
        }

        return false;
    }

}
