package oracle.spatial.network;

/**
 * Marks the start of a network read (callers create it and read nothing from it yet).
 */
public class NDMTimer {
}
