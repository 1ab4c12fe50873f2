/*
 * Supplies Czech texts for MapViewer error codes through the standard Java resource-bundle
 * mechanism. ResourceBundle.getBundle finds this class by its _cs suffix when asked for base name
 * oracle.lbs.mapserver.core.Messages with a Czech locale. On the first lookup it calls getContents
 * once and caches the pairs in a map. A caller passes a key such as "MAPVIEWER-00019" to getString
 * and gets the matching sentence. A key absent here goes to the parent bundle in the locale chain,
 * and MissingResourceException follows if no bundle has it.
 */
package oracle.lbs.mapserver.core;

import java.util.ListResourceBundle;

/**
 * Subclassing ListResourceBundle means only getContents must be written, because key lookup,
 * getKeys and parent fallback come from the superclass. getBundle creates the class by reflection,
 * so it needs a public no-argument constructor, which the implicit default constructor provides.
 */
public class Messages_cs extends ListResourceBundle
{
  /**
   * Returns the shared static array itself rather than a copy, so every instance of this bundle
   * sees the same rows. ListResourceBundle reads it on the first lookup and copies each pair into
   * its own HashMap, and later lookups never touch the array again. A null key or value in any row
   * would make that first load throw NullPointerException.
   */
  public Object[][] getContents()
  {
    return contents;
  }
  static final Object[][] contents = {
    {"MAPVIEWER-00001", "V po\u017eadavku nebyl nalezen \u017e\u00E1dn\u00FD parametr  'xml_request'."},
    {"MAPVIEWER-00002", "Nelze z\u00EDskat voln\u00FD MapMaker. Server je zanepr\u00E1zdn\u011Bn?"},
    {"MAPVIEWER-00003", "P\u0159i generov\u00E1n\u00ED mapy do\u0161lo k chyb\u011B SQL."},
    {"MAPVIEWER-00004", "Nelze p\u0159idat p\u0159eddefinovan\u00E9 t\u00E9ma."},
    {"MAPVIEWER-00005", "P\u0159i komprimaci prvotn\u00EDch dat obr\u00E1zku do\u0161lo k chyb\u011B."},
    {"MAPVIEWER-00006", "Nen\u00ED zad\u00E1no m\u00EDsto pro ulo\u017Een\u00ED soubor\u016F mapov\u00FDch obr\u00E1zk\u016F."},
    {"MAPVIEWER-00007", "Nebyl generov\u00E1n \u017E\u00E1dn\u00FD mapov\u00FD obr\u00E1zek."},
    {"MAPVIEWER-00008", "Nelze p\u0159idat lok\u00E1ln\u00ED t\u00E9ma(ta)."},
    {"MAPVIEWER-00009", "Nelze p\u0159idat t\u00E9ma(ta) JDBC."},
    {"MAPVIEWER-00010", "P\u0159i na\u010D\u00EDt\u00E1n\u00ED konfigura\u010Dn\u00EDho souboru aplikace MapViewer do\u0161lo k chyb\u011B."},
    {"MAPVIEWER-00011", "P\u0159i vytv\u00E1\u0159en\u00ED zdroje dat mapy do\u0161lo k chyb\u011B."},
    {"MAPVIEWER-00012", "Do\u0161lo k chyb\u011B p\u0159i ukr\u00FDv\u00E1n\u00ED hesel datov\u00E9ho zdroje v konfigura\u010Dn\u00EDm souboru."},
    {"MAPVIEWER-00013", "P\u0159ed \u010Dist\u011B textov\u00FDmi hesly v konfigura\u010Dn\u00EDm souboru mus\u00ED b\u00FDt znak ! (vyk\u0159i\u010Dn\u00EDk)."},
    {"MAPVIEWER-00014", "Do\u0161lo k chyb\u011B p\u0159i p\u0159id\u00E1v\u00E1n\u00ED stylu MARKER z URL obr\u00E1zku."},
    {"MAPVIEWER-00015", "Nelze na\u010D\u00EDst obr\u00E1zek ze zadan\u00E9 adresy URL"},
    {"MAPVIEWER-00016", "Do\u0161lo k chyb\u011B p\u0159i pokusu o vymaz\u00E1n\u00ED pam\u011Bti cache pro metadata mapov\u00E1n\u00ED."},
    {"MAPVIEWER-00017", "MapViewer nen\u00ED p\u0159ipraven. Opakujte pokus pozd\u011Bji."},
    {"MAPVIEWER-00018", "Do\u0161lo k chyb\u011B p\u0159i syntaktick\u00E9 anal\u00FDze zadan\u00E9ho po\u017Eadavku na mapov\u00E1n\u00ED XML."},
    {"MAPVIEWER-00019", "Zadan\u00FD zdroj dat neexistuje."},
    {"MAPVIEWER-00020", "Neplatn\u00FD obecn\u00FD nebo administrativn\u00ED po\u017Eadavek XML."},
    {"MAPVIEWER-00021", "V po\u017Eadavku XML nen\u00ED zad\u00E1n zdroj dat."},
    {"MAPVIEWER-00101", "Po\u017Eadavek XML na mapov\u00E1n\u00ED: nalezen neplatn\u00FD element 'geoFeature'."},
    {"MAPVIEWER-00102", "Po\u017Eadavek XML na mapov\u00E1n\u00ED: nalezen neplatn\u00FD element 'box'."},
    {"MAPVIEWER-00103", "Po\u017Eadavek XML na mapov\u00E1n\u00ED: element 'geoFeature' mus\u00ED m\u00EDt definovanou geometrii."},
    {"MAPVIEWER-00104", "Po\u017Eadavek XML na mapov\u00E1n\u00ED: byla nalezena neplatn\u00E1 definice geometrie."},
    {"MAPVIEWER-00105", "Po\u017Eadavek XML na mapov\u00E1n\u00ED: element 'geoFeature' nepodporuje po\u0161tovn\u00ED adresu."},
    {"MAPVIEWER-00106", "Po\u017Eadavek XML na mapov\u00E1n\u00ED: neplatn\u00E1 definice t\u00E9matu JDBC."},
    {"MAPVIEWER-00107", "Po\u017Eadavek XML na mapov\u00E1n\u00ED: element 'center' neobsahuje pod\u0159\u00EDzen\u00FD element 'geoFeature'."},
    {"MAPVIEWER-00108", "Po\u017Eadavek XML na mapov\u00E1n\u00ED: element 'center' mus\u00ED definovat atribut 'size' nebo 'scale'."},
    {"MAPVIEWER-00109", "Po\u017Eadavek XML na mapov\u00E1n\u00ED: neplatn\u00E1 hodnota velikosti nebo m\u011B\u0159\u00EDtka mapy."},
    {"MAPVIEWER-00110", "Po\u017Eadavek XML na mapov\u00E1n\u00ED: neplatn\u00E1 v\u00FD\u0161ka/\u0161\u00ED\u0159ka mapy."},
    {"MAPVIEWER-00111", "Po\u017Eadavek XML na mapov\u00E1n\u00ED: neplatn\u00FD rozsah m\u011B\u0159\u00EDtka (min/max) t\u00E9matu."},
    {"MAPVIEWER-00112", "Po\u017Eadavek XML na mapov\u00E1n\u00ED: zad\u00E1no neplatn\u00E9 t\u00E9ma WMS."},
    {"MAPVIEWER-00113", "Pro tuto operaci nebylo ud\u011Bleno opr\u00E1vn\u011Bn\u00ED."},
    {"MAPVIEWER-00114", "Neplatn\u00FD typ pro dynamick\u00FD parametr v\u00E1z\u00E1n\u00ED."},
    {"MAPVIEWER-00115", "list_predefined_themes: Pro vrstvu uspo\u0159\u00E1d\u00E1n\u00ED mapy nebyla nalezena \u017E\u00E1dn\u00E1 z\u00E1kladn\u00ED mapa."},
    {"MAPVIEWER-00116", "list_predefined_themes: Nebyla nalezena vrstva uspo\u0159\u00E1d\u00E1n\u00ED mapy."},
    {"MAPVIEWER-06001", "Hodnota \u0161\u00ED\u0159ky FOI nen\u00ED platn\u00E1."},
    {"MAPVIEWER-06002", "Hodnota v\u00FD\u0161ky FOI nen\u00ED platn\u00E1."},
    {"MAPVIEWER-06003", "Hodnota ratX FOI nen\u00ED platn\u00E1."},
    {"MAPVIEWER-06004", "Hodnota ratY FOI nen\u00ED platn\u00E1."},
    {"MAPVIEWER-06005", "Hodnota ohrani\u010Duj\u00EDc\u00EDho okna FOI je chybn\u00E1."},
    {"MAPVIEWER-06006", "Chyba p\u0159i zobrazov\u00E1n\u00ED FOI."},
    {"MAPVIEWER-06007", "Chyba p\u0159i zobrazov\u00E1n\u00ED FIG."},
    {"MAPVIEWER-06008", "Chyba p\u0159i zobrazov\u00E1n\u00ED POI."},
    {"MAPVIEWER-06009", "Chyba p\u0159i zpracov\u00E1n\u00ED po\u017Eadavku FOI."},
    {"MAPVIEWER-06010", "Z datab\u00E1ze nelze z\u00EDskat informace o stylech."},
    {"MAPVIEWER-06011", "Nepodporovan\u00FD typ po\u017Eadavku FOI."},
    {"MAPVIEWER-06012", "Nespr\u00E1vn\u00E9 \u010D\u00EDslo verze FOI."},
    {"MAPVIEWER-06013", "Nespr\u00E1vn\u00E9 \u010D\u00EDslo atributu 'gtype' FIG."},
    {"MAPVIEWER-06014", "Styl FOI nebyl nalezen."},
    {"MAPVIEWER-06015", "U ohrani\u010Duj\u00EDc\u00EDho t\u00E9matu FOI chyb\u00ED n\u00E1zev pam\u011Bti cache pro mapy."},
    {"MAPVIEWER-06016", "Pro dan\u00FD datov\u00FD zdroj byla deaktivov\u00E1na podpora FOI JDBC zalo\u017Een\u00E9 na t\u00E9matech."},
    {"MAPVIEWER-06017", "Administrativn\u00ED \u00FAloha vytvo\u0159en\u00ED uspo\u0159\u00E1d\u00E1n\u00ED: Nebyla nalezena vrstva uspo\u0159\u00E1d\u00E1n\u00ED mapy."},
    {"MAPVIEWER-06018", "Z pohledu USER_SDO_TILE_ADMIN_TASKS nelze \u010D\u00EDst."}
  };
}
