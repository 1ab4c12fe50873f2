/*
 * Pairs an Oracle collection type name with a Java value and turns them into an oracle.sql.ARRAY
 * on a given connection. With a data source name, the ArrayDescriptor is cached in a class-wide
 * table under "DATASOURCE:TYPENAME" and reused. Without one, a descriptor is created on every
 * call.
 */
package oracle.mapviewer.share;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

public class   ArrayParameter{
 	  
  /**
   * Unlike the three-argument form, this keeps the type name's case and sets no data source, so
   * createSQLArray never caches for it.
   */
  public ArrayParameter (String tName, Object data){
    typeName = tName;
    value = data;  
  }

  public ArrayParameter (String tName, Object data, String tDsname){
    if (tName != null) typeName = tName.toUpperCase();
    value = data;
    if (tDsname != null) dataSource = tDsname.toUpperCase();
  }

  public String getTypeName(){
    return typeName;
  }

  public Object getValue(){
    return value;
  }

  public ARRAY createSQLArray(Connection conn) throws SQLException{  
    ArrayDescriptor desc = null;
    if (dataSource != null) 
    {
      desc =(ArrayDescriptor)descTable.get(dataSource+":"+typeName);
      if (desc == null)
      {
        desc = ArrayDescriptor.createDescriptor(typeName,conn);
	descTable.put(dataSource+":"+typeName, desc);
      }
    }
    else
      desc = ArrayDescriptor.createDescriptor(typeName,conn);
    return new ARRAY(desc, conn, value);
  }

  private String typeName = null;
  private Object value = null;
  private String dataSource = null;
  /**
   * Shared by all instances; entries are only ever added here, never removed.
   */
  private static Hashtable descTable = new Hashtable(10);
}
