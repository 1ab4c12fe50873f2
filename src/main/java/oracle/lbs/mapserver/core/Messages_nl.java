/*
 * Dutch message table for the same MapViewer error codes, served as a ListResourceBundle chosen by
 * its "_nl" suffix. Its key set matches the Korean table entry for entry: the same 55 codes, in
 * the same three groups. Lookup is by code string. For example, getString("MAPVIEWER-00019") on
 * this bundle returns "De opgegeven gegevensbron bestaat niet.", the message for a data source
 * that does not exist. Keeping the keys identical across locales lets one code resolve in any
 * supported language. A code added to only one table would fall back to a parent bundle, or raise
 * MissingResourceException, in the other locales.
 */
package oracle.lbs.mapserver.core;

import java.util.ListResourceBundle;

/**
 * As with the Korean bundle, all lookup logic is inherited. This class only supplies the pairs,
 * and the resource bundle framework creates and caches the instance once per locale request.
 */
public class Messages_nl extends ListResourceBundle {

    /**
     * Called by ListResourceBundle when it first needs to resolve a key. Every row must be a
     * two-element pair with a non-null key and value, because a null in either position fails
     * while the lookup table is being built.
     */
    @Override
    public Object[][] getContents() {
        // Hands back the static array directly. Each call yields the same 55-row table that lines
        // up with the Korean file.
        return contents;
    }

    /**
     * Codes follow the pattern MAPVIEWER- plus five digits, and the leading digits group related
     * errors. For example, 06013 reports an incorrect FIG 'gtype' number among the FOI codes. A
     * message text containing an apostrophe would be printed as written by getString, but would
     * need escaping if it were passed through MessageFormat.
     */
    static final Object[][] contents = {
        {"MAPVIEWER-00001", "Er is geen parameter 'xml_request' gevonden in de aanvraag."}, 
        {"MAPVIEWER-00002", "Kan geen vrije MapMaker ophalen. Is de server bezet?"},
        {"MAPVIEWER-00003", "Er is een SQL-fout opgetreden bij het genereren van een kaart."},
        {"MAPVIEWER-00004", "Kan geen vooraf gedefinieerd thema toevoegen."},
        {"MAPVIEWER-00005", "Fout bij comprimeren van binaire afbeeldingsgegevens"},
        {"MAPVIEWER-00006", "Er is geen locatie opgegeven voor het opslaan van kaartafbeeldingsbestanden."},
        {"MAPVIEWER-00007", "Er is geen kaartafbeelding gegenereerd."},
        {"MAPVIEWER-00008", "Kan geen lokale thema's toevoegen."},
        {"MAPVIEWER-00009", "Kan geen JDBC-thema's toevoegen."},        
        {"MAPVIEWER-00010", "Fout bij laden van MapViewer-configuratiebestand"},
        {"MAPVIEWER-00011", "Fout bij aanmaken van een kaartgegevensbron"},
        {"MAPVIEWER-00012", "Fout bij versleutelen van wachtwoorden van gegevensbron in het configuratiebestand"},
        {"MAPVIEWER-00013", "De tekstwachtwoorden in het configuratiebestand moeten worden voorafgegaan door een '!' (uitroepteken)."},
        {"MAPVIEWER-00014", "Fout bij toevoegen van een MARKER-stijl uit een afbeeldings-URL"},
        {"MAPVIEWER-00015", "Kan geen afbeelding ophalen uit opgegeven URL."},
        {"MAPVIEWER-00016", "Fout bij het wissen van een metagegevenscache van een toewijzing"},
        {"MAPVIEWER-00017", "MapViewer is niet gereed. Probeer het later opnieuw."},
        {"MAPVIEWER-00018", "Fout bij ontleden van XML-kaartaanvraag"},
        {"MAPVIEWER-00019", "De opgegeven gegevensbron bestaat niet."},                
        {"MAPVIEWER-00020", "Ongeldige XML-aanvraag voor algemeen gebruik of beheer"},        
        {"MAPVIEWER-00021", "Er is geen gegevensbron opgegeven in de XML-aanvraag."},
        {"MAPVIEWER-00101", "XML-kaartaanvraag: er is een ongeldig element 'geoFeature' gevonden."},        
        {"MAPVIEWER-00102", "XML-kaartaanvraag: er is een ongeldig element 'box' gevonden."},
        {"MAPVIEWER-00103", "XML-kaartaanvraag: voor element 'geoFeature' moet een geometrisch element worden gedefinieerd."},
        {"MAPVIEWER-00104", "XML-kaartaanvraag: er is een ongeldige geometrische definitie gevonden."},
        {"MAPVIEWER-00105", "XML-kaartaanvraag: 'geoFeature' ondersteunt geen postadres."},                        
        {"MAPVIEWER-00106", "XML-kaartaanvraag: ongeldige definitie JDBC-thema"},        
        {"MAPVIEWER-00107", "XML-kaartaanvraag: element 'center' bevat geen subelement 'geoFeature'."},                        
        {"MAPVIEWER-00108", "XML-kaartaanvraag: element 'center' moet een attribuut 'size' of 'scale' definiëren."},
        {"MAPVIEWER-00109", "XML-kaartaanvraag: ongeldige waarde van kaartgrootte of schaal"},
        {"MAPVIEWER-00110", "XML-kaartaanvraag: ongeldig hoogte/breedte van kaart"},
        {"MAPVIEWER-00111", "XML-kaartaanvraag: ongeldig schaalbereik van thema (min/max)"},        
        {"MAPVIEWER-00112", "XML-kaartaanvraag: er is een ongeldig WMS-thema opgegeven."},         
        {"MAPVIEWER-00113", "Rechten voor deze bewerking geweigerd."},        
        {"MAPVIEWER-00114", "Ongeldig type voor dynamische bindingparameter"},        
        {"MAPVIEWER-00115", "list_predefined_themes: geen basismap gevonden voor laag met map-tiles"},         
        {"MAPVIEWER-00116", "list_predefined_themes: laag met map-tiles niet gevonden"},                 
        {"MAPVIEWER-06001", "Breedtewaarde FOI is onjuist."},        
        {"MAPVIEWER-06002", "Hoogtewaarde FOI is onjuist."},        
        {"MAPVIEWER-06003", "ratX-waarde FOI is onjuist."},        
        {"MAPVIEWER-06004", "ratY-waarde FOI is onjuist."},        
        {"MAPVIEWER-06005", "Waarde begrenzingskader FOI is onjuist."},                
        {"MAPVIEWER-06006", "Fout bij het weergeven van een FOI"},
        {"MAPVIEWER-06007", "Fout bij het weergeven van een FIG"},
        {"MAPVIEWER-06008", "Fout bij het weergeven van een POI"},
        {"MAPVIEWER-06009", "Fout bij het verwerken van een FOI-aanvraag"},
        {"MAPVIEWER-06010", "Kan geen stijlfunctiegegevens ophalen uit database."},
        {"MAPVIEWER-06011", "Niet-ondersteund FOI-aanvraagtype"},
        {"MAPVIEWER-06012", "Onjuist FOI-versienummer"},
        {"MAPVIEWER-06013", "Onjuist nummer FIG 'gtype'"},
        {"MAPVIEWER-06014", "FOI-stijl is niet gevonden."},                    
        {"MAPVIEWER-06015", "Cachenaam van kaart ontbreekt voor FOI-thema van begrenzing."},
        {"MAPVIEWER-06016", "FOI-ondersteuning op basis van JDBC-thema is inactief voor de gegeven gegevensbron."},
        {"MAPVIEWER-06017", "Beheertaak tile aanmaken: laag met map-tiles niet gevonden"},
        {"MAPVIEWER-06018", "Kan view USER_SDO_TILE_ADMIN_TASKS niet lezen."},                
    };
}
