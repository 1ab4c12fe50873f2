package oracle.mapviewer.webconsole.beans;

/**
 * A row of a name/value table of the web console (e.g. the adapter properties of a map tile
 * layer); the table's input fields set it.
 */
public class NamedValue {
  private String name;
  private String value;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
