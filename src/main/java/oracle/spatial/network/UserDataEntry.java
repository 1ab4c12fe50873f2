package oracle.spatial.network;

/**
 * One user data column of a network: a row of USER_SDO_NETWORK_USER_DATA. Table types are NODE,
 * LINK and PATH; data types those of UserDataMetadata.
 */
public class UserDataEntry {
  private final String network, tableType, name, type;
  private final int length;

  public UserDataEntry(String network, String tableType, String name, String type, int length) {
    this.network = network;
    this.tableType = tableType;
    this.name = name;
    this.type = type;
    this.length = length;
  }

  public String getNetwork() {
    return network;
  }

  public String getTableType() {
    return tableType;
  }

  public String getName() {
    return name;
  }

  public String getType() {
    return type;
  }

  public int getLength() {
    return length;
  }
}
