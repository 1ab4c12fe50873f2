/*
 * Supplies Russian text for MapViewer error codes as a Java resource bundle, which
 * ResourceBundle.getBundle picks by the _ru suffix when the requested locale is Russian. Keys are
 * the code strings, such as MAPVIEWER-00017, and values are the messages shown for them.
 * getContents hands the static table below to ListResourceBundle, which answers getString and
 * getObject lookups from it.
 */
package oracle.lbs.mapserver.core;

import java.util.ListResourceBundle;

/**
 * getBundle creates this class by reflection, so it must stay public with a no-argument
 * constructor, here the implicit one. A key absent from this table is looked up in the parent
 * bundle chain. If no bundle in the chain has the key, getString throws MissingResourceException.
 */
public class Messages_ru extends ListResourceBundle  
{
    /**
     * ListResourceBundle calls this on the first lookup and builds its key-to-value map from the
     * rows. Later lookups read that map, so the table is effectively read once per bundle
     * instance.
     */
    public Object[][] getContents()
    {
        // Returns the shared static array itself rather than a copy, so every instance of this
        // bundle reads the same rows.
        return contents;
    }
    
    /**
     * Each row must be a two-element pair whose first element is a String key and whose second is
     * the message. A malformed row would break building the lookup map. Codes fall into three
     * numbered groups: 00001 to 00021 for server, configuration and data source errors; 00101 to
     * 00116 for XML map request checks; and 06001 to 06018 for FOI rendering and tiling tasks.
     * Long messages are split across lines with +, and because the parts are string literals the
     * compiler joins them into one constant. A split in mid-word, such as "предварятьс" + "я",
     * therefore still yields one unbroken word. Text is returned exactly as written, including the
     * trailing space in 06006 and the missing final period in 06016.
     */
    final static Object[][] contents =
    {
        { "MAPVIEWER-00001",
          "В запросе не найден параметр 'xml_request'." },
        { "MAPVIEWER-00002",
          "Невозможно получить свободный MapMaker. Сервер занят?" },
        { "MAPVIEWER-00003",
          "Ошибка SQL при генерировании отображения." },
        { "MAPVIEWER-00004",
          "Невозможно добавить ранее определенное оформление." },
        { "MAPVIEWER-00005",
          "Ошибка при сжатии необработанных данных образа." },
        { "MAPVIEWER-00006",
          "Не указано местоположение для сохранения файлов изображений карт." },
        { "MAPVIEWER-00007",
          "Изображений карт не сгенерировано." },
        { "MAPVIEWER-00008",
          "Невозможно добавить локальные оформления." },
        { "MAPVIEWER-00009",
          "Невозможно добавить оформления JDBC." },
        { "MAPVIEWER-00010",
          "Ошибка при загрузке файла конфигурации MapViewer." },
        { "MAPVIEWER-00011",
          "Ошибка при создании источника данных карт." },
        { "MAPVIEWER-00012",
          "Ошибка при скрытии пароля источника данных в файле конфигурации." },
        { "MAPVIEWER-00013",
          "Пароли в виде открытого текста в файле конфигурации должны предварятьс" + 
          "я символом '!' (восклицательный знак)." },
        { "MAPVIEWER-00014",
          "Ошибка при добавлении стиля MARKER из адреса URL изображения." },
        { "MAPVIEWER-00015",
          "Невозможно извлечь изображение из заданного URL" },
        { "MAPVIEWER-00016",
          "Ошибка при попытке очистки кэша метаданных отображения." },
        { "MAPVIEWER-00017",
          "MapServer не готов. Повторите попытку позднее." },
        { "MAPVIEWER-00018",
          "Ошибка при синтаксическом анализе запроса карты XML." },
        { "MAPVIEWER-00019",
          "Заданный источник данных не существует." },
        { "MAPVIEWER-00020",
          "Недопустимый запрос general-purpose или XML администрирования." },
        { "MAPVIEWER-00021",
          "В запросе XML не задан источник данных." },
        { "MAPVIEWER-00101",
          "Запрос карты XML: обнаружен недопустимый элемент 'geoFeature'." },
        { "MAPVIEWER-00102",
          "Запрос карты XML: обнаружен недопустимый элемент 'box'." },
        { "MAPVIEWER-00103",
          "Запрос карты XML: для элемента 'geoFeature' должна быть определена ге" + 
          "ометрия." },
        { "MAPVIEWER-00104",
          "Запрос карты XML: обнаружено недопустимое определение геометрии." },
        { "MAPVIEWER-00105",
          "Запрос карты XML: 'geoFeature' не поддерживает почтовые адреса." },
        { "MAPVIEWER-00106",
          "Запрос карты XML: недопустимое определение оформления JDBC." },
        { "MAPVIEWER-00107",
          "Запрос карты XML: элементы 'center' не содержит подэлемент 'geoFeatur" + 
          "e'." },
        { "MAPVIEWER-00108",
          "Запрос карты XML: элемент 'center' должен определять либо атрибут 'si" + 
          "ze', либо атрибут 'scale'." },
        { "MAPVIEWER-00109",
          "Запрос карты XML: недопустимое значение размера карты или масштаба." },
        { "MAPVIEWER-00110",
          "Запрос карты XML: недопустимая высота/ширина карты." },
        { "MAPVIEWER-00111",
          "Запрос карты XML: недопустимый диапазон масштабов оформлений (мин./ма" + 
          "кс.)." },
        { "MAPVIEWER-00112",
          "Запрос карты XML: задано недопустимое оформление WMS." },
        { "MAPVIEWER-00113",
          "Отказ в доступе для этой операции." },
        { "MAPVIEWER-00114",
          "Недопустимый тип для параметра динамической привязки." },
        { "MAPVIEWER-00115",
          "list_predefined_themes: Не найдена основная карта для мозаичного слоя" + 
          " карты." },
        { "MAPVIEWER-00116",
          "list_predefined_themes: Не найден мозаичный слой карты." },
        { "MAPVIEWER-06001",
          "Неверное значение ширины FOI." },
        { "MAPVIEWER-06002",
          "Неверное значение высоты FOI." },
        { "MAPVIEWER-06003",
          "Неверное значение ratX для FOI." },
        { "MAPVIEWER-06004",
          "Неверное значение ratY для FOI." },
        { "MAPVIEWER-06005",
          "Неверное значение ограничивающей рамки FOI." },
        { "MAPVIEWER-06006", "Ошибка при визуализации FOI. " },
        { "MAPVIEWER-06007", "Ошибка при визуализации FIG." },
        { "MAPVIEWER-06008", "Ошибка при визуализации POI." },
        { "MAPVIEWER-06009", "Ошибка при обработке запроса FOI." },
        { "MAPVIEWER-06010",
          "Невозможно получить из БД информацию о возможностях стиля." },
        { "MAPVIEWER-06011", "Неподдерживаемый тип запроса FOI." },
        { "MAPVIEWER-06012", "Некорректный номер версии FOI." },
        { "MAPVIEWER-06013", "Некорректный номер 'gtype' для FIG." },
        { "MAPVIEWER-06014", "Стиль FOI не найден." },
        { "MAPVIEWER-06015",
          "Для граничного оформления FOI отсутствует имя кэша отображений." },
        { "MAPVIEWER-06016",
          "Поддержка FOI на основе темы JDBC отключена для этого источника данных" },
        { "MAPVIEWER-06017",
          "Задача администратора по созданию мозаики: не найден мозаичный слой карты." },
        { "MAPVIEWER-06018",
          "Невозможно выполнить чтение из представления USER_SDO_TILE_ADMIN_TASKS." }
    };
}
