/*
 * Supplies Spanish text for the map server's error messages, each keyed by a code of the form
 * MAPVIEWER-nnnnn. ResourceBundle.getBundle picks this class by its _es name suffix when the
 * requested locale's language is Spanish, calls getContents to build its lookup table, and then
 * answers getString or getObject by code. The codes fall into three ranges: 00001–00021 for
 * general server, configuration and data-source errors, 00101–00116 for XML map request
 * validation, and 06001–06018 for FOI, FIG and POI handling and tile admin tasks. A code absent
 * here is looked up in the parent bundle chain, and getString throws MissingResourceException if
 * no bundle has it.
 */
package oracle.lbs.mapserver.core;

import java.util.ListResourceBundle;

/**
 * ResourceBundle loading builds the class name from the base name plus the locale suffix and
 * creates it by reflection through the implicit public no-argument constructor. Renaming the
 * class, dropping the _es suffix or moving it to another package means getBundle no longer finds
 * it for Spanish locales. It would then fall back to a more general bundle without any error. Each
 * message is a complete sentence with no {0}-style placeholders, so callers can show it as is
 * without format arguments.
 */
public class Messages_es extends ListResourceBundle {
    /**
     * Each row of the returned array is a pair: index 0 is the String code and index 1 is the
     * localized message. ListResourceBundle copies the rows into its own hash map the first time a
     * key is looked up. A null code or message then causes a NullPointerException at that first
     * lookup, not when the class loads. If two rows share a code, only the later row is kept.
     */
    @Override
    public Object[][] getContents() {
        // Hands back the shared static table itself, not a copy, so every instance and every call
        // sees the same array. ListResourceBundle reads it only once per bundle instance, so edits
        // to the array after the first lookup are not seen by that instance. For example,
        // getString("MAPVIEWER-00019") on this bundle returns the text in the row whose first
        // column is that code.
        return contents;
    }

    /**
     * Messages
     */
    static final Object[][] contents = {{"MAPVIEWER-00001",
                                         "No se ha encontrado ningún parámetro 'xml_request' en la solicitud."},
            {"MAPVIEWER-00002",
             "No se ha podido obtener un MapMaker libre. ¿Está el servidor ocupado?"},
            {"MAPVIEWER-00003",
             "Se ha producido un error SQL al generar el mapa."},
            {"MAPVIEWER-00004",
             "No se ha podido agregar un tema predefinido."},
            {"MAPVIEWER-00005",
             "Error al comprimir datos de imagen Raw."},
            {"MAPVIEWER-00006",
             "Ubicación para guardar archivos de imagen de mapa no especificados."},
            {"MAPVIEWER-00007",
             "No se ha generado ninguna imagen de mapa."},
            {"MAPVIEWER-00008",
             "No se han podido agregar temas locales."},
            {"MAPVIEWER-00009",
             "No se han podido agregar temas JDBC."},
            {"MAPVIEWER-00010",
             "Error al cargar el archivo de configuración de MapViewer."},
            {"MAPVIEWER-00011", "Error al crear un origen de datos de mapa."},
            {"MAPVIEWER-00012",
             "Error al ocultar la contraseña del origen de datos en el archivo de configuración."},
            {"MAPVIEWER-00013",
             "Las contraseñas de limpieza de texto del archivo de configuración deben tener el prefijo \'!\' (signo de exclamación)."},
            {"MAPVIEWER-00014",
             "Error al agregar un estilo de MARCADOR de una dirección URL de imagen."},
            {"MAPVIEWER-00015",
             "No se puede recuperar la imagen de la dirección URL proporcionada"},
            {"MAPVIEWER-00016",
             "Error al intentar limpiar una caché de metadatos de asignación."},
            {"MAPVIEWER-00017",
             "MapViewer no está preparado. Vuelva a intentarlo más tarde."},
            {"MAPVIEWER-00018",
             "Error al analizar la solicitud de mapa XML."},
            {"MAPVIEWER-00019",
             "El origen de datos especificado no existe."},
            {"MAPVIEWER-00020",
             "Uso general o solicitud XML de administrador no válido."},
            {"MAPVIEWER-00021",
             "No se ha especificado ningún origen de datos en la solicitud XML."},
            {"MAPVIEWER-00101",
             "Solicitud de mapa XML: Se ha encontrado un elemento \"geoFeature\" no válido."},
            {"MAPVIEWER-00102",
             "Solicitud de mapa XML: Se ha encontrado un elemento \"box\" no válido."},
            {"MAPVIEWER-00103",
             "Solicitud de mapa XML: El elemento \"geoFeature\" debe tener una geometría definida."},
            {"MAPVIEWER-00104",
             "Solicitud de mapa XML: Se ha encontrado una definición de geometría no válida."},
            {"MAPVIEWER-00105",
             "Solicitud de mapa XML: \"geoFeature\" no soporta una dirección de correo."},
            {"MAPVIEWER-00106",
             "Solicitud de mapa XML: Definición de tema JDBC no válida."},
            {"MAPVIEWER-00107",
             "Solicitud de mapa XML: El elemento \"center\" no contiene un subelemento \"geoFeature\"."},
            {"MAPVIEWER-00108",
             "Solicitud de mapa XML: El elemento \"center\" debe definir un atributo \"size\" o \"scale\"."},
            {"MAPVIEWER-00109",
             "Solicitud de mapa XML: Valor de escala o tamaño de mapa no válido."},
            {"MAPVIEWER-00110",
             "Solicitud de mapa XML: Altura/ancho de mapa no válido."},
            {"MAPVIEWER-00111",
             "Solicitud de mapa XML: Rango de escala (mín/máx) de tema no válido."},
            {"MAPVIEWER-00112",
             "Solicitud de mapa XML: Tema WMS especificado no válido."},
            {"MAPVIEWER-00113",
             "Permiso denegado para esta operación."},
            {"MAPVIEWER-00114",
             "Tipo no válido para el parámetro de enlace dinámico."},
            {"MAPVIEWER-00115",
             "list_predefined_themes: No se ha encontrado ningún mapa base para el nivel de mosaico de mapa."},
            {"MAPVIEWER-00116",
             "list_predefined_themes: No se ha encontrado ningún nivel de mosaico de mapa."},
            {"MAPVIEWER-06001", "El valor de ancho de FOI es incorrecto."},
            {"MAPVIEWER-06002",
             "El valor de altura de FOI es incorrecto."},
            {"MAPVIEWER-06003", "El valor ratX de FOI es incorrecto."},
            {"MAPVIEWER-06004", "El valor ratY de FOI es incorrecto."},
            {"MAPVIEWER-06005",
             "El valor del recuadro de vinculación de FOI es incorrecto."},
            {"MAPVIEWER-06006", "Error al presentar un FOI."},
            {"MAPVIEWER-06007", "Error al presentar un FIG."},
            {"MAPVIEWER-06008", "Error al presentar un POI."},
            {"MAPVIEWER-06009", "Error al procesar una solicitud FOI."},
            {"MAPVIEWER-06010",
             "No se ha podido obtener información de la función de estilo de la base de datos."},
            {"MAPVIEWER-06011", "Tipo de solicitud de FOI no soportado."},
            {"MAPVIEWER-06012", "Número de versión de FOI incorrecto."},
            {"MAPVIEWER-06013", "Número de \"gtype\" de FIG incorrecto."},
            {"MAPVIEWER-06014", "No se ha encontrado el estilo FOI."},
            {"MAPVIEWER-06015",
             "Falta el nombre de la caché de asignación para el tema de FOI."},
            {"MAPVIEWER-06016",
             "El tema JDBC basado en el soporte FOI está desactivado para el origen de datos especificado."},
            {"MAPVIEWER-06017",
             "Crear tarea de administrador de mosaico: No se ha encontrado ningún nivel de mosaico de mapa."},
            {"MAPVIEWER-06018",
             "No se ha podido leer de la vista USER_SDO_TILE_ADMIN_TASKS."}
    };
}
