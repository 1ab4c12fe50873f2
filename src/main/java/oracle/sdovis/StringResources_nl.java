/*
 * Supplies Dutch text for the MAPVIEWER message keys as a java.util resource bundle.
 * ResourceBundle.getBundle picks this class when the requested locale resolves to Dutch, because
 * the class name is the shared base name plus the _nl suffix. ListResourceBundle calls getContents
 * the first time a key is looked up, builds its key-to-text map from the returned pairs, and
 * serves every later getString from that map. A key absent here is looked up in the parent bundle
 * chain instead.
 */
package oracle.sdovis;

import java.util.ListResourceBundle;

/**
 * Must stay public with a no-argument constructor (here the implicit one), because
 * ResourceBundle.getBundle finds the class by name and instantiates it reflectively.
 */
public class StringResources_nl extends ListResourceBundle
{
  /**
   * ListResourceBundle reads each inner array of the result as a key followed by its value.
   */
  public Object[][] getContents()
  {
    // Returns the same static array on every call rather than building a new one.
    return contents;
  }
  /**
   * Each row is {key, text}. The key must be a String, and neither element may be null, or
   * building the lookup map throws. If a key were listed twice, the later row would replace the
   * earlier one. The 50 keys, MAPVIEWER-01000 through MAPVIEWER-01049, match the Polish and
   * Portuguese tables. If a key is missing from the whole chain, getString throws
   * MissingResourceException. Trailing spaces, closing colons and the escaped quote in 01008 are
   * part of the returned text.
   */
  static final Object[][] contents = {
      {"MAPVIEWER-01000","Geen thema's om weer te geven."},
      {"MAPVIEWER-01001","Kan basismap niet laden."},
      {"MAPVIEWER-01002","Kan thema niet laden. "},
      {"MAPVIEWER-01003","Kan stijl niet laden. "},
      {"MAPVIEWER-01004","Begrenzingsthema's hebben NULL-MBR geretourneerd. Er zijn geen thema's weergegeven."},
      {"MAPVIEWER-01005","Geen ruimtelijke gegevens om weer te geven"},
      {"MAPVIEWER-01006","Ongeldige stijl voor Point-functionaliteiten"},
      {"MAPVIEWER-01007","Functie heeft geen geometrische representatie."},
      {"MAPVIEWER-01008","Kan xml-stijlstring niet ontleden: het sluitaanhalingsteken (\") ontbreekt."},
      {"MAPVIEWER-01009","Ongeldige stijlklasse opgegeven in xml-stijlstring"},
      {"MAPVIEWER-01010","Een stijl kan niet worden aangemaakt op basis van een XML-string die de stijlklasse niet definieert."},
      {"MAPVIEWER-01011","Kan geen aangepaste afbeeldingsrenderer vinden voor indeling:"},
      {"MAPVIEWER-01012","Kan geen afbeelding om weer te geven aanmaken van bytematrix."},
      {"MAPVIEWER-01013","Ongeldige basismapdefinitie"},
      {"MAPVIEWER-01014","Ongeldige stijlregeldefinitie"},
      {"MAPVIEWER-01015","Kan themadefinitie niet ophalen."},
      {"MAPVIEWER-01016","Thema met ongedefinieerde stijlregels"},
      {"MAPVIEWER-01017","Ongedefinieerd attribuut voor afbeeldingskolom in definitie van afbeeldingsthema"},
      {"MAPVIEWER-01018","Ongedefinieerd attribuut voor afbeeldingsindeling in definitie van afbeeldingsthema"},
      {"MAPVIEWER-01019","Een of meer attributen ontbreken in de definitie van het afbeeldingsthema."},
      {"MAPVIEWER-01020","Ongedefinieerd netwerknaamattribuut in netwerkthemadefinitie"},
      {"MAPVIEWER-01021","Ongedefinieerd topologienaamattribuut in topologiethemadefinitie"},
      {"MAPVIEWER-01022","Ongedefinieerd URL-attribuut voor WFS-service in WFS-themadefinitie"},
      {"MAPVIEWER-01023","Kan ingang in tabel ALL_SDO_GEOM_METADATA niet vinden voor thema:"},
      {"MAPVIEWER-01024","Kan zoekvraagvenster SRID niet converteren naar thema-SRID."},
      {"MAPVIEWER-01025","Kan verhoudingsschaalmodus niet gebruiken bij een thema met een onbekende SRID."},
      {"MAPVIEWER-01026","Kan geen instance ophalen van de ruimtelijke provider."},
      {"MAPVIEWER-01027","Er moet een ruimtelijke gegevensprovider worden gedefinieerd voor een aangepast geometriethema."},
      {"MAPVIEWER-01028","Aangepaste ruimtelijke gegevensprovider is NULL."},
      {"MAPVIEWER-01029","Ongedefinieerde geometriekolom voor dynamisch geometriethema"},
      {"MAPVIEWER-01030","Er is een set van vier vraagtekens gescheiden door komma's nodig om een geometriethema met een dynamische SDO_FILTER te defini\u00ebren."},
      {"MAPVIEWER-01031","Er zijn niet genoeg bindingparameters gedefinieerd."},
      {"MAPVIEWER-01032","Ruimtelijk gebied van GeoRaster is NULL."},
      {"MAPVIEWER-01033","Ongeldige onderwaarde voor uitrekken afbeelding"},
      {"MAPVIEWER-01034","Ongeldige bovenwaarde voor uitrekken afbeelding"},
      {"MAPVIEWER-01035","Ongeldige helderheidswaarde"},
      {"MAPVIEWER-01036","Ongedefinieerde helderheidswaarde voor verwerking afbeelding"},
      {"MAPVIEWER-01037","Ongeldige contrastwaarde"},
      {"MAPVIEWER-01038","Ongedefinieerde contrastwaarde voor verwerking afbeelding"},
      {"MAPVIEWER-01039","Ongeldige drempelwaarde"},
      {"MAPVIEWER-01040","Ongeldige onderdrempelwaarde"},
      {"MAPVIEWER-01041","Ongeldige bovendrempelwaarde"},
      {"MAPVIEWER-01042","Ongeldig afbeeldingskolomtype voor afbeeldingsthema"},
      {"MAPVIEWER-01043","Netwerkcategorie is NULL."},
      {"MAPVIEWER-01044","Netwerkgeometrietype is NULL"},
      {"MAPVIEWER-01045","Ongedefinieerde topologiekolom voor topologiethema"},
      {"MAPVIEWER-01046","Server-URL van WFS-thema is NULL."},
      {"MAPVIEWER-01047","Server-URL van WMS-thema is NULL."},
      {"MAPVIEWER-01048","Kan WMS-mapafbeelding niet laden."},
      {"MAPVIEWER-01049","X- of Y-kolom is niet gevonden in SQL-zoekvraag."},

  };

}
