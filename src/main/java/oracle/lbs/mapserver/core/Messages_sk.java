/*
 * Provides the Slovak wording for the map server's error messages, looked up by MAPVIEWER-nnnnn
 * codes. ResourceBundle.getBundle loads this class for locales whose language is Slovak, matched
 * through the _sk suffix. It also covers a country-qualified request like sk_SK when no more
 * specific bundle is found before it. The bundle keeps no per-instance data: its only content is
 * the static table, which ListResourceBundle reads through getContents and converts into a hash
 * map on the first lookup. A code not listed here is resolved by the parent bundle instead.
 */
package oracle.lbs.mapserver.core;

import java.util.ListResourceBundle;

/**
 *   Creates a bundle for messages
 */
public class Messages_sk extends ListResourceBundle
{
    /**
     * ListResourceBundle triggers this call itself, once, on the first key request. Callers of the
     * bundle never need to invoke it, and getString or getObject read from the map built from its
     * result.
     */
    @Override
    public Object[][] getContents()
    {
        // The same static array is returned on each call, with no copy made. Since class
        // initialization fills the field before any instance method runs, declaring it after this
        // method changes nothing.
        return contents;
    }
    static final Object[][] contents =
    {
        {"MAPVIEWER-00001", "V po\u017Eiadavke sa nena\u0161iel \u017Eiadny parameter xml_request."},
        {"MAPVIEWER-00002", "Nepodarilo sa z\u00EDska\u0165 vo\u013En\u00FD MapMaker. Server m\u00F4\u017Ee by\u0165 obsaden\u00FD."},
        {"MAPVIEWER-00003", "Po\u010Das generovania mapy sa vyskytla chyba SQL."},
        {"MAPVIEWER-00004", "Nie je mo\u017En\u00E9 prida\u0165 preddefinovan\u00FA t\u00E9mu."},
        {"MAPVIEWER-00005", "Chyba po\u010Das kompresie prvotn\u00FDch obrazov\u00FDch d\u00E1t."},
        {"MAPVIEWER-00006", "Miesto na ukladanie obrazov\u00FDch s\u00FAborov m\u00E1p nie je zadan\u00E9."},
        {"MAPVIEWER-00007", "Nevygeneroval sa \u017Eiadny obraz mapy."},
        {"MAPVIEWER-00008", "Nemo\u017Eno prida\u0165 lok\u00E1lne t\u00E9my."},
        {"MAPVIEWER-00009", "Nemo\u017Eno prida\u0165 t\u00E9my JDBC."},
        {"MAPVIEWER-00010", "Chyba pri zav\u00E1dzan\u00ED konfigura\u010Dn\u00E9ho s\u00FAboru pre MapViewer."},
        {"MAPVIEWER-00011", "Chyba pri vytv\u00E1ran\u00ED d\u00E1tov\u00E9ho zdroja mapy."},
        {"MAPVIEWER-00012", "Chyba po\u010Das zatem\u0148ovania hesla d\u00E1tov\u00E9ho zdroja v konfigura\u010Dnom s\u00FAbore."},
        {"MAPVIEWER-00013", "Ne\u0161ifrovan\u00E9 hesl\u00E1 v konfigura\u010Dnom s\u00FAbore musia ma\u0165 predponu \"!\" (v\u00FDkri\u010Dn\u00EDk)."},
        {"MAPVIEWER-00014", "Chyba po\u010Das prid\u00E1vania \u0161t\u00FDlu MARKER z URL obr\u00E1zka."},
        {"MAPVIEWER-00015", "Nie je mo\u017En\u00E9 vyvola\u0165 obr\u00E1zok z danej URL"},
        {"MAPVIEWER-00016", "Chyba pri pokuse o vymazanie cache metad\u00E1t mapovania."},
        {"MAPVIEWER-00017", "MapViewer nie je pripraven\u00FD. Sk\u00FAste znova nesk\u00F4r."},
        {"MAPVIEWER-00018", "Chyba po\u010Das syntaktickej anal\u00FDzy po\u017Eiadavky na mapu XML."},
        {"MAPVIEWER-00019", "Zadan\u00FD d\u00E1tov\u00FD zdroj neexistuje."},
        {"MAPVIEWER-00020", "Neplatn\u00E1 v\u0161eobecn\u00E1 alebo administrat\u00EDvna po\u017Eiadavka XML."},
        {"MAPVIEWER-00021", "V po\u017Eiadavke XML nie je zadan\u00FD \u017Eiadny d\u00E1tov\u00FD zdroj."},
        {"MAPVIEWER-00101", "Po\u017Eiadavka na mapu XML: na\u0161iel sa neplatn\u00FD prvok geoFeature."},
        {"MAPVIEWER-00102", "Po\u017Eiadavka na mapu XML: na\u0161iel sa neplatn\u00FD prvok box."},
        {"MAPVIEWER-00103", "Po\u017Eiadavka na mapu XML: prvok geoFeature mus\u00ED ma\u0165 definovan\u00FA geometriu."},
        {"MAPVIEWER-00104", "Po\u017Eiadavka na mapu XML: na\u0161la sa neplatn\u00E1 defin\u00EDcia geometrie."},
        {"MAPVIEWER-00105", "Po\u017Eiadavka na mapu XML: prvok geoFeature nepodporuje po\u0161tov\u00FA adresu."},
        {"MAPVIEWER-00106", "Po\u017Eiadavka na mapu XML: neplatn\u00E1 defin\u00EDcia t\u00E9my JDBC."},
        {"MAPVIEWER-00107", "Po\u017Eiadavka na mapu XML: prvok center neobsahuje podraden\u00FD prvok geoFeature."},
        {"MAPVIEWER-00108", "Po\u017Eiadavka na mapu XML: prvok center mus\u00ED definova\u0165 bu\u010F atrib\u00FAt size, alebo atrib\u00FAt scale."},
        {"MAPVIEWER-00109", "Po\u017Eiadavka na mapu XML: neplatn\u00E1 hodnota ve\u013Ekosti alebo mierky mapy."},
        {"MAPVIEWER-00110", "Po\u017Eiadavka na mapu XML: neplatn\u00E1 v\u00FD\u0161ka alebo \u0161\u00EDrka mapy."},
        {"MAPVIEWER-00111", "Po\u017Eiadavka na mapu XML: neplatn\u00FD rozsah mierky t\u00E9my (min/max)."},
        {"MAPVIEWER-00112", "Po\u017Eiadavka na mapu XML: zadan\u00E1 neplatn\u00E1 t\u00E9ma WMS."},
        {"MAPVIEWER-00113", "Povolenie je pre t\u00FAto oper\u00E1ciu bolo zamietnut\u00E9."},
        {"MAPVIEWER-00114", "Neplatn\u00FD typ dynamick\u00E9ho parametra viazania."},
        {"MAPVIEWER-00115", "list_predefined_themes: Pre dla\u017Edicov\u00FA vrstvu mapy sa nena\u0161la \u017Eiadna z\u00E1kladn\u00E1 mapa."},
        {"MAPVIEWER-00116", "list_predefined_themes: Dla\u017Edicov\u00E1 vrstva mapy sa nena\u0161la."},
        {"MAPVIEWER-06001", "Hodnota \u0161\u00EDrky FOI je nespr\u00E1vna."},
        {"MAPVIEWER-06002", "Hodnota v\u00FD\u0161ky FOI je nespr\u00E1vna."},
        {"MAPVIEWER-06003", "Hodnota ratX pre FOI je nespr\u00E1vna."},
        {"MAPVIEWER-06004", "Hodnota ratY pre FOI je nespr\u00E1vna."},
        {"MAPVIEWER-06005", "Hodnota pre ohrani\u010Duj\u00FAci obd\u013A\u017Enik FOI je nespr\u00E1vna."},
        {"MAPVIEWER-06006", "Chyba pri vykres\u013Eovan\u00ED FOI. "},
        {"MAPVIEWER-06007", "Chyba pri vykres\u013Eovan\u00ED FIG."},
        {"MAPVIEWER-06008", "Chyba pri vykres\u013Eovan\u00ED POI."},
        {"MAPVIEWER-06009", "Chyba pri spracovan\u00ED po\u017Eiadavky FOI."},
        {"MAPVIEWER-06010", "Nie je mo\u017En\u00E9 na\u010D\u00EDta\u0165 inform\u00E1cie o vlastnostiach \u0161t\u00FDlu z datab\u00E1zy."},
        {"MAPVIEWER-06011", "Nepodporovan\u00FD typ po\u017Eiadavky FOI."},
        {"MAPVIEWER-06012", "Nespr\u00E1vne \u010D\u00EDslo verzie FOI."},
        {"MAPVIEWER-06013", "Nespr\u00E1vne \u010D\u00EDslo gtype pre FIG."},
        {"MAPVIEWER-06014", "\u0160t\u00FDl FOI sa nena\u0161iel."},
        {"MAPVIEWER-06015", "Pre ohrani\u010Duj\u00FAcu t\u00E9mu FOI ch\u00FDba n\u00E1zov cache mapy."},
        {"MAPVIEWER-06016", "Podpora FOI zalo\u017Een\u00E9ho na t\u00E9me JDBC je pre dan\u00FD d\u00E1tov\u00FD zdroj deaktivovan\u00E1."},
        {"MAPVIEWER-06017", "Administr\u00E1torsk\u00E1 \u00FAloha vytvorenia vrstvy: Dla\u017Edicov\u00E1 vrstva mapy sa nena\u0161la."},
        {"MAPVIEWER-06018", "Nie je mo\u017En\u00E9 \u010D\u00EDta\u0165 zo zobrazenia USER_SDO_TILE_ADMIN_TASKS."}
    };
}
