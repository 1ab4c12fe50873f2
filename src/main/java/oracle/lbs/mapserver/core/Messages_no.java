/*
 * Supplies Norwegian text for the server's error messages as a java.util.ResourceBundle, keyed by
 * codes of the form MAPVIEWER-nnnnn. ResourceBundle.getBundle finds the class by its _no suffix.
 * ListResourceBundle then calls getContents once to build its key-to-value lookup, and every later
 * getString or getObject is answered from that lookup. Codes 00001–00021 cover general request,
 * configuration and data source failures, 00101–00116 mostly cover malformed XML map requests, and
 * 06001–06018 cover FOI, FIG, POI and tile layer handling.
 */
package oracle.lbs.mapserver.core;

import java.util.ListResourceBundle;

/**
 * getBundle creates this class through Java's implicit public no-argument constructor. A key
 * absent here is looked up in the parent bundle chain, and getString throws
 * MissingResourceException when no bundle in the chain has it.
 */
public class Messages_no extends ListResourceBundle
{
  /**
   * Hands back the shared static table itself, not a copy. ListResourceBundle reads it when it
   * first builds its lookup, so each row must be a two-element {key, value} pair with neither part
   * null, or that load fails with an exception.
   */
  public Object[][] getContents()
  {
    // Every value is fixed text with no {n} placeholders, so callers get the complete message
    // without any argument substitution.
    return contents;
  }
  
  /**
   * Static and final, so one table is shared by all instances; final fixes only the reference, not
   * the rows. The trailing comma after the last row is legal in a Java array initializer. If a key
   * appeared in two rows, the later row's value would win in the lookup.
   */
  final static Object[][] contents = 
  {
    {"MAPVIEWER-00001", "Finner ingen parametre av typen xml_request i forespørselen."},
    {"MAPVIEWER-00002", "Kan ikke hente en gratis MapMaker. Er tjeneren opptatt?"},
    {"MAPVIEWER-00003", "Det oppstod en SQL-feil ved generering av kartet."},
    {"MAPVIEWER-00004", "Kan ikke legge til et forhåndsdefinert tema."},
    {"MAPVIEWER-00005", "Feil ved komprimering av rå bildedata."},
    {"MAPVIEWER-00006", "Plasseringen for lagring av kartbildefiler er ikke angitt."},
    {"MAPVIEWER-00007", "Det er ikke generert noe kartbilde."},
    {"MAPVIEWER-00008", "Kan ikke legge til lokale temaer."},
    {"MAPVIEWER-00009", "Kan ikke legge til JDBC-tema(er)."},
    {"MAPVIEWER-00010", "Feil ved lasting av MapViewer-konfigurasjonsfilen."},
    {"MAPVIEWER-00011", "Feil ved opprettelse av en kartdatakilde."},
    {"MAPVIEWER-00012", "Feil ved maskering av passord for datakilde i konfigurasjonsfilen."},
    {"MAPVIEWER-00013", "Klartekstpassord i konfigurasjonsfilen må ha et utropstegn (!) først."},
    {"MAPVIEWER-00014", "Feil ved tilføying av en MARKER-stil fra en bilde-URL."},
    {"MAPVIEWER-00015", "Kan ikke hente bilde fra den angitte URL-adressen"},
    {"MAPVIEWER-00016", "Feil ved forsøk på å tømme en hurtigbuffer for tilordningsmetadata."},
    {"MAPVIEWER-00017", "MapViewer er ikke klar. Prøv på nytt senere."},
    {"MAPVIEWER-00018", "Feil ved analyse av XML-forespørselen om kart."},
    {"MAPVIEWER-00019", "Den angitte datakilden finnes ikke."},
    {"MAPVIEWER-00020", "Ugyldig generelt formål eller XML-adminforespørsel."},
    {"MAPVIEWER-00021", "Det er ikke angitt noen datakilde i XML-forespørselen."},
    {"MAPVIEWER-00101", "XML-forespørsel om kart: fant et ugyldig geoFeature-element."},
    {"MAPVIEWER-00102", "XML-forespørsel om kart: fant ugyldig box-element."},
    {"MAPVIEWER-00103", "XML-forespørsel om kart: Det må være definert geometri for geoFeature-elementet."},
    {"MAPVIEWER-00104", "XML-forespørsel om kart: fant ugyldig geometridefinisjon."},
    {"MAPVIEWER-00105", "XML-forespørsel om kart: geoFeature støtter ikke postadresse."},
    {"MAPVIEWER-00106", "XML-forespørsel om kart: ugyldig definisjon for JDBC-temaet."},
    {"MAPVIEWER-00107", "XML-forespørsel om kart: center-elementet inneholder ikke et geoFeature-delelement."},
    {"MAPVIEWER-00108", "XML-forespørsel om kart: center-elementet må definere enten et size- eller scale-attributt."},
    {"MAPVIEWER-00109", "XML-forespørsel om kart: ugyldig kartstørrelse eller skalaverdi."},
    {"MAPVIEWER-00110", "XML-forespørsel om kart: ugyldig høyde/bredde for kart."},
    {"MAPVIEWER-00111", "XML-forespørsel om kart: ugyldig skalaverdiområde (min./maks.) for tema."},
    {"MAPVIEWER-00112", "XML-forespørsel om kart: Det er angitt et ugyldig WMS-tema."},
    {"MAPVIEWER-00113", "Ingen tillatelse for denne operasjonen."},
    {"MAPVIEWER-00114", "Ugyldig type for dynamisk binding-parameter."},
    {"MAPVIEWER-00115", "list_predefined_themes: finner ikke noe basiskart for kartfeltlag."},
    {"MAPVIEWER-00116", "list_predefined_themes: finner ikke kartfeltlag."},
    {"MAPVIEWER-06001", "Breddeverdien for FOI er feil."},
    {"MAPVIEWER-06002", "Høydeverdien for FOI er feil."},
    {"MAPVIEWER-06003", "ratX-verdien for FOI er feil."},
    {"MAPVIEWER-06004", "ratY-verdien for FOI er feil."},
    {"MAPVIEWER-06005", "Verdien for FOI-omslutningsramme er feil."},
    {"MAPVIEWER-06006", "Feil ved gjengivelse av en FOI. "},
    {"MAPVIEWER-06007", "Feil ved gjengivelse av en FIG."},
    {"MAPVIEWER-06008", "Feil ved gjengivelse av en POI."},
    {"MAPVIEWER-06009", "Feil ved behandling av en FOI-forespørsel."},
    {"MAPVIEWER-06010", "Kan ikke hente informasjon om stilfunksjon fra database."},
    {"MAPVIEWER-06011", "Forespørselstypen for FOI støttes ikke."},
    {"MAPVIEWER-06012", "Feil FOI-versjonsnummer."},
    {"MAPVIEWER-06013", "Feil FIG GTYPE-nummer."},
    {"MAPVIEWER-06014", "Finner ikke FOI-stil."},
    {"MAPVIEWER-06015", "Tilordning av hurtigbuffernavn mangler for FOI-omslutningstema."},
    {"MAPVIEWER-06016", "JDBC-temabasert FOI-støtte er deaktivert for den angitte datakilden."},
    {"MAPVIEWER-06017", "Opprett feltadministrasjonsoppgave: finner ikke kartfeltlag."},
    {"MAPVIEWER-06018", "Kan ikke lese fra visningen USER_SDO_TILE_ADMIN_TASKS."},
  };
}
