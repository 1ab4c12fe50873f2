/*
 * Provides the Polish wording for the same MAPVIEWER message keys, packaged as a
 * ListResourceBundle subclass. The _pl suffix on the class name is what lets
 * ResourceBundle.getBundle match it to a Polish locale. The framework reaches the table only
 * through getContents, which it calls once to fill an internal map; getString and getObject then
 * read that map. If a key is absent here, the search continues with the parent bundle.
 */
package oracle.sdovis;

import java.util.ListResourceBundle;

/**
 * Loaded reflectively by ResourceBundle.getBundle, so the class needs to remain public and
 * constructible without arguments.
 */
public class StringResources_pl extends ListResourceBundle
{
  /**
   * This is the only hook ListResourceBundle needs. Its lookup map is filled from the pairs
   * returned here, with the first element of each pair as the key and the second as the value.
   */
  public Object[][] getContents()
  {
    // The static array is returned directly, so every call yields the same object.
    return contents;
  }
  static final Object[][] contents = {
      {"MAPVIEWER-01000","Brak motywu do wype\u0142nienia."},
      {"MAPVIEWER-01001","Nie mo\u017cna wczyta\u0107 mapy podstawowej."},
      {"MAPVIEWER-01002","Nie mo\u017cna wczyta\u0107 motywu. "},
      {"MAPVIEWER-01003","Nie mo\u017cna wczyta\u0107 stylu. "},
      {"MAPVIEWER-01004","Motywy ograniczaj\u0105ce zwr\u00f3ci\u0142y pusty MBR. Motywy nie zosta\u0142y wype\u0142nione."},
      {"MAPVIEWER-01005","Nie ma \u017cadnych danych przestrzennych do wype\u0142nienia."},
      {"MAPVIEWER-01006","Niepoprawny typ stylu dla funkcji punktowych."},
      {"MAPVIEWER-01007","Funkcja nie ma reprezentacji geometrycznej."},
      {"MAPVIEWER-01008","Nie mo\u017cna wykona\u0107 analizy sk\u0142adniowej warto\u015bci napisowej stylu XML: brak zamykaj\u0105cego znaku \""},
      {"MAPVIEWER-01009","W warto\u015bci napisowej stylu XML podano niepoprawn\u0105 klas\u0119 stylu."},
      {"MAPVIEWER-01010","Nie mo\u017cna utworzy\u0107 stylu z warto\u015bci napisowej XML, kt\u00f3ra nie definiuje klasy stylu."},
      {"MAPVIEWER-01011","nie znaleziono niestandardowego modu\u0142u wype\u0142niaj\u0105cego grafik\u0119 formatu:"},
      {"MAPVIEWER-01012","Nie mo\u017cna utworzy\u0107 grafiki wype\u0142nianej z tablicy bajtowej."},
      {"MAPVIEWER-01013","Niepoprawna definicja mapy podstawowej."},
      {"MAPVIEWER-01014","Niepoprawna definicja regu\u0142 dotycz\u0105cych styl\u00f3w."},
      {"MAPVIEWER-01015","Nie mo\u017cna pobra\u0107 definicji motywu."},
      {"MAPVIEWER-01016","Motyw z niezdefiniowanymi regu\u0142ami dotycz\u0105cymi styl\u00f3w."},
      {"MAPVIEWER-01017","W definicji motywu graficznego nie zdefiniowano atrybutu kolumny grafiki."},
      {"MAPVIEWER-01018","W definicji motywu graficznego nie zdefiniowano atrybutu formatu  grafiki."},
      {"MAPVIEWER-01019","W definicji motywu graficznego brakuje co najmniej jednego atrybutu."},
      {"MAPVIEWER-01020","W definicji motywu sieciowego nie zdefiniowano atrybutu nazwy sieci."},
      {"MAPVIEWER-01021","W definicji motywu topologicznego nie zdefiniowano atrybutu nazwy topologii."},
      {"MAPVIEWER-01022","W definicji motywu WFS nie zdefiniowano atrybutu adresu URL us\u0142ugi WFS."},
      {"MAPVIEWER-01023","W tabeli ALL_SDO_GEOM_METADATA nie znaleziono wpisu motywu:"},
      {"MAPVIEWER-01024","Nie mo\u017cna przekszta\u0142ci\u0107 identyfikatora SRID okna zapytania w identyfikator SRID motywu."},
      {"MAPVIEWER-01025","Nie mo\u017cna u\u017cy\u0107 trybu skalowania proporcjonalnego dla motywu o nieznanym identyfikatorze SRID."},
      {"MAPVIEWER-01026","Nie mo\u017cna uzyska\u0107 instancji dostawcy danych przestrzennych."},
      {"MAPVIEWER-01027","Niestandardowy motyw geometryczny musi mie\u0107 zdefiniowanego dostawc\u0119 danych przestrzennych."},
      {"MAPVIEWER-01028","Niestandardowy dostawca danych przestrzennych ma warto\u015b\u0107 Null."},
      {"MAPVIEWER-01029","Niezdefiniowana kolumna geometrii dla dynamicznego motywu geometrycznego."},
      {"MAPVIEWER-01030","Do zdefiniowania motywu geometrycznego z dynamicznym SDO_FILTER jest potrzebny zestaw czterech znak\u00f3w zapytania rozdzielonych przecinkami."},
      {"MAPVIEWER-01031","Zdefiniowano za ma\u0142o parametr\u00f3w wi\u0105zania."},
      {"MAPVIEWER-01032","Rozci\u0105g\u0142o\u015b\u0107 przestrzenna GeoRaster ma warto\u015b\u0107 Null."},
      {"MAPVIEWER-01033","Niepoprawna minimalna warto\u015b\u0107 rozci\u0105gni\u0119cia grafiki."},
      {"MAPVIEWER-01034","Niepoprawna maksymalna warto\u015b\u0107 rozci\u0105gni\u0119cia grafiki."},
      {"MAPVIEWER-01035","Niepoprawna warto\u015b\u0107 jasno\u015bci."},
      {"MAPVIEWER-01036","Niezdefiniowana warto\u015b\u0107 jasno\u015bci dla przetwarzania grafiki."},
      {"MAPVIEWER-01037","Niepoprawna warto\u015b\u0107 kontrastu."},
      {"MAPVIEWER-01038","Niezdefiniowana warto\u015b\u0107 kontrastu dla przetwarzania grafiki."},
      {"MAPVIEWER-01039","Niepoprawna warto\u015b\u0107 progowa."},
      {"MAPVIEWER-01040","Niepoprawna minimalna warto\u015b\u0107 progowa."},
      {"MAPVIEWER-01041","Niepoprawna maksymalna warto\u015b\u0107 progowa."},
      {"MAPVIEWER-01042","Niepoprawny typ kolumny grafiki dla motywu graficznego."},
      {"MAPVIEWER-01043","Kategoria sieciowa ma warto\u015b\u0107 Null."},
      {"MAPVIEWER-01044","Typ geometrii sieciowej ma warto\u015b\u0107 Null."},
      {"MAPVIEWER-01045","Niezdefiniowana kolumna topologii dla motywu topologicznego."},
      {"MAPVIEWER-01046","URL serwera motyw\u00f3w WFS ma warto\u015b\u0107 Null."},
      {"MAPVIEWER-01047","URL serwera motyw\u00f3w WMS ma warto\u015b\u0107 Null."},
      {"MAPVIEWER-01048","Nie mo\u017cna wczyta\u0107 obrazu mapy WMS."},
      {"MAPVIEWER-01049","W zapytaniu SQL nie znaleziono kolumny X lub Y."},

  };

}
