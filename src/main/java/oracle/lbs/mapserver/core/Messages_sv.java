/*
 * Supplies Swedish text for MapViewer error codes as a java.util.ListResourceBundle, so
 * ResourceBundle.getBundle picks this class when the requested locale's language is Swedish and
 * the bundle's base name matches the part before the _sv suffix. Each key is a code string such as
 * MAPVIEWER-00001, and its value is the message for that code. ListResourceBundle calls
 * getContents when the bundle is first needed and builds its key lookup from the returned pairs. A
 * lookup for a key absent here moves on to the parent bundle, and MissingResourceException follows
 * only if no bundle in the chain has the key.
 */
package oracle.lbs.mapserver.core;

import java.util.ListResourceBundle;

/**
 * The resource bundle that contains mapviewer error messages in swedish.
 */
public class Messages_sv extends ListResourceBundle
{
   /**
    * Called by ListResourceBundle itself while it loads, not by MapViewer code directly. It
    * returns the static table directly rather than a copy, so every instance reads the same array.
    */
   @Override
   public Object[][] getContents ()
   {
      return contents;
   }

   /**
    * Each row is a two-element pair, key first and message second, which is the shape
    * ListResourceBundle requires; a null key or value in any row makes bundle loading throw
    * NullPointerException. Codes are grouped by range: 000xx for general request, configuration
    * and data source failures, 001xx for faults in the XML map request, and 060xx for FOI
    * rendering and tile layer errors. This table stops at MAPVIEWER-06018, so a higher code such
    * as MAPVIEWER-06019 is not found here and resolves through the parent bundle for Swedish
    * users.
    */
   static final Object[][] contents = {

      {"MAPVIEWER-00001", "Ingen 'xml_request'-parameter har hittats i begäran."},
      {"MAPVIEWER-00002", "Kunde inte hämta en ledig MapMaker. Servern kanske är upptagen."},
      {"MAPVIEWER-00003", "SQL-fel när karta genererades."},
      {"MAPVIEWER-00004", "Kan inte lägga till ett fördefinierat tema."},
      {"MAPVIEWER-00005", "Fel vid komprimering av råa bilddata."},
      {"MAPVIEWER-00006", "Ingen plats för att spara kartbildfiler har angetts."},
      {"MAPVIEWER-00007", "Ingen kartbild har genererats."},
      {"MAPVIEWER-00008", "Kan inte lägga till lokala teman."},
      {"MAPVIEWER-00009", "Kan inte lägga till JDBC-teman."},
      {"MAPVIEWER-00010", "Fel vid laddning av konfigurationsfilen för MapViewer."},
      {"MAPVIEWER-00011", "Fel när kartdatakälla skapades."},
      {"MAPVIEWER-00012", "Fel p.g.a. förvirring med datakällösenord i konfigurationsfilen."},
      {"MAPVIEWER-00013", "Lösenord som anges i klartext i konfigurationsfilen måste ha prefixet '!' (utropstecken)."},
      {"MAPVIEWER-00014", "Fel vid tillägg av MARKER-format från en bild-URL."},
      {"MAPVIEWER-00015", "Kan inte hämta bild från angiven URL"},
      {"MAPVIEWER-00016", "Fel vid försök att rensa en metadatacache för mappning."},
      {"MAPVIEWER-00017", "MapViewer är inte klar. Försök igen senare."},
      {"MAPVIEWER-00018", "Fel vid tolkning av XML-kartbegäran."},
      {"MAPVIEWER-00019", "Angiven datakälla finns inte."},
      {"MAPVIEWER-00020", "Ogiltigt allmänt syfte eller XML-begäran för admin."},
      {"MAPVIEWER-00021", "Ingen datakälla har angetts i XML-begäran."},

      {"MAPVIEWER-00101", "XML-kartbegäran: ogiltigt 'geoFeature'-element har hittats."},
      {"MAPVIEWER-00102", "XML-kartbegäran: ogiltigt 'box'-element har hittats."},
      {"MAPVIEWER-00103", "XML-kartbegäran: 'geoFeature'-elementet måste ha en definierad geometri."},
      {"MAPVIEWER-00104", "XML-kartbegäran: ogiltig geometridefinition har hittats."},
      {"MAPVIEWER-00105", "XML-kartbegäran: 'geoFeature' stöder inte postadress."},
      {"MAPVIEWER-00106", "XML-kartbegäran: ogiltig definition av JDBC-tema."},
      {"MAPVIEWER-00107", "XML-kartbegäran: 'center'-elementet innehåller inte något 'geoFeature'-underelement."},
      {"MAPVIEWER-00108", "XML-kartbegäran: 'center'-elementet måste definiera ett 'size'- eller 'scale'-attribut."},
      {"MAPVIEWER-00109", "XML-kartbegäran: ogiltig kartstorlek eller skala."},
      {"MAPVIEWER-00110", "XML-kartbegäran:ogiltig karthöjd/-bredd."},
      {"MAPVIEWER-00111", "XML-kartbegäran: ogiltigt skalintervall (min/max) för tema."},
      {"MAPVIEWER-00112", "XML-kartbegäran: ogiltigt WMS-tema har angetts."},
      {"MAPVIEWER-00113", "Ingen behörighet för den här åtgärden."},
      {"MAPVIEWER-00114", "Ogiltig typ för dynamisk bindningsparameter."},
      {"MAPVIEWER-00115", "list_predefined_themes: Ingen basmappning hittad för mappningsrutlager."},
      {"MAPVIEWER-00116", "list_predefined_themes: Hittar inte mappningsrutlager."},
      {"MAPVIEWER-06001", "FOI-breddvärde är felaktigt."},
      {"MAPVIEWER-06002", "FOI-höjdvärde är felaktigt."},
      {"MAPVIEWER-06003", "FOI-ratX-värde är felaktigt."},
      {"MAPVIEWER-06004", "FOI-ratY-värde är felaktigt."},
      {"MAPVIEWER-06005", "FOI-bindningsboxvärde är felaktigt."},
      {"MAPVIEWER-06006", "Fel vid återgivning av en FOI. "},
      {"MAPVIEWER-06007", "Fel vid återgivning av en FIG."},
      {"MAPVIEWER-06008", "Fel vid återgivning av en POI."},
      {"MAPVIEWER-06009", "Fel vid bearbetning av en FOI-begäran."},
      {"MAPVIEWER-06010", "Kan inte hämta formatfunktionsinformation från databasen."},
      {"MAPVIEWER-06011", "Ej användbar typ av FOI-begäran."},
      {"MAPVIEWER-06012", "Felaktigt FOI-versionsnummer."},
      {"MAPVIEWER-06013", "Felaktigt FIG-'gtype'-nummer."},
      {"MAPVIEWER-06014", "FOI-format kan inte hittas."},
      {"MAPVIEWER-06015", "Kartcachenamn saknas för bindande FOI-tema."},
      {"MAPVIEWER-06016", "JDBC-temabaserad FOI-stöd har avaktiverats för angiven datakälla."},
      {"MAPVIEWER-06017", "Skapa rutadmin-uppgift: Mappningsrutlager hittades inte."},
      {"MAPVIEWER-06018", "Kan inte läsa från vyn USER_SDO_TILE_ADMIN_TASKS."},

   };

}
