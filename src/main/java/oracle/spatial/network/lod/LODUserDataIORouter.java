package oracle.spatial.network.lod;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import oracle.spatial.util.Logger;

/**
 * The class uses Oracle Spatial IO to read Logical Data Model (LDM) user data 
 * (e.g. data used for toll/truck routing analysis).
 *  
 */
public class LODUserDataIORouter extends LODUserDataIOSDO implements LODUserDataIO {

    private static final Logger logger = Logger.getLogger(LODUserDataIORouter.class.getName());
  
    /**
     * Category 1 is also the slot index of the trucking data in the CategorizedUserDataImpl array
     * built in readTruckingData.
     */
    public static final int CATEGORY_TRUCKING     = 1;
    /**
     * These element indices follow the height, weight, width order in which each blob entry stores
     * its three floats.
     */
    public static final int INDEX_TRUCKING_HEIGHT = 0;
    public static final int INDEX_TRUCKING_WEIGHT = 1;
    public static final int INDEX_TRUCKING_WIDTH  = 2;
  
 	private String truckingBlobTableName = null;

    /**
     * The table name is used verbatim in the query text of readTruckingBlob, so it must name a
     * table with BLOB and PARTITION_ID columns.
     */
    public LODUserDataIORouter(Connection conn, int categoryId, String truckingBlobTableName)
    {
        super.setConnection(conn);
        super.setCategoryId(categoryId);
        this.truckingBlobTableName = truckingBlobTableName;
    }
    
    /**
     * Inherits java doc from the super interface.
     */
    public void readUserData(LogicalPartition partition)
    {
        int categoryId = getCategoryId();
        // A partition whose category is already loaded is skipped, so repeated calls do not read
        // the blob again.
        if (partition.isUserDataCategoryLoaded(categoryId))
            return;
        
        // Only the trucking category has a reader; any other category id leaves the partition
        // unchanged.
        if (categoryId == CATEGORY_TRUCKING)
            readTruckingData(partition);
    }
    
    /**
     * Inherits java doc from the super interface.
     */
    public void writeUserData(LogicalPartition partition)
    {
        // Writing does nothing; this class only reads user data.
        ;         
    }

    /**
     * Retrieves the trucking BLOB from the given table and populates it into 
     * the partition object.
     */
    private void readTruckingData(LogicalPartition partition)
    {
        // Both a missing row and a query error give null, and the partition keeps whatever user
        // data it already had.
        Blob blob = readTruckingBlob(partition.getPartitionId());
        if (blob == null)
            return;
        
        InputStream blobStream = null;
        try{

            // deserialize the blob contents.
            blobStream = blob.getBinaryStream();
            ObjectInputStream  inputStream = new ObjectInputStream(blobStream);
            // The blob holds an int entry count, then for each entry a long link id and three
            // floats (height, weight, width). A count of zero or less reads nothing more.
            int numEntries = inputStream.readInt();

            for (int i = 0; i < numEntries; i++){
                // All four fields are read before the link lookup, so entries for links outside
                // this partition are still consumed and the stream stays aligned with the next
                // entry.
                long linkId = inputStream.readLong();
                float height = inputStream.readFloat();
                float weight = inputStream.readFloat();
                float width = inputStream.readFloat();
                TruckingLinkUserData linkUserData = new TruckingLinkUserData(height, weight, width);
                
                // populate into the partition object
                LogicalNetLink link = partition.getLink(linkId);
                // if link is on the cached partition
                if (link != null) {
                    CategorizedUserData catUserData = link.getCategorizedUserData();
                    if (catUserData == null) {
                        // A link with no categorized data gets a two-slot array; slot 1 equals
                        // CATEGORY_TRUCKING and slot 0 stays null.
                        UserData[] userDatas = new UserData[]{null, linkUserData};
                        link.setCategorizedUserData(new CategorizedUserDataImpl(userDatas));
                    }
                    else {
                        // Existing data keeps its other categories; only the trucking slot is
                        // replaced.
                        catUserData.setUserData(CATEGORY_TRUCKING, linkUserData);
                    }
                }
            }
        }
        catch(Exception ex){
            // Errors are logged and swallowed, and links handled before the failure keep their new
            // data.
            logger.error(ex);
        }
        finally {
            if (blobStream != null) {
                try {
                    blobStream.close();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Reads the trucking BLOB for the given partition.
     */
    private Blob readTruckingBlob(int partitionId)
    {
        Blob blob = null;

        PreparedStatement stmt = null;
        ResultSet rs = null;
        try{
            String lSQL;
			// The table name is part of the SQL text because identifiers cannot be bind variables;
			// only the partition id is bound.
			lSQL = "SELECT BLOB FROM " + this.truckingBlobTableName + " WHERE PARTITION_ID = ?";
			logger.debug("Query String: " + lSQL + " [" + partitionId + "]", "LODUserDataIORouter", "readTruckingData");
			stmt = conn.prepareStatement(lSQL);
			stmt.setInt(1,partitionId);
			rs = stmt.executeQuery();
			// Only the first matching row is used.
			if (rs.next()) {
			    blob = rs.getBlob(1);
			}
        }
        catch (Exception e) {
            logger.error(e);
        }
        finally {
            // Both are closed in finally, result set before statement, whether the query succeeded
            // or failed.
            closeResultSet(rs);
            closeStatement(stmt);
        }

        return blob;
    }

    /**
     * Function to close a statement.
     * 
     * @param stmt - The statement.
     */
    protected static void closeStatement(Statement stmt) {
        // A null statement is allowed, and close failures are ignored so a later close in the
        // caller's finally still runs.
        if (stmt != null) {
            try {
                stmt.close();
            } catch (Exception ex) {
            }
        }
    }
    
    /**
     * Function to close a result set.
     * 
     * @param rs - The result set.
     */
    protected static void closeResultSet(ResultSet rs) {
        // A null result set is allowed, and close failures are ignored so the statement close that
        // follows still runs.
        if (rs != null) {
            try {
                rs.close();
            } catch (Exception ex) {
            }
        }
    }
    
    /**
     * Implementation for holding toll/truck related data for a link.
     */
    private static class TruckingLinkUserData implements UserData
    {

        private float height;
        private float weight;
        private float width;

        private TruckingLinkUserData(float height, float weight, float width)
        {
            this.height = height;
            this.weight = weight;
            this.width = width;
        }
        
        /**
         * Gets the trucking/tolling element at the specified index.
         * 
         * Index # 0, 1, 2 values are: height, weight, width. 
         * 
         * @param index - The elements index
         * @return the object at an index.
         */
        public Object get(int index)
        {
            switch(index){
            // Any index outside 0..2 returns null.
            case INDEX_TRUCKING_HEIGHT:
                return  Float.valueOf(this.height);
            case INDEX_TRUCKING_WEIGHT:
                return  Float.valueOf(this.weight);
            case INDEX_TRUCKING_WIDTH:
                return  Float.valueOf(this.width);
            }
            
            return null;
        }

        /**
         * Sets the trucking/tolling element at the specified index.
         * 
         * Index # 0, 1, 2 values are: height, weight, width. 
         * 
         * @param index - index of the element
         */
        public void set(int index, Object value)
        {
            switch(index){
            case INDEX_TRUCKING_HEIGHT:
                // The value must be a Float, or the cast throws ClassCastException; a null value
                // throws NullPointerException. Indices outside 0..2 are ignored.
                this.height = ((Float) value).floatValue();
                break;
            case INDEX_TRUCKING_WEIGHT:
                this.weight = ((Float) value).floatValue();
                break;
            case INDEX_TRUCKING_WIDTH:
                this.width = ((Float) value).floatValue();
                break;
            }
        }

        /**
         * Always returns 3
         */
        public int getNumberOfUserData()
        {
            // This matches the three indices handled by get and set.
            return 3;
        }

        public Object clone()
        {
            // The fields are primitives, so the copy shares no state with this instance.
            return new TruckingLinkUserData(this.height, this.weight, this.width);
        }
        
    }

}
