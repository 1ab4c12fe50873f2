/*
 * Buffers output either in a ByteArrayOutputStream or in a temporary file, storing bytes in the
 * order they are written, but lets the caller reorder them when reading back. The stored range is
 * split into sections, each a list of byte-range segments. mark() leaves an empty placeholder
 * section, startInsert() and endInsert() route later bytes into that placeholder, and outputTo()
 * emits the sections in list order, so inserted bytes appear at the marked point. Only one section
 * is current at a time, and its open segment is closed at the next mark, insert switch or output.
 */
package oracle.xdo.common.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.Hex;

public class TmpOutputStream extends OutputStream {
    public static final String RCS_ID = 
        "$Header$";
        
    /**
     * Chosen once by the constructor: true routes every write and position query to mBuf, false to
     * mRaf over mTmpFile.
     */
    private boolean mOnMemory;
    private File mTmpFile;
    private BufferedRandomAccessFile mRaf;
    private ByteArrayOutputStream mBuf;
    
    /**
     * Reused chunk for copying file segments to the target stream in outputSection.
     */
    private final byte[] mByteBuffer = new byte[8192];
    /**
     * Snapshot of mBuf taken by outputTo and read by outputSection in memory mode.
     */
    private byte[] mBytes;
    
    /**
     * Charset used by print and println; setEncoding affects only later calls.
     */
    private String mEncoding = "ISO8859_1";
    
    // ### section info ###
    protected class Segment {
        /**
         * Byte offsets of one segment, with start inclusive and end exclusive; mEnd stays -1 while
         * the segment is still open.
         */
        long mStart;
        long mEnd;
    }
    
    protected class Section {
        Vector mSegments = new Vector();
        
        public Section(long startPos) {
            startSegment(startPos);
        }
        
        public void startSegment(long pos) {
            // A negative position adds no segment, which is how mark() creates an empty
            // placeholder section.
            if (pos < 0) return;  /* ignore */
            Segment seg = new Segment();
            
            seg.mStart = pos;
            seg.mEnd = -1;
            
            mSegments.addElement(seg);
        }
        
        /**
         * Closes the section's last segment, so the section must already hold one, or
         * elementAt(-1) throws.
         */
        public void endSegment(long pos) {
            Segment curSeg = (Segment)mSegments.elementAt(mSegments.size() - 1);
            curSeg.mEnd = pos;
        }
    }
    /**
     * Sections in output order; mCurSection is the one whose last segment is still open.
     */
    private Vector mSections = new Vector();
    private Section mCurSection;
    
    
    // ### constructor ###
    public TmpOutputStream(File tmpFile) throws IOException {
        mTmpFile = tmpFile;
        mRaf = new BufferedRandomAccessFile(tmpFile, "rw", 2048);
        mOnMemory = false;
        
        newSection(0);
    }
    
    public TmpOutputStream() {
        mBuf = new ByteArrayOutputStream(1024);
        mOnMemory = true;
        
        newSection(0);
    }
    


    // #### writing ###
    public void write(byte[] data) throws IOException {
        if (mOnMemory) {
            mBuf.write(data);
        } else {
            mRaf.write(data);
        }
    }
    
    public void write(byte[] data, int off, int len) throws IOException {
        if (mOnMemory) {
            mBuf.write(data, off, len);
        } else {
            mRaf.write(data, off, len);
        }
    }
    
    public void write(int c) throws IOException {
        if (mOnMemory) {
            mBuf.write(c);
        } else {
            mRaf.write(c);
        }
    }
    
    /**
     * Text in an unsupported encoding is dropped silently, and write failures are logged rather
     * than thrown.
     */
    public void print(String s) {
        byte[] data = null;
        
        try {
            data = s.getBytes(mEncoding);
        } catch (UnsupportedEncodingException ignored) {}
        
        if (data != null) {
            try {
                write(data);
            } catch (IOException ex) {
                Logger.log(ex);
            }
        }
    }
    
    public void println(String s) {
        print(s);
        print("\r\n");
    }
    
    /**
     * Nothing to push out here, because bytes stay stored until outputTo copies them.
     */
    public void flush() {
    }
    
    public void setEncoding(String enc) {
        mEncoding = enc;
    }
    
    // ### section manipulation ###
    
    // create new section, start first segment, return section no.
    private int newSection(long startPos) {
        Section sec = new Section(startPos);
        mSections.addElement(sec);
        mCurSection = sec;
        return mSections.size() - 1;
    }
    
    /*
     * get current position (on output array)
     */
    public long getCurrentPosition() throws IOException {
        // Segment offsets are taken from the size of the stored data: the byte count of mBuf, or
        // the length of the temporary file.
        long curPos;
        if (mOnMemory) {
            curPos = mBuf.size();
        } else {
            curPos = mRaf.length();
        }
        return curPos;
    }

    /**
     * Example: after 10 bytes are written, mark() returns 1, leaving section 0 = [0,10), section 1
     * empty and section 2 open at 10. Write 5 bytes, and startInsert(1) ends [10,15) and opens
     * section 1 at 15. Write 3 bytes, and endInsert() ends [15,18) and reopens section 2 at 18.
     * Write 2 more bytes, and outputTo emits 0-10, 15-18, 10-15 and 18-20.
     */
    public int mark() {
        long curPos = 0;
        
        try {
            curPos = getCurrentPosition();
        } catch (IOException ex) {
            Logger.log(ex);
        }
        
        mCurSection.endSegment(curPos);
        
        // Start -1 adds no segment, so this section stays empty until startInsert fills it.
        int secNo = newSection(-1); // stands for insert point
        
        // Writes after the mark belong to this new section, which is now the last in the list.
        newSection(curPos);
        
        return secNo;
    }
    
    // xxx this method destroys current "insert-mode"
    public void startInsert(int secNo) {
        try {
            // Ends the current segment and opens one in the placeholder at the same offset, so
            // later bytes belong to the placeholder although they are stored after everything
            // written so far.
            long curPos = getCurrentPosition();
            
            mCurSection.endSegment(curPos);
            
            mCurSection = (Section)mSections.elementAt(secNo);
            mCurSection.startSegment(curPos);
        } catch (IOException ex) {
            Logger.log(ex);
        }

    }
    
    public void endInsert() {
        try {
            long curPos = getCurrentPosition();
            
            mCurSection.endSegment(curPos);
            
            // Resumes in the last section of the list, the one opened by the most recent mark (or
            // the initial section), not necessarily the section that was active before
            // startInsert.
            mCurSection = (Section)mSections.elementAt(mSections.size() - 1);
            mCurSection.startSegment(curPos);
        } catch (IOException ex) {
            Logger.log(ex);
        }
    }
    
    // ### read ###
    
    private void outputSection(Section sec, OutputStream out) 
        throws IOException
    {
        Vector segments = sec.mSegments;
        int numSegs = segments.size();
        for (int i=0; i < numSegs; i++) {
            Segment seg = (Segment)segments.elementAt(i);
            long start = seg.mStart;
            long end   = seg.mEnd;
            
            // Memory mode copies straight from the mBytes snapshot, with offsets narrowed to int.
            if (mOnMemory) {
                // xxx please fix me to fit a large binary
                out.write(mBytes, (int)start, (int)(end - start));
            } else {
                mRaf.seek(start);
                int len = (int)(end - start);
                // Copies in chunks the size of mByteBuffer: a 20000-byte segment goes out as 8192,
                // 8192 and 3616 bytes.
                while (len > 0) {
                    if (len > mByteBuffer.length) {
                        mRaf.read(mByteBuffer);
                        out.write(mByteBuffer);
                        len -= mByteBuffer.length;
                    } else {
                        mRaf.read(mByteBuffer, 0, len);
                        out.write(mByteBuffer, 0, len);
                        len = 0;
                    }
                }
            }
        }
        
        out.flush();
    }
    
    public void outputTo(OutputStream out) throws IOException {
        // xxx must consider "if already ended"
        long curPos = getCurrentPosition();
        // Closes the open segment at the current end of data, so the bytes written since the last
        // switch are included.
        mCurSection.endSegment(curPos);

        if (mOnMemory) {
            // Snapshot of all buffered bytes, which outputSection indexes by segment offsets.
            mBytes = mBuf.toByteArray();
        }
        
        // Emitting sections in list order places each placeholder's bytes between the sections on
        // either side of its mark.
        for (int i=0; i < mSections.size(); i++) {
            outputSection((Section)mSections.elementAt(i), out);
        }
    }

    // ### closing ###
    
    public void close() throws IOException {
        // Memory mode just drops its buffers, while file mode closes the file and deletes the
        // temporary file.
        if (mOnMemory) {
            mBuf = null;
            mBytes = null;
        } else {
            mRaf.close();
            mTmpFile.delete();
        }
    }
    
    /**
     * Logs every section and its segment bounds in hex at level 5.
     */
    private void dumpSections(String desc) {
        Logger.log("--- " + desc, 5);
        for (int i = 0; i < mSections.size(); i++) {
            Section sec = (Section)mSections.elementAt(i);
            
            Logger.log("section(" + i + ")", 5);
            
            for (int j = 0; j < sec.mSegments.size(); j++) {
                Segment seg = (Segment)sec.mSegments.elementAt(j);
                Logger.log("  seg" + j + ": " + Hex.hex(seg.mStart) + "-" + Hex.hex(seg.mEnd), 5);
            }
        }
    }
}
