/*
 * Holds the Finnish messages for the map server's error codes, one pair per MAPVIEWER-nnnnn key.
 * When the requested locale's language is Finnish, ResourceBundle.getBundle finds this class by
 * its _fi suffix and reads getContents once to fill its lookup map. Callers then fetch a message
 * by code through getString. The table uses the same three code ranges as the other language
 * bundles: general errors, XML map request errors, and FOI and tile task errors. A code missing
 * here is resolved through the parent bundle chain, or raises MissingResourceException if no
 * bundle has it.
 */
package oracle.lbs.mapserver.core;

import java.util.ListResourceBundle;

/**
 * The class is created by reflection through its implicit no-argument constructor, under the name
 * made of the base name plus _fi. Keeping that name and this package is what lets getBundle match
 * Finnish locales. If it no longer matches, lookups quietly use a more general bundle. The
 * messages carry no placeholders, so they need no formatting arguments.
 */
public class Messages_fi extends ListResourceBundle {
    /**
     * Returns the code/message pairs as a two-column array of Strings. ListResourceBundle turns
     * the pairs into a hash map on the first lookup. A null entry fails with NullPointerException
     * at that point, and a repeated code keeps only its last row.
     */
    @Override
    public Object[][] getContents() {
        // Returns the single static array, not a copy. Any later change to it after the first
        // lookup goes unseen by a bundle instance that has already built its map. For example,
        // getString("MAPVIEWER-00021") returns the message in that code's row.
        return contents;
    }

    /**
     * Messages
     */
    static final Object[][] contents = {{"MAPVIEWER-00001",
                                         "Parametria xml_request ei löydy pyynnöstä."},
            {"MAPVIEWER-00002",
             "Vapaata MapMaker-kohdetta ei saatu. Palvelin on ehkä varattu."},
            {"MAPVIEWER-00003",
             "SQL-virhe kartan luonnissa."},
            {"MAPVIEWER-00004",
             "Ennalta määritettyä teemaa ei voi lisätä."},
            {"MAPVIEWER-00005",
             "Virhe pakattaessa raw-muotoista kuvatietoa."},
            {"MAPVIEWER-00006",
             "Karttakuvatiedostojen tallennussijaintia ei ole määritetty."},
            {"MAPVIEWER-00007",
             "Karttakuvaa ei luotu."},
            {"MAPVIEWER-00008",
             "Paikallisia teemoja ei voi lisätä."},
            {"MAPVIEWER-00009",
             "JDBC-teemoja ei voi lisätä."},
            {"MAPVIEWER-00010",
             "Virhe MapViewer-kokoonpanotiedoston latauksessa."},
            {"MAPVIEWER-00011",
             "Virhe karttatietolähteen luonnissa."},
            {"MAPVIEWER-00012",
             "Virhe kokoonpanotiedoston tietolähteen salasanojen sekoituksessa."},
            {"MAPVIEWER-00013",
             "Kokoonpanotiedoston pelkässä tekstimuodossa olevien salasanojen alkuun on liitettävä ! (huutomerkki)."},
            {"MAPVIEWER-00014",
             "Virhe MARKER-tyylin lisäyksessä kuvan URL-osoitteesta."},
            {"MAPVIEWER-00015",
             "Kuvaa ei voi hakea määritetystä URL-osoitteesta"},
            {"MAPVIEWER-00016",
             "Virhe yritettäessä tyhjentää määrityksen metatietovälimuisti."},
            {"MAPVIEWER-00017",
             "MapViewer ei ole valmis. Yritä myöhemmin uudelleen."},
            {"MAPVIEWER-00018",
             "Virhe XML-karttapyynnön jäsennyksessä."},
            {"MAPVIEWER-00019", "Määritettyä tietolähdettä ei ole."},
            {"MAPVIEWER-00020",
             "Virheellinen yleinen tai hallinta-XML-pyyntö."},
            {"MAPVIEWER-00021", "Tietolähdettä ei määritetty XML-pyynnössä."},
            {"MAPVIEWER-00101",
             "XML-karttapyyntö: löydettiin virheellinen geoFeature-elementti."},
            {"MAPVIEWER-00102",
             "XML-karttapyyntö: löydettiin virheellinen box-elementti."},
            {"MAPVIEWER-00103",
             "XML-karttapyyntö: geoFeature-elementillä on oltava määritetty geometria."},
            {"MAPVIEWER-00104",
             "XML-karttapyyntö: löydettiin virheellinen geometriamääritys."},
            {"MAPVIEWER-00105",
             "XML-karttapyyntö: geoFeature ei tue postiosoitetta."},
            {"MAPVIEWER-00106",
             "XML-karttapyyntö: virheellinen JDBC-teemamääritys."},
            {"MAPVIEWER-00107",
             "XML-karttapyyntö: center-elementti ei sisällä geoFeature-alielementtiä."},
            {"MAPVIEWER-00108",
             "XML-karttapyyntö: center-elementin on määritettävä joko size- tai scale-määrite."},
            {"MAPVIEWER-00109",
             "XML-karttapyyntö: virheellinen kartan size- tai scale-määrite."},
            {"MAPVIEWER-00110",
             "XML-karttapyyntö: virheellinen kartan korkeus tai leveys."},
            {"MAPVIEWER-00111",
             "XML-karttapyyntö: virheellinen teeman (vähintään/enintään) skaala-alue."},
            {"MAPVIEWER-00112",
             "XML-karttapyyntö: määritetty WMS-teema on virheellinen."},
            {"MAPVIEWER-00113",
             "Käyttöoikeus evättiin tältä toiminnolta."},
            {"MAPVIEWER-00114",
             "Virheellinen dynaamisen sitovan parametrin tyyppi."},
            {"MAPVIEWER-00115",
             "list_predefined_themes: Karttatasolle ei löydy peruskarttaa."},
            {"MAPVIEWER-00116", "list_predefined_themes: Karttatasoa ei löydy."},
            {"MAPVIEWER-06001", "FOI-leveysarvo on virheellinen."},
            {"MAPVIEWER-06002", "FOI-korkeusarvo on virheellinen."},
            {"MAPVIEWER-06003", "FOI:n ratX-arvo on virheellinen."},
            {"MAPVIEWER-06004", "FOI:n ratY-arvo on virheellinen."},
            {"MAPVIEWER-06005", "FOI-kehysarvo on virheellinen."},
            {"MAPVIEWER-06006", "Virhe FOI-muodostuksessa. "},
            {"MAPVIEWER-06007", "Virhe FIG-muodostuksessa."},
            {"MAPVIEWER-06008", "Virhe POI-muodostuksessa."},
            {"MAPVIEWER-06009", "Virhe FOI-pyynnön käsittelyssä."},
            {"MAPVIEWER-06010",
             "Tyylitoimintotietoja ei saada tietokannasta."},
            {"MAPVIEWER-06011", "FOI-pyynnön tyyppiä ei tueta."},
            {"MAPVIEWER-06012", "Virheellinen FOI-versionumero."},
            {"MAPVIEWER-06013", "Virheellinen FIG:n gtype-numero."},
            {"MAPVIEWER-06014", "FOI-tyyliä ei löydy."},
            {"MAPVIEWER-06015",
             "Määritysvälimuistin nimi puuttuu FOI-kehysteemasta."},
            {"MAPVIEWER-06016",
             "JDBC-teemaan perustuva FOI-tuki on poistettu käytöstä määritetyssä tietolähteessä."},
            {"MAPVIEWER-06017",
             "Hallintatehtävien järjestelyn luonti: Karttatasoa ei löydy."},
            {"MAPVIEWER-06018",
             "Näkymästä USER_SDO_TILE_ADMIN_TASKS ei voi lukea."}
    };
}
