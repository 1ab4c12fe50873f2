/*
 * Builds prepared statements that select or delete the rows whose ID column is in a list of longs.
 * Each statement binds the whole list as one SDO_NUMBER_ARRAY collection to the :varray
 * placeholder and reads it back through TABLE(). Both builders log the SQL text and the IDs. If
 * preparing or binding throws, they log the error and return whatever statement exists at that
 * point, which is null if prepare failed. arrayToString renders a slice of the list,
 * comma-separated, for those log lines.
 */
package oracle.spatial.network.lod.util;

import java.sql.Connection;
import java.sql.PreparedStatement;

import oracle.spatial.util.Logger;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

public class QueryUtility {

    private static final Logger logger = Logger.getLogger(QueryUtility.class.getName());

    private QueryUtility() {
    }

    public static PreparedStatement prepareIDListStatement(Connection connection, String tableName, String tableAlias, 
            String outputColumns, String relColumn, long[] idArray, String extraTables, String where) {
        String predicate;
        PreparedStatement result = null;
        if (extraTables == null)
            predicate = "";
        else
            predicate = ", " + extraTables;
        if (where == null) {
            where = "";
        }
        // The where text goes in as-is after the IN clause, so it must bring its own connector,
        // such as "AND x = 1".
        String queryString = "SELECT " + outputColumns + "  FROM " + tableName + " " + tableAlias + predicate
                + "  WHERE " + relColumn + "     IN ( SELECT column_value FROM table(:varray) ) " + where;
        logger.debug("Query String: " + queryString, "QueryUtility", "prepareIDListStatement");
        logger.finest("ID Array: [" + arrayToString(idArray) + "]");
        try {
            result = connection.prepareStatement(queryString);
            ArrayDescriptor numberArrayDesc = ArrayDescriptor.createDescriptor("SDO_NUMBER_ARRAY", connection);
            oracle.sql.ARRAY array = new oracle.sql.ARRAY(numberArrayDesc, connection, idArray);
            // Index 1 is the only placeholder, :varray; the Oracle ARRAY wraps the longs in the
            // SDO_NUMBER_ARRAY type looked up on this connection.
            result.setArray(1, array);
        } catch (Exception e) {
            logger.error(e);
        }
        return result;
    }
    
    public static PreparedStatement prepareDeleteIDListStatement(Connection connection, String tableName, String tableAlias,
            String relColumn, long[] idArray, String extraTables, String extraWhere) {
        PreparedStatement dstmt = null;
        String addWhere;
        String queryString;
        if (extraWhere == null){
            addWhere = "";
        } else {
            addWhere = extraWhere;
        }
        if (extraTables != null){
            extraTables = ", "+extraTables;
        }

        String linkIdCol = null;
        if(extraTables == null){
            // Unlike the select builder, no space is put before addWhere here, so extraWhere needs
            // a leading space.
            queryString =  "DELETE FROM "+tableName+" "+ tableAlias
            + " WHERE "+relColumn+" IN ( SELECT * FROM TABLE(:varray) )" + addWhere;
        } else {
            // With extra tables, the join runs in a subquery that picks the matching relColumn
            // values. addWhere is applied both inside that subquery and again to the outer DELETE.
            queryString =  "DELETE FROM "+ tableName + " "+ tableAlias + " WHERE "+relColumn+" IN " +
                '(' + "SELECT "+relColumn+"  FROM "+tableName+ " " + tableAlias+extraTables
                +"  WHERE "+relColumn+"     IN ( SELECT column_value FROM table(:varray) ) "+ addWhere +" ) " + addWhere;
        }
        logger.debug("SQL String: "+queryString, "QueryUtility", "prepareDeleteIDListStatement");
        logger.finest("ID Array: ["+arrayToString(idArray)+"]");
        try {
            dstmt = connection.prepareStatement(queryString);
            ArrayDescriptor numberArrayDesc = 
                ArrayDescriptor.createDescriptor("SDO_NUMBER_ARRAY", connection);
            oracle.sql.ARRAY array = new oracle.sql.ARRAY(numberArrayDesc,connection, idArray);
            dstmt.setArray(1, array);
        }
        catch (Exception e) {
            logger.error(e);
        }            
        return dstmt;        
    }
    public static String arrayToString (long[] array, int start, int length) {
        if (array == null)
            return "";
        StringBuffer buff = new StringBuffer();
        // Writes each element of the slice except the last, each followed by a comma, and also
        // stops at the array's second-to-last index; the final element is added below, clamped to
        // the array end. Example: {5,6,7} with start 1 and length 5 writes "6," and then
        // array[min(5,2)] = 7, giving "6,7".
        for (int i = start; i < start + length - 1 && i < array.length - 1; i++)
            buff.append(array[i]).append(',');
        // A length of 0 leaves the buffer empty and returns "".
        if (length > 0)
            buff.append(array[Math.min(start + length - 1, array.length -1)]);
        return buff.toString();  
    }
    
    public static String arrayToString (long[] array) {
        // The array must not be null, since its length is read before the three-argument
        // overload's null check.
        return arrayToString (array, 0, array.length);
    }
}
