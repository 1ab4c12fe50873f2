/*
 * Supplies the Italian texts for the same MapViewer error codes, as a ListResourceBundle that
 * ResourceBundle.getBundle selects by the _it suffix for an Italian locale. On first use
 * ListResourceBundle calls getContents, loads the pairs into its lookup map, and serves getString
 * calls from there. Any code missing from this table falls back to the parent bundle chain. The
 * keys match those of the other language bundles, so one code yields the matching message in each
 * language.
 */
package oracle.lbs.mapserver.core;

import java.util.ListResourceBundle;

/**
 * All behaviour except the table itself is inherited: ListResourceBundle handles caching, key
 * listing and fallback, and this class only provides the Italian pairs through getContents.
 */
public class Messages_it extends ListResourceBundle 
{

	/**
	 * This is called by ListResourceBundle when the bundle first loads its lookup data, not on
	 * every message lookup. Every row needs a non-null key and value, or that loading step throws
	 * NullPointerException.
	 */
	@Override
	public Object[][] getContents() 
	{
 		// This returns the shared static array itself, so each call sees the same rows and no
 		// per-call copy is made.
 		return contents;
	}
  
	/**
	 * Rows pair a MAPVIEWER code with its Italian text and follow the same ranges as the other
	 * bundles. 000xx covers general service and configuration errors, 001xx covers XML map request
	 * checks, and 060xx covers FOI and tile-layer errors. Some long texts are split with + across
	 * two source lines. Since the parts are string literals, they are joined at compile time into
	 * one constant, and the stored value is a single string. With a duplicate key, the later row
	 * would win once ListResourceBundle fills its map.
	 */
	static final Object[][] contents = {
		{ "MAPVIEWER-00001",  "Nessun parametro 'xml_request' trovato nella richiesta." },
		{ "MAPVIEWER-00002",  "Impossibile recuperare un MapMaker libero. Verificare se il server è occupato." },
		{ "MAPVIEWER-00003",  "Si è verificato un errore SQL durante la generazione di una mappa." },
		{ "MAPVIEWER-00004",  "Impossibile aggiungere un tema predefinito." },
		{ "MAPVIEWER-00005",  "Si è verificato un errore durante la compressione di dati di immagine raw." },
		{ "MAPVIEWER-00006",  "Posizione per il salvataggio dei file di immagine di mappa non specificata." },
		{ "MAPVIEWER-00007",  "Nessuna immagine di mappa generata." },
		{ "MAPVIEWER-00008",  "Impossibile aggiungere temi locali." },
		{ "MAPVIEWER-00009",  "Impossibile aggiungere temi JDBC." },
		{ "MAPVIEWER-00010",  "Errore durante il caricamento del file di configurazione di MapViewer." },
		{ "MAPVIEWER-00011",  "Errore durante la creazione dell'origine dati della mappa." },
		{ "MAPVIEWER-00012",  "Errore durante l'offuscamento della password dell'origine dati nel file di configurazione." },
		{ "MAPVIEWER-00013",  "Le password con testo in chiaro nel file di configurazione devono essere precedute " +
								"da '!' (punto esclamativo)." },
		{ "MAPVIEWER-00014",  "Errore durante l'aggiunta di uno stile MARKER dall'URL di un'immagine." },
		{ "MAPVIEWER-00015",  "Impossibile recuperare l'immagine dall'URL specificato" },
		{ "MAPVIEWER-00016",  "Errore durante il tentativo di svuotare la cache dei metadati di mapping." },
		{ "MAPVIEWER-00017",  "Il MapViewer non è pronto. Riprovare in seguito." },
		{ "MAPVIEWER-00018",  "Errore durante l'analisi della richiesta di mappa XML." },		
		{ "MAPVIEWER-00019",  "Origine dati specificata inesistente." },
		{ "MAPVIEWER-00020",  "Richiesta XML generica o di amministrazione non valida." },		
		{ "MAPVIEWER-00021",  "Nessuna origine dati di mappa specificata nella richiesta XML." },
		{ "MAPVIEWER-00101",  "Richiesta di mappa XML: è stato trovato un elemento 'geoFeature' non valido." },
		{ "MAPVIEWER-00102",  "Richiesta di mappa XML: è stato trovato un elemento 'box' non valido." },
		{ "MAPVIEWER-00103",  "Richiesta di mappa XML: specificare una geometria per l'elemento 'geoFeature'." },
		{ "MAPVIEWER-00104",  "Richiesta di mappa XML: è stata trovata una definizione di geometria non valida." },		
		{ "MAPVIEWER-00105",  "Richiesta di mappa XML: 'geoFeature' non supporta gli indirizzi postali." },
		{ "MAPVIEWER-00106",  "Richiesta di mappa XML: definizione del tema JDBC non valida." },
		{ "MAPVIEWER-00107",  "Richiesta di mappa XML: l'elemento 'center' non contiene un elemento secondario " +
								"'geoFeature'." },
		{ "MAPVIEWER-00108",  "Richiesta di mappa XML: l'elemento 'center' deve definire un attributo 'size' o " +
								"'scale'." },
		{ "MAPVIEWER-00109",  "Richiesta di mappa XML: dimensione della mappa o valore di scala non valido." },
		{ "MAPVIEWER-00110",  "Richiesta di mappa XML: altezza/larghezza della mappa non valida." },	
		{ "MAPVIEWER-00111",  "Richiesta di mappa XML: intervallo di scala (min/max) del tema non valido." },	
		{ "MAPVIEWER-00112",  "Richiesta di mappa XML: è stato specificato un tema WMS non valido." },	
		{ "MAPVIEWER-00113",  "Autorizzazione negata per questa operazione." },	
		{ "MAPVIEWER-00114",  "Tipo non valido per il parametro dinamico di associazione." },
		{ "MAPVIEWER-00115",  "list_predefined_themes: nessuna mappa di base trovata per il layer a tasselli " +
								"della mappa." },
		{ "MAPVIEWER-00116",  "list_predefined_themes: layer a tasselli della mappa non trovato." },
		{ "MAPVIEWER-06001",  "Valore larghezza FOI errato." },
		{ "MAPVIEWER-06002",  "Valore altezza FOI errato." },
		{ "MAPVIEWER-06003",  "Valore ratX FOI errato." },
		{ "MAPVIEWER-06004",  "Valore ratY FOI errato." },
		{ "MAPVIEWER-06005",  "Valore riquadro FOI errato." },
		{ "MAPVIEWER-06006",  "Errore durante la visualizzazione di un FOI. " },
		{ "MAPVIEWER-06007",  "Errore durante la visualizzazione di un FIG." },
		{ "MAPVIEWER-06008",  "Errore durante la visualizzazione di un POI." },
		{ "MAPVIEWER-06009",  "Errore durante l'elaborazione di una richiesta FOI." },
		{ "MAPVIEWER-06010",  "Impossibile recuperare le informazioni sullo stile dal database." },
		{ "MAPVIEWER-06011",  "Tipo di richiesta FOI non supportato." },
		{ "MAPVIEWER-06012",  "Numero di versione FOI errato." },
		{ "MAPVIEWER-06013",  "Numero di 'gtype' FIG errato." },
		{ "MAPVIEWER-06014",  "Stile FOI non trovato." },
		{ "MAPVIEWER-06015",  "Manca il nome della cache di mappe per il tema FOI." },
		{ "MAPVIEWER-06016",  "Supporto FOI basato sul tema JDBC disabilitato per l'origine dati specificata." },
		{ "MAPVIEWER-06017",  "Task amministrativo di creazione tasselli: layer a tasselli della mappa non trovato." },
		{ "MAPVIEWER-06018",  "Impossibile leggere dalla vista USER_SDO_TILE_ADMIN_TASKS." },		
	};
}
