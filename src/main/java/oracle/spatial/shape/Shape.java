/*
 * Holds one shapefile record's number and bounding box, and parses them from a record's bytes.
 * createShape chooses a parser by shape type code, and types not listed yield null. Both parsers
 * read the big-endian record number at offset 0, return null unless it equals ID, and then read
 * little-endian doubles starting at offset 12, past the 8-byte record header and the 4-byte shape
 * type. The geometry, srid and attribute table are never set here, and getAttribute always returns
 * null.
 */
package oracle.spatial.shape;

import java.util.Hashtable;

import oracle.spatial.geometry.JGeometry;

public class Shape {
    /**
     * The record header is 8 bytes, holding the record number and content length ahead of the
     * shape type.
     */
    public static final int RecordHeaderSize = 8;
    /**
     * -1 until setID is called; createShape sets it to the record number read from the bytes.
     */
    int ID = -1;
    int srid = -1;
    ShapeMBR MBR = null;
    JGeometry geometry = null;
    Hashtable attributeHashTable = null;
    public Shape() {
    }
    public void setID(int ID) { this.ID = ID; }
    public int getID() { return ID; }
    public void setMBR(ShapeMBR mbr) { this.MBR = mbr; }
    public ShapeMBR getMBR( ) { return this.MBR; }
    public JGeometry getJGeometry( ) { return geometry; }
    public Object getAttribute(String AttributeName) {
	return null;
    }
    public static Shape createShape(byte []recordContent, int ID, int shapeType) {
	Shape shape = null;
	switch(shapeType) {
	// These shape types has only x and y
	case 1:
	case 11:
	case 21:
	    shape = createSimplePointShape(recordContent, ID);	    
	    break;
	// These shape types has x,y along with other info. Thus the X & Y allway come after the first 12 bytes.
	case 3:
	case 5:
	case 8:
	case 13:
	case 15:
	case 18:
	case 23:
	case 25:
	case 28:
	case 31:
	{
	    shape = createComplexShape(recordContent, ID);
	}
	    break;
	}
	return shape;
    }
    private static Shape createSimplePointShape(byte []recordContent, int ID) {
	Shape shape = null;
	int pos = 0;
	int RecordNumber = ByteOrder.fromBigEndianUnsignedInt(recordContent, pos);
	if (RecordNumber == ID)
	{
	    pos += 12;
	    // Indexed as [axis][min or max]. A point has no extent, so its x and y serve as both the
	    // minimum and the maximum.
	    double[][] mbrCordinates = new double[2][2];
	    shape = new Shape();
	    shape.setID(RecordNumber);
	    mbrCordinates[0][0] = ByteOrder.fromLittleEndianDouble(recordContent, pos);
	    mbrCordinates[0][1] = mbrCordinates[0][0];
	    pos += 8;
	    mbrCordinates[1][0] = ByteOrder.fromLittleEndianDouble(recordContent, pos);
	    mbrCordinates[1][1] = mbrCordinates[1][0];
	    shape.setMBR(ShapeMBR.createMBR(mbrCordinates));
	}
	return shape;
    }
    private static Shape createComplexShape(byte []recordContent, int ID) {
	Shape shape = null;
	int pos = 0;
	int RecordNumber = ByteOrder.fromBigEndianUnsignedInt(recordContent, pos);
	if (RecordNumber == ID)
	{
	    pos += 12;
	    double[][] mbrCordinates = new double[2][2];
	    shape = new Shape();
	    shape.setID(RecordNumber);
	    // The file stores Xmin, Ymin, Xmax, Ymax in that order, so the minimums fill column 0 and
	    // the maximums fill column 1.
	    mbrCordinates[0][0] = ByteOrder.fromLittleEndianDouble(recordContent,pos);
	    pos += 8;
	    mbrCordinates[1][0] = ByteOrder.fromLittleEndianDouble(recordContent,pos);
	    pos += 8;
	    mbrCordinates[0][1] = ByteOrder.fromLittleEndianDouble(recordContent,pos);
	    pos += 8;
	    mbrCordinates[1][1] = ByteOrder.fromLittleEndianDouble(recordContent,pos);
	    shape.setMBR(ShapeMBR.createMBR(mbrCordinates));
	}
	return shape;
    }

}
