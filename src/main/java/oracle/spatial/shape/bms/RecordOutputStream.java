package oracle.spatial.shape.bms;

import java.io.IOException;

/**
 * Writes a sort file: writeHeader first, then the records.
 */
public interface RecordOutputStream {
    void writeHeader() throws IOException;
    void write(Record record) throws IOException;
    void close() throws IOException;
}
