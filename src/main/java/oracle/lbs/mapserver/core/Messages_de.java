/*
 * Provides German texts for the MapViewer error codes, loaded by ResourceBundle.getBundle for a
 * German locale under base name oracle.lbs.mapserver.core.Messages. getContents feeds the key-text
 * pairs to ListResourceBundle. The superclass builds its lookup map lazily and under
 * synchronization on the first getString or getObject call, so concurrent first requests load the
 * table only once.
 */
package oracle.lbs.mapserver.core;

import java.util.ListResourceBundle;

/**
 * A country-specific class, such as one suffixed _de_AT, would be tried before this one and would
 * take this bundle as its parent. Any code that class leaves out would then still resolve to the
 * German text here.
 */
public class Messages_de extends ListResourceBundle
{
  /**
   * The superclass calls this, not application code. A direct call returns the same shared array,
   * so writing into it would change the rows seen by any instance of this bundle that has not yet
   * loaded its map.
   */
  public Object[][] getContents()
  {
    return contents;
  }
  static final Object[][] contents = {
    {"MAPVIEWER-00001", "Parameter 'xml_request' nicht im Request gefunden."},
    {"MAPVIEWER-00002", "Es konnte kein freier MapMaker abgerufen werden. Ist der Server belegt?"},
    {"MAPVIEWER-00003", "SQL-Fehler beim Generieren der Map aufgetreten."},
    {"MAPVIEWER-00004", "Ein vordefiniertes Theme konnte nicht hinzugef\u00FCgt werden."},
    {"MAPVIEWER-00005", "Fehler beim Komprimieren von Bilddaten vom Typ Raw."},
    {"MAPVIEWER-00006", "Speicherort f\u00FCr das Speichern von Map-Dateien nicht angegeben."},
    {"MAPVIEWER-00007", "Kein Map generiert."},
    {"MAPVIEWER-00008", "Lokale Themes k\u00F6nnen nicht hinzugef\u00FCgt werden."},
    {"MAPVIEWER-00009", "JDBC-Themes k\u00F6nnen nicht hinzugef\u00FCgt werden."},
    {"MAPVIEWER-00010", "Fehler beim Laden der Konfigurationsdatei f\u00FCr MapViewer."},
    {"MAPVIEWER-00011", "Fehler beim Erstellen einer Map-Datenquelle."},
    {"MAPVIEWER-00012", "Fehler beim Verschl\u00FCsseln des Datenquellenkennworts in der Konfigurationsdatei."},
    {"MAPVIEWER-00013", "Vor Kennw\u00F6rtern in Klartext in der Konfigurationsdatei muss ein '!' (Ausrufezeichen) stehen."},
    {"MAPVIEWER-00014", "Fehler beim Hinzuf\u00FCgen des Stils MARKER zum Bild-URL."},
    {"MAPVIEWER-00015", "Bild kann aus dem angegebenen URL nicht abgerufen werden"},
    {"MAPVIEWER-00016", "Fehler bei dem Versuch, den Mapping-Metadaten-Cache zu l\u00F6schen."},
    {"MAPVIEWER-00017", "MapViewer ist nicht bereit. Versuchen Sie es sp\u00E4ter erneut."},
    {"MAPVIEWER-00018", "Fehler beim Parsen von XML-Map Request."},
    {"MAPVIEWER-00019", "Angegebene Datenquelle ist nicht vorhanden."},
    {"MAPVIEWER-00020", "Ung\u00FCltiger Universal- oder Admin-XML-Request."},
    {"MAPVIEWER-00021", "Keine Datenquelle im XML-Request angegeben."},
    {"MAPVIEWER-00101", "XML-Map Request: Ung\u00FCltiges Element 'geoFeature' gefunden."},
    {"MAPVIEWER-00102", "XML-Map Request: Ung\u00FCltiges Element 'box' gefunden."},
    {"MAPVIEWER-00103", "XML-Map Request: F\u00FCr das Element 'geoFeature' muss eine Geometrie definiert sein."},
    {"MAPVIEWER-00104", "XML-Map Request: Ung\u00FCltige Geometriedefinition gefunden."},
    {"MAPVIEWER-00105", "XML-Map Request: 'geoFeature' unterst\u00FCtzt keine Postadresse."},
    {"MAPVIEWER-00106", "XML-Map Request: Ung\u00FCltige JDBC-Theme-Definition."},
    {"MAPVIEWER-00107", "XML-Map Request: Element 'center' enth\u00E4lt nicht das Subelement 'geoFeature'."},
    {"MAPVIEWER-00108", "XML-Map Request: Mit dem Element 'center' muss entweder das Attribut 'size' oder 'scale' definiert werden."},
    {"MAPVIEWER-00109", "XML-Map Request: Ung\u00FCltiger Wert f\u00FCr Map-Gr\u00F6\u00DFe/-Skalierung."},
    {"MAPVIEWER-00110", "XML-Map Request: Ung\u00FCltige Map-H\u00F6he/-Breite."},
    {"MAPVIEWER-00111", "XML-Map Request: Ung\u00FCltiger Theme-Skalierungsbereich (min./max.)."},
    {"MAPVIEWER-00112", "XML-Map Request: Das angegebene WMS-Theme ist ung\u00FCltig."},
    {"MAPVIEWER-00113", "F\u00FCr diesen Vorgang wurde die Berechtigung verweigert."},
    {"MAPVIEWER-00114", "Ung\u00FCltiger Typ f\u00FCr dynamischen Binding-Parameter."},
    {"MAPVIEWER-00115", "list_predefined_themes: Keine Basis-Map f\u00FCr Map Tile Layer gefunden."},
    {"MAPVIEWER-00116", "list_predefined_themes: Map Tile Layer nicht gefunden."},
    {"MAPVIEWER-06001", "Wert f\u00FCr FOI-Breite ist falsch."},
    {"MAPVIEWER-06002", "Wert f\u00FCr FOI-H\u00F6he ist falsch."},
    {"MAPVIEWER-06003", "Wert f\u00FCr FOI-ratX ist falsch."},
    {"MAPVIEWER-06004", "Wert f\u00FCr FOI-ratY ist falsch."},
    {"MAPVIEWER-06005", "FOI-Umrandungswert ist falsch."},
    {"MAPVIEWER-06006", "Fehler bei Wiedergabe von FOI."},
    {"MAPVIEWER-06007", "Fehler bei Wiedergabe von FIG."},
    {"MAPVIEWER-06008", "Fehler bei Wiedergabe von POI."},
    {"MAPVIEWER-06009", "Fehler beim Verarbeiten eines FOI-Requests."},
    {"MAPVIEWER-06010", "Informationen f\u00FCr Stil-Feature k\u00F6nnen nicht aus der Datenbank abgerufen werden."},
    {"MAPVIEWER-06011", "Nicht unterst\u00FCtzter FOI-Request-Typ."},
    {"MAPVIEWER-06012", "Falsche FOI-Versionsnummer."},
    {"MAPVIEWER-06013", "Falsche FIG-Nummer f\u00FCr 'gtype'."},
    {"MAPVIEWER-06014", "FOI-Stil nicht gefunden."},
    {"MAPVIEWER-06015", "Map Cache-Name fehlt f\u00FCr Bounding-FOI-Theme."},
    {"MAPVIEWER-06016", "Unterst\u00FCtzung f\u00FCr auf JDBC-Theme basierende FOI ist f\u00FCr die angegebene Datenquelle deaktiviert."},
    {"MAPVIEWER-06017", "Tile Admin Task erstellen: Map Tile Layer nicht gefunden."},
    {"MAPVIEWER-06018", "Aus View USER_SDO_TILE_ADMIN_TASKS kann nicht gelesen werden."}
  };
}
