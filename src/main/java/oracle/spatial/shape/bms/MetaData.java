package oracle.spatial.shape.bms;

import java.io.IOException;
import java.util.Comparator;

/**
 * What the block merge sort needs of a record kind: its files, its order and its keys.
 */
public interface MetaData {
    RecordInputStream createRecordInputStream(String fileName) throws IOException;
    RecordOutputStream createRecordOutputStream(String fileName) throws IOException;
    Comparator<Record> getComparator();
    int getKeyIdx();
    int getNumKeys();
}
