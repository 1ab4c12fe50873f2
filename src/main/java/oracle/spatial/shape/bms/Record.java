package oracle.spatial.shape.bms;

/**
 * A record of the block merge sort: it is sorted on its keys and known by its ID.
 */
public interface Record {
    double getKey(int index);
    int getRecordID();
}
