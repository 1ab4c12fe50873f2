/*
 * Supplies the Hungarian texts for the MapViewer error codes as a Java resource bundle.
 * ResourceBundle.getBundle picks this class by its _hu suffix when a Hungarian locale is asked
 * for. ListResourceBundle then calls getContents once, builds its lookup table from the key/value
 * pairs, and answers getString calls from that table. A key not listed here is looked for in the
 * parent bundle chain.
 */
package oracle.lbs.mapserver.core;

import java.util.ListResourceBundle;

/**
 * Only the getContents override is added here; caching, key enumeration and parent fallback all
 * come from ListResourceBundle, so the class is used through the ResourceBundle API rather than
 * directly.
 */
public class Messages_hu extends ListResourceBundle 
{

	/**
	 * ListResourceBundle calls this when it first needs a key and copies the pairs into its own
	 * map. A null key or value in the array makes that loading throw NullPointerException, so
	 * every row must have both parts.
	 */
	@Override
	public Object[][] getContents() 
	{
 		// The same static array is handed back on every call rather than a new one being built, so
 		// all lookups in this bundle share one table of texts.
 		return contents;
	}
  
	/**
	 * Each row is a code key and its message, and codes are grouped by range: 000xx for general
	 * service and configuration errors, 001xx for XML map request checks, 060xx for FOI and
	 * tile-layer errors. A code must be spelled exactly as the callers pass it, since lookup is by
	 * exact string. If a key appeared twice, the later row would replace the earlier one in the
	 * loaded map.
	 */
	static final Object[][] contents = {
		{ "MAPVIEWER-00001",  "Nem található 'xml_request' paraméter a kérelemben." },
		{ "MAPVIEWER-00002",  "Nem olvasható be szabad MapMaker. Foglalt a kiszolgáló?" },
		{ "MAPVIEWER-00003",  "SQL-hiba történt a térkép készítése során." },
		{ "MAPVIEWER-00004",  "Nem lehet hozzáadni az előre definiált témát." },
		{ "MAPVIEWER-00005",  "Hiba történt a nyers képadat tömörítése során." },
		{ "MAPVIEWER-00006",  "Nincs megadva a hivatkozási térképfájlok mentésének helye." },
		{ "MAPVIEWER-00007",  "Nem készült hivatkozási térkép." },
		{ "MAPVIEWER-00008",  "Nem lehet helyi témákat hozzáadni." },
		{ "MAPVIEWER-00009",  "Nem lehet JDBC-téma(ka)t hozzáadni." },
		{ "MAPVIEWER-00010",  "Hiba történt a MapViewer konfigurációs fájl betöltésekor." },
		{ "MAPVIEWER-00011",  "Nem lehet hozzáadni a térkép-adatforrást." },
		{ "MAPVIEWER-00012",  "Hiba az adatforrás jelszavának zavarossága miatt a konfigurációs fájlban." },
		{ "MAPVIEWER-00013",  "A konfigurációs fájlban található kódolatlan jelszónak felkiáltójellel (!) kell kezdődnie." },
		{ "MAPVIEWER-00014",  "Hiba történt egy MARKER stílusnak kép URL-címéből történő hozzárendelésekor." },
		{ "MAPVIEWER-00015",  "Nem olvasható be kép az adott URL-címről" },
		{ "MAPVIEWER-00016",  "Hiba történt a leképezési metaadatok gyorsítótárának kitörlésekor." },
		{ "MAPVIEWER-00017",  "A MapViewer nem áll készen. Kérjük, próbálja meg később." },
		{ "MAPVIEWER-00018",  "Hiba az XML-térképkérelem elemzése során." },		
		{ "MAPVIEWER-00019",  "A megadott adatforrás nem létezik." },
		{ "MAPVIEWER-00020",  "Érvénytelen általános célú vagy rendszergazdai XML-kérelem." },		
		{ "MAPVIEWER-00021",  "Az XML-kérelemben nincs megadva adatforrás." },
		{ "MAPVIEWER-00101",  "XML-térképkérelem: érvénytelen a talált 'geoFeature' elem." },
		{ "MAPVIEWER-00102",  "XML-térképkérelem: érvénytelen a talált 'box' elem." },
		{ "MAPVIEWER-00103",  "XML-térképkérelem: A 'geoFeature' elemnek definiált geometriával kell rendelkeznie." },
		{ "MAPVIEWER-00104",  "XML-térképkérelem: a talált geometria definíciója érvénytelen." },		
		{ "MAPVIEWER-00105",  "XML-térképkérelem: A 'geoFeature' nem támogat postai címet." },
		{ "MAPVIEWER-00106",  "XML-térképkérelem: érvénytelen a JDBC téma definíciója." },
		{ "MAPVIEWER-00107",  "XML-térképkérelem: A 'center' elem nem tartalmaz 'geoFeature' részelemet." },
		{ "MAPVIEWER-00108",  "XML-térképkérelem: A 'center' elemnek vagy a 'size' vagy a 'scale' attribútumot kell definiálnia." },
		{ "MAPVIEWER-00109",  "XML-térképkérelem: érvénytelen térképméret vagy méretezési érték." },
		{ "MAPVIEWER-00110",  "XML-térképkérelem: érvénytelen a térkép magassága, vagy szélessége." },	
		{ "MAPVIEWER-00111",  "XML-térképkérelem: érvénytelen a téma méretezési tartománya (min/max)." },	
		{ "MAPVIEWER-00112",  "XML-térképkérelem: Érvénytelen a megadott WMS téma." },	
		{ "MAPVIEWER-00113",  "A művelet végrehajtásához nincs jogosultsága." },	
		{ "MAPVIEWER-00114",  "Érvénytelen a dinamikus hozzárendelési paraméter típusa." },
		{ "MAPVIEWER-00115",  "list_predefined_themes: Nem található alaptérkép a térképmozaik réteghez." },
		{ "MAPVIEWER-00116",  "list_predefined_themes: Nem található térképmozaik réteg." },
		{ "MAPVIEWER-06001",  "Rossz a FOI szélességi értéke." },
		{ "MAPVIEWER-06002",  "Rossz a FOI magassági értéke." },
		{ "MAPVIEWER-06003",  "Rossz a FOI ratX értéke." },
		{ "MAPVIEWER-06004",  "Rossz a FOI ratY értéke." },
		{ "MAPVIEWER-06005",  "Rossz a FOI határoló dobozának értéke." },
		{ "MAPVIEWER-06006",  "Hiba történt az FOI megjelenítésekor " },
		{ "MAPVIEWER-06007",  "Hiba történt a FIG megjelenítésekor" },
		{ "MAPVIEWER-06008",  "Hiba történt a POI megjelenítésekor" },
		{ "MAPVIEWER-06009",  "Hiba a FOI kérelem feldolgozásakor." },
		{ "MAPVIEWER-06010",  "Az adatbázisból nem olvasható be információ a stílus funkcióról." },
		{ "MAPVIEWER-06011",  "Nem támogatott FOI kérelemtípus." },
		{ "MAPVIEWER-06012",  "Hibás FOI verziószám." },
		{ "MAPVIEWER-06013",  "Hibás FIG 'gtype' szám." },
		{ "MAPVIEWER-06014",  "Nem található a FOI stílus." },
		{ "MAPVIEWER-06015",  "Hiányzik a leképezési gyorsítótár neve a FOI témabehatároláshoz." },
		{ "MAPVIEWER-06016",  "A JDBC téma alapú FOI nem engedélyezett az adott adatforráson." },
		{ "MAPVIEWER-06017",  "Mozaik-létrehozási adminisztrátori feladat: Nem található a térkép mozaikrétege." },
		{ "MAPVIEWER-06018",  "Nem lehet olvasni a USER_SDO_TILE_ADMIN_TASKS nézetből." },		
	};
}
