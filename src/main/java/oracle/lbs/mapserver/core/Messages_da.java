/*
 * Maps the same MapViewer error codes to Danish sentences, for use when a Danish locale is
 * requested from the oracle.lbs.mapserver.core.Messages bundle family. getBundle picks this class,
 * and the first getString call triggers a single read of the contents array. Every lookup after
 * that is a map hit keyed by the code string.
 */
package oracle.lbs.mapserver.core;

import java.util.ListResourceBundle;

/**
 * Locale selection relies only on the _da suffix of the class name. Renaming the class or moving
 * it out of this package would stop getBundle from finding it, and lookups would fall back to a
 * less specific bundle.
 */
public class Messages_da extends ListResourceBundle
{
  /**
   * Hands the superclass the static table unchanged. The superclass does not write to it, and
   * lookups read a map built from it rather than the array.
   */
  public Object[][] getContents()
  {
    return contents;
  }
  /**
   * Keys must match the codes used by the other language tables character for character, because
   * lookup is an exact string match. "MAPVIEWER-06001" finds its row here, while "MAPVIEWER-6001"
   * or a lower-case prefix finds nothing and goes on to the parent bundle. Rows cover the same 55
   * codes as the Czech table, in the same order. Order carries no meaning once the rows are loaded
   * into the map.
   */
  static final Object[][] contents = {
    {"MAPVIEWER-00001", "Ingen 'xml_request'-parameter fundet i foresp\u00F8rgslen."},
    {"MAPVIEWER-00002", "Kunne ikke hente en ledig MapMaker. Er serveren optaget?"},
    {"MAPVIEWER-00003", "Der opstod en SQL-fejl under generering af oversigt."},
    {"MAPVIEWER-00004", "Kan ikke tilf\u00F8je et foruddefineret tema."},
    {"MAPVIEWER-00005", "Fejl under komprimering af raw-billeddata."},
    {"MAPVIEWER-00006", "Placering til lagring af kortbilledfiler er ikke angivet."},
    {"MAPVIEWER-00007", "Intet kortbillede genereret."},
    {"MAPVIEWER-00008", "Kan ikke tilf\u00F8je lokale temaer."},
    {"MAPVIEWER-00009", "Kan ikke tilf\u00F8je JDBC-temaer."},
    {"MAPVIEWER-00010", "Fejl under indl\u00E6sning af MapViewer-konfigurationsfilen."},
    {"MAPVIEWER-00011", "Fejl under oprettelse af en kortdatakilde."},
    {"MAPVIEWER-00012", "Fejl under forvanskning af datakildeadgangskode i konfigurationsfilen."},
    {"MAPVIEWER-00013", "Adgangskoder, der best\u00E5r af ren tekst i konfigurationsfilen, skal starte med et '!' (udr\u00E5bstegn)."},
    {"MAPVIEWER-00014", "Fejl under tilf\u00F8jelse af en MARKER-typografi fra en billed-URL."},
    {"MAPVIEWER-00015", "Kan ikke hente billede fra angivet URL"},
    {"MAPVIEWER-00016", "Fejl under fors\u00F8g p\u00E5 at rense en cache med mappingmetadata."},
    {"MAPVIEWER-00017", "MapViewer er ikke klar. Pr\u00F8v igen senere."},
    {"MAPVIEWER-00018", "Fejl under analyse af XML-map-anmodning."},
    {"MAPVIEWER-00019", "Den angivne datakilde findes ikke"},
    {"MAPVIEWER-00020", "Ugyldig generel eller administrativ XML-anmodning."},
    {"MAPVIEWER-00021", "Ingen datakilde angivet i XML-foresp\u00F8rgslen."},
    {"MAPVIEWER-00101", "XML-map-anmodning: Ugyldigt 'geoFeature'-element fundet."},
    {"MAPVIEWER-00102", "XML-map-anmodning: Ugyldigt 'box'-element fundet."},
    {"MAPVIEWER-00103", "XML-map-anmodning: Der skal defineres en geometri til 'geoFeature'-elementet."},
    {"MAPVIEWER-00104", "XML-map-anmodning: Ugyldig geometridefinition fundet."},
    {"MAPVIEWER-00105", "XML-map-anmodning: 'geoFeature' underst\u00F8tter ikke postadresser."},
    {"MAPVIEWER-00106", "XML-map-anmodning: Ugyldig JDBC-temadefinition."},
    {"MAPVIEWER-00107", "XML-map-anmodning: 'center'-elementet indeholder ikke et 'geoFeature'-underelement."},
    {"MAPVIEWER-00108", "XML-map-anmodning: 'center'-elementet skal definere en 'size'- eller 'scale'-attribut."},
    {"MAPVIEWER-00109", "XML-map-anmodning: Ugyldig kortst\u00F8rrelse eller skaleringsv\u00E6rdi."},
    {"MAPVIEWER-00110", "XML-map-anmodning: Ugyldig korth\u00F8jde/bredde."},
    {"MAPVIEWER-00111", "XML-map-anmodning: Ugyldigt omr\u00E5de for temaskala (min/maks)."},
    {"MAPVIEWER-00112", "XML-map-anmodning: Ugyldigt WMS-tema angivet."},
    {"MAPVIEWER-00113", "Tilladelse n\u00E6gtet for denne operation."},
    {"MAPVIEWER-00114", "Ugyldig type til dynamisk tilknytningsparameter."},
    {"MAPVIEWER-00115", "list_predefined_themes: Ingen basismap fundet for maptile-lag."},
    {"MAPVIEWER-00116", "list_predefined_themes: Maptile-lag blev ikke fundet."},
    {"MAPVIEWER-06001", "Ugyldig FOI-breddev\u00E6rdi."},
    {"MAPVIEWER-06002", "Ugyldig FOI-h\u00F8jdev\u00E6rdi."},
    {"MAPVIEWER-06003", "Ugyldig FOI ratX-v\u00E6rdi."},
    {"MAPVIEWER-06004", "Ugyldig FOI ratY-v\u00E6rdi."},
    {"MAPVIEWER-06005", "Ugyldig v\u00E6rdi i FOI-tilknytningsfelt."},
    {"MAPVIEWER-06006", "Fejl under gengivelse af en FOI. "},
    {"MAPVIEWER-06007", "Fejl under gengivelse af en FIG."},
    {"MAPVIEWER-06008", "Fejl under gengivelse af en POI."},
    {"MAPVIEWER-06009", "Fejl under behandling af en FOI-anmodning."},
    {"MAPVIEWER-06010", "Kan ikke f\u00E5 oplysninger om stilfunktion fra database."},
    {"MAPVIEWER-06011", "Ikke-underst\u00F8ttet FOI-anmodningstype."},
    {"MAPVIEWER-06012", "Ugyldigt FOI-versionnummer."},
    {"MAPVIEWER-06013", "Ugyldigt FIG 'gtype'-nummer."},
    {"MAPVIEWER-06014", "FOI-stil ikke fundet."},
    {"MAPVIEWER-06015", "Map cachenavn mangler til tilknytning af FOI-tema."},
    {"MAPVIEWER-06016", "JDBC temabaseret FOI-support er deaktiveret for den givne datakilde."},
    {"MAPVIEWER-06017", "Opret tile-administrationsopgave: Maptile-lag blev ikke fundet."},
    {"MAPVIEWER-06018", "Kan ikke l\u00E6se fra view USER_SDO_TILE_ADMIN_TASKS."}
  };
}
