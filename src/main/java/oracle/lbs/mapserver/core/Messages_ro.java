/*
 * Holds the Romanian translations of the map server's error messages, each under a MAPVIEWER-nnnnn
 * code. ResourceBundle.getBundle reaches this class through its _ro suffix when the requested
 * locale's language is Romanian. That includes a country variant such as ro_RO when no more
 * specific bundle is found first. Only the static table below carries data. The single overridden
 * method exposes it to ListResourceBundle, which turns it into a lookup map on first use. Keys
 * missing here fall back to the parent bundle's text, so the same codes are expected to resolve in
 * every language.
 */
package oracle.lbs.mapserver.core;

import java.util.ListResourceBundle;

/**
 *   Creates a bundle for messages
 */
public class Messages_ro extends ListResourceBundle
{
    /**
     * Invoked lazily by ListResourceBundle when the first key is requested, after which its result
     * is no longer consulted. Because the lookup map is built once from this array, a key added to
     * the table only becomes visible to a bundle instance that has not yet performed a lookup.
     */
    @Override
    public Object[][] getContents()
    {
        // Gives back the static table directly. Static initialization of the class completes
        // before this can run, so the array is never observed half-filled, whatever its position
        // in the source.
        return contents;
    }
    static final Object[][] contents =
    {
        {"MAPVIEWER-00001", "Nu a fost g\u0103sit nici un parametru 'xml_request' \u00een solicitare."},
        {"MAPVIEWER-00002", "Nu s-a putut prelua un element MapMaker liber. Serverul este ocupat?"},
        {"MAPVIEWER-00003", "A survenit o eroare SQL la generarea h\u0103r\u0163ii."},
        {"MAPVIEWER-00004", "Nu se poate ad\u0103uga o tem\u0103 predefinit\u0103."},
        {"MAPVIEWER-00005", "Eroare la comprimarea datelor imaginii brute."},
        {"MAPVIEWER-00006", "Loca\u0163ia pentru salvarea fi\u015Fierelor imagine pentru hart\u0103 nu a fost specificat\u0103."},
        {"MAPVIEWER-00007", "Nu a fost generat\u0103 nici o imagine pentru hart\u0103."},
        {"MAPVIEWER-00008", "Nu se pot ad\u0103uga temele locale."},
        {"MAPVIEWER-00009", "Nu se pot ad\u0103uga temele JDBC."},
        {"MAPVIEWER-00010", "Eroare la \u00EEnc\u0103rcarea fi\u015Fierului de configurare MapViewer."},
        {"MAPVIEWER-00011", "Eroare la crearea unei surse de date pentru hart\u0103."},
        {"MAPVIEWER-00012", "Eroare la criptarea parolei pentru sursa de date \u00EEn fi\u015Fierul de configurare."},
        {"MAPVIEWER-00013", "Parolele cu text necriptat trebuie s\u0103 aib\u0103 drept prefix caracterul '!' (semn de exclamare)."},
        {"MAPVIEWER-00014", "Eroare la ad\u0103ugarea unui stil MARKER dintr-un URL pentru imagine."},
        {"MAPVIEWER-00015", "Nu se poate prelua imaginea din URL-ul dat"},
        {"MAPVIEWER-00016", "Eroare la \u00EEncercarea de golire a unui cache de metadate pentru mapare."},
        {"MAPVIEWER-00017", "MapViewer nu este preg\u0103tit. \u00CEncerca\u0163i din nou mai t\u00E2rziu."},
        {"MAPVIEWER-00018", "Eroare la interpretarea solicit\u0103rii de mapare XML."},
        {"MAPVIEWER-00019", "Sursa de date specificat\u0103 nu exist\u0103."},
        {"MAPVIEWER-00020", "Solicitare XML de administrare sau cu scop general nevalid\u0103."},
        {"MAPVIEWER-00021", "Nu a fost specificat\u0103 nici o surs\u0103 de date \u00EEn solicitarea XML."},
        {"MAPVIEWER-00101", "Solicitare de hart\u0103 XML: A fost g\u0103sit un element 'geoFeature' nevalid."},
        {"MAPVIEWER-00102", "Solicitare de hart\u0103 XML: A fost g\u0103sit un element 'box' nevalid."},
        {"MAPVIEWER-00103", "Solicitare de hart\u0103 XML: Elementul 'geoFeature' trebuie s\u0103 aib\u0103 definit\u0103 o geometrie."},
        {"MAPVIEWER-00104", "Solicitare de hart\u0103 XML: A fost g\u0103sit\u0103 o defini\u0163ie de geometrie nevalid\u0103."},
        {"MAPVIEWER-00105", "Solicitare de hart\u0103 XML: 'geoFeature' nu accept\u0103 adrese po\u015Ftale."},
        {"MAPVIEWER-00106", "Solicitare de hart\u0103 XML: Defini\u0163ie tem\u0103 JDBC nevalid\u0103."},
        {"MAPVIEWER-00107", "Solicitare de hart\u0103 XML: Elementul 'center' nu con\u0163ine un subelement 'geoFeature'."},
        {"MAPVIEWER-00108", "Solicitare de hart\u0103 XML: Elementul 'center' trebuie s\u0103 defineasc\u0103 un atribut 'size' sau 'scale'."},
        {"MAPVIEWER-00109", "Solicitare de hart\u0103 XML: Dimensiune hart\u0103 sau valoare scal\u0103 nevalid\u0103."},
        {"MAPVIEWER-00110", "Solicitare de hart\u0103 XML: \u00CEn\u0103l\u0163ime/L\u0103\u0163ime hart\u0103 nevalid\u0103."},
        {"MAPVIEWER-00111", "Solicitare de hart\u0103 XML: Interval scal\u0103 (min./max.) tem\u0103 nevalid."},
        {"MAPVIEWER-00112", "Solicitare de hart\u0103 XML: A fost specificat\u0103 o tem\u0103 WMS nevalid\u0103."},
        {"MAPVIEWER-00113", "Permisiune respins\u0103 pentru aceast\u0103 opera\u0163ie."},
        {"MAPVIEWER-00114", "Tip nevalid pentru parametrul de legare dinamic."},
        {"MAPVIEWER-00115", "list_predefined_themes: Nu a fost g\u0103sit\u0103 nicio hart\u0103 de baz\u0103 pentru stratul al\u0103tur\u0103rii h\u0103r\u0163ii."},
        {"MAPVIEWER-00116", "list_predefined_themes: Stratul al\u0103tur\u0103rii h\u0103r\u0163ii nu a fost g\u0103sit."},
        {"MAPVIEWER-06001", "Valoarea l\u0103\u0163imii FOI este gre\u015Fit\u0103."},
        {"MAPVIEWER-06002", "Valoarea \u00EEn\u0103l\u0163imii FOI este gre\u015Fit\u0103."},
        {"MAPVIEWER-06003", "Valoarea ratX FOI este gre\u015Fit\u0103."},
        {"MAPVIEWER-06004", "Valoarea ratY FOI este gre\u015Fit\u0103."},
        {"MAPVIEWER-06005", "Valoarea casetei de delimitare FOI este gre\u015Fit\u0103."},
        {"MAPVIEWER-06006", "Eroare la randarea unui element FOI. "},
        {"MAPVIEWER-06007", "Eroare la randarea unui element  FIG."},
        {"MAPVIEWER-06008", "Eroare la randarea unui element  POI."},
        {"MAPVIEWER-06009", "Eroare la procesarea unei solicit\u0103ri FOI."},
        {"MAPVIEWER-06010", "Nu se pot prelua informa\u0163ii despre caracteristica pentru stil din baza de date."},
        {"MAPVIEWER-06011", "Tip de solicitare FOI neacceptat."},
        {"MAPVIEWER-06012", "Num\u0103r versiune FOI incorect."},
        {"MAPVIEWER-06013", "Num\u0103r 'gtype' FIG incorect."},
        {"MAPVIEWER-06014", "Stil FOI neg\u0103sit."},
        {"MAPVIEWER-06015", "Numele cache-ului pentru h\u0103r\u0163i lipse\u015Fte pentru tema FOI de limitare."},
        {"MAPVIEWER-06016", "Suportul pentru tema JDBC bazat\u0103 pe FOI este dezactivat pentru aceast\u0103 sursa de date."},
        {"MAPVIEWER-06017", "Crea activitate de administrare a al\u0103tur\u0103rilor: Stratul al\u0103tur\u0103rii h\u0103r\u0163ii nu a fost g\u0103sit."},
        {"MAPVIEWER-06018", "Nu se poate citi din vederea USER_SDO_TILE_ADMIN_TASKS."}
    };
}
