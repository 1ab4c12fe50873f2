/*
 * Maps the same MAPVIEWER-nnnnn message codes to Polish text, and ResourceBundle.getBundle returns
 * this class when the requested locale's language is pl. getContents exposes the key/value table,
 * which ListResourceBundle turns into its internal lookup on first use. After that, lookups no
 * longer touch the array. Codes below 00100 cover general server, configuration and data source
 * errors, 001xx largely cover XML map request validation, and 06xxx cover FOI, FIG, POI and tile
 * layer processing.
 */
package oracle.lbs.mapserver.core;

import java.util.ListResourceBundle;

/**
 * getBundle builds the class name from the base name plus _pl. For a locale such as pl_PL it first
 * tries a class ending in _pl_PL, then this one. Keys not found here continue to the parent
 * bundle, if one is loaded.
 */
public class Messages_pl extends ListResourceBundle
{
  /**
   * Every row is a {String code, String message} pair. getKeys later reports exactly these codes
   * together with those of any parent bundle.
   */
  public Object[][] getContents()
  {
    // Returns the field directly, so all calls see one array. ListResourceBundle reads it once
    // inside its synchronized load step, which makes the first message lookup the point where a
    // malformed row would surface.
    return contents;
  }
  
  /**
   * Double quotes inside the Polish values are written as \" escapes because they sit inside Java
   * string literals, and getString returns them as plain quote characters. For example, the
   * MAPVIEWER-00001 row yields the parameter name xml_request wrapped in ordinary double quotes. A
   * code spelled differently here than a caller uses is simply not found, and lookup moves on to
   * the parent bundle.
   */
  final static Object[][] contents = 
  {
    {"MAPVIEWER-00001", "W żądaniu nie znaleziono żadnego parametru \"xml_request\"."},
    {"MAPVIEWER-00002", "Nie udało się uzyskać wolnego konstruktora map (MapMaker). Prawdopodobnie serwer jest zajęty."},
    {"MAPVIEWER-00003", "Wystąpił błąd SQL podczas generowania mapy."},
    {"MAPVIEWER-00004", "Nie można dodać predefiniowanego motywu."},
    {"MAPVIEWER-00005", "Błąd podczas kompresowania danych RAW obrazu."},
    {"MAPVIEWER-00006", "Nie podano miejsca, w którym mają być zapisywane pliki obrazów map."},
    {"MAPVIEWER-00007", "Nie wygenerowano żadnego obrazu mapy."},
    {"MAPVIEWER-00008", "Nie można dodać motywów lokalnych."},
    {"MAPVIEWER-00009", "Nie można dodać motywów JDBC."},
    {"MAPVIEWER-00010", "Błąd podczas wczytywania pliku konfiguracji przeglądarki map."},
    {"MAPVIEWER-00011", "Błąd podczas tworzenia źródła danych dla map."},
    {"MAPVIEWER-00012", "Błąd podczas szyfrowania hasła źródła danych w pliku konfiguracyjnym."},
    {"MAPVIEWER-00013", "Hasła podawane w pliku konfiguracyjnym tekstem jawnym muszą być poprzedzone znakiem \"!\" (wykrzyknik)."},
    {"MAPVIEWER-00014", "Błąd podczas dodawania stylu MARKER spod adresu URL grafiki."},
    {"MAPVIEWER-00015", "Nie można pobrać grafiki spod podanego adresu URL"},
    {"MAPVIEWER-00016", "Błąd podczas próby wyczyszczenia pamięci podręcznej metadanych mapy."},
    {"MAPVIEWER-00017", "Przeglądarka map nie jest gotowa. Proszę spróbować później."},
    {"MAPVIEWER-00018", "Błąd podczas analizy składniowej żądania mapy XML."},
    {"MAPVIEWER-00019", "Podane źródło danych nie istnieje."},
    {"MAPVIEWER-00020", "Niepoprawne ogólne lub administracyjne żądanie XML."},
    {"MAPVIEWER-00021", "W żądaniu XML nie podano żadnego źródła danych."},
    {"MAPVIEWER-00101", "Żądanie mapy XML: wykryto niepoprawny element \"geoFeature\"."},
    {"MAPVIEWER-00102", "Żądanie mapy XML: wykryto niepoprawny element \"box\"."},
    {"MAPVIEWER-00103", "Żądanie mapy XML: element \"geoFeature\" musi mieć zdefiniowaną geometrię."},
    {"MAPVIEWER-00104", "Żądanie mapy XML: wykryto niepoprawną definicję geometrii."},
    {"MAPVIEWER-00105", "Żądanie mapy XML: \"geoFeature\" nie obsługuje adresu pocztowego."},
    {"MAPVIEWER-00106", "Żądanie mapy XML: niepoprawna definicja motywu JDBC."},
    {"MAPVIEWER-00107", "Żądanie mapy XML: element \"center\" nie zawiera elementu podrzędnego \"geoFeature\"."},
    {"MAPVIEWER-00108", "Żądanie mapy XML: element \"center\" musi definiować atrybut \"size\" lub \"scale\"."},
    {"MAPVIEWER-00109", "Żądanie mapy XML: niepoprawna wartość rozmiaru lub skali mapy."},
    {"MAPVIEWER-00110", "Żądanie mapy XML: niepoprawna wysokość i/lub szerokość mapy."},
    {"MAPVIEWER-00111", "Żądanie mapy XML: niepoprawny zakres skali motywu (min./maks.)."},
    {"MAPVIEWER-00112", "Żądanie mapy XML: podano niepoprawny motyw WMS."},
    {"MAPVIEWER-00113", "Odmowa zezwolenia na wykonanie tej operacji."},
    {"MAPVIEWER-00114", "Niepoprawny typ dla parametru z dynamicznym wiązaniem."},
    {"MAPVIEWER-00115", "list_predefined_themes: Nie znaleziono mapy podstawowej dla warstwy sąsiadujących map."},
    {"MAPVIEWER-00116", "list_predefined_themes: Nie znaleziono warstwy sąsiadujących map."},
    {"MAPVIEWER-06001", "Niepoprawna wartość szerokości FOI."},
    {"MAPVIEWER-06002", "Niepoprawna wartość wysokości FOI."},
    {"MAPVIEWER-06003", "Niepoprawna wartość \"ratX\" FOI."},
    {"MAPVIEWER-06004", "Niepoprawna wartość \"ratY\" FOI."},
    {"MAPVIEWER-06005", "Niepoprawna wartość obszaru ograniczającego FOI."},
    {"MAPVIEWER-06006", "Błąd podczas wypełniania FOI. "},
    {"MAPVIEWER-06007", "Błąd podczas wypełniania FIG."},
    {"MAPVIEWER-06008", "Błąd podczas wypełniania POI."},
    {"MAPVIEWER-06009", "Błąd podczas przetwarzania żądania FOI."},
    {"MAPVIEWER-06010", "Nie można uzyskać (z bazy danych) informacji o cechach stylu."},
    {"MAPVIEWER-06011", "Nieobsługiwany typ żądania FOI."},
    {"MAPVIEWER-06012", "Niepoprawny numer wersji FOI."},
    {"MAPVIEWER-06013", "Niepoprawny numer \"gtype\" FIG."},
    {"MAPVIEWER-06014", "Nie znaleziono stylu FOI."},
    {"MAPVIEWER-06015", "Brakująca nazwa pamięci podręcznej map dla motywu ograniczającego FOI."},
    {"MAPVIEWER-06016", "Obsługa motywu JDBC typu FOI jest wyłączona dla podanego źródła danych."},
    {"MAPVIEWER-06017", "Zadanie administracyjne tworzenia wartwy: Nie znaleziono warstwy sąsiadujących map."},
    {"MAPVIEWER-06018", "Nie można odczytać z perspektywy USER_SDO_TILE_ADMIN_TASKS."},
  };
}
