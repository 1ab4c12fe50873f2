package oracle.spatial.shape.bms;

import java.io.IOException;

/**
 * Reads the records of a sort file: readHeader first, then read until it returns null.
 */
public interface RecordInputStream {
    boolean readHeader();
    Record read();
    int getNumberKeys();
    void close() throws IOException;
}
