/*
 * Provides French text for the map server's error messages, keyed by MAPVIEWER-nnnnn codes.
 * ResourceBundle.getBundle selects this class through its _fr suffix for French locales, takes the
 * pairs from getContents once, and answers later getString calls from the resulting map. Codes
 * 00001–00021 cover general server, configuration and data-source failures, codes 00101–00116
 * cover XML map request validation, and codes 06001–06018 cover FOI, FIG and POI handling and tile
 * admin tasks. Lookups for a code not listed here go to the parent bundle chain, and end in
 * MissingResourceException if nothing has it.
 */
package oracle.lbs.mapserver.core;

import java.util.ListResourceBundle;

/**
 * getBundle creates this class by reflection from the base name plus the _fr suffix, through the
 * implicit public no-argument constructor. The class name and package must stay as they are for
 * French locales to reach it. Otherwise lookups drop silently to a more general bundle. In the
 * Java source, the backslash before an apostrophe adds nothing, so each message holds a plain
 * apostrophe. No message has {0}-style placeholders.
 */
public class Messages_fr extends ListResourceBundle {
    /**
     * Gives ListResourceBundle its data as rows of code and message, with the code at index 0 and
     * the message at index 1. The rows are loaded into a hash map on the first key lookup. A null
     * code or message surfaces then as a NullPointerException, and a duplicated code keeps only
     * the row that comes later in the array.
     */
    @Override
    public Object[][] getContents() {
        // Returns the one static array shared by all instances, without copying it. A bundle
        // instance reads the array only on its first lookup, so changes made after that are
        // invisible to it. For example, getString("MAPVIEWER-06014") yields the message stored
        // beside that code, while a code found in no row is passed on to the parent bundle.
        return contents;
    }

    /**
     * Messages
     */
    static final Object[][] contents = {{"MAPVIEWER-00001",
                                         "Aucun paramètre xml_request trouvé dans la demande."},
            {"MAPVIEWER-00002",
             "Impossible d'obtenir un MapMaker disponible. Le serveur est-il occupé ?"},
            {"MAPVIEWER-00003", "Erreur SQL lors de la génération de la carte."},
            {"MAPVIEWER-00004",
             "Impossible d'ajouter un thème prédéfini."},
            {"MAPVIEWER-00005",
             "Erreur lors de la compression de données image de type RAW."},
            {"MAPVIEWER-00006",
             "L\'emplacement d\'enregistrement des fichiers image de carte n\'est pas indiqué."},
            {"MAPVIEWER-00007", "Aucune image de carte générée."},
            {"MAPVIEWER-00008",
             "Impossible d\'ajouter des thèmes locaux."},
            {"MAPVIEWER-00009",
             "Impossible d\'ajouter des thèmes JDBC."},
            {"MAPVIEWER-00010",
             "Erreur lors du chargement du fichier de configuration MapViewer."},
            {"MAPVIEWER-00011",
             "Erreur lors de la création d\'une source de données de carte."},
            {"MAPVIEWER-00012",
             "Erreur lors du cryptage du mot de passe de la source de données dans le fichier de configuration."},
            {"MAPVIEWER-00013",
             "Les mots de passe en clair du fichier de configuration doivent comporter le préfixe \"!\" (point d\'exclamation)."},
            {"MAPVIEWER-00014",
             "Erreur lors de l\'ajout d\'un style MARKER à partir d\'une URL d\'image."},
            {"MAPVIEWER-00015",
             "Impossible d\'extraire une image à partir de l\'URL donnée"},
            {"MAPVIEWER-00016",
             "Erreur lors de la tentative d\'effacement d\'un cache de métadonnées de mapping."},
            {"MAPVIEWER-00017",
             "MapViewer n\'est pas prêt. Réessayez ultérieurement."},
            {"MAPVIEWER-00018",
             "Erreur lors de l\'analyse d\'une demande de carte XML."},
            {"MAPVIEWER-00019",
             "La source de données indiquée n\'existe pas."},
            {"MAPVIEWER-00020",
             "Demande XML d\'administration ou d\'utilisation générale non valide."},
            {"MAPVIEWER-00021",
             "Aucune source de données indiquée dans la demande XML."},
            {"MAPVIEWER-00101",
             "Demande de carte XML : élément \'geoFeature\' non valide détecté."},
            {"MAPVIEWER-00102",
             "Demande de carte XML : élément \'box\' non valide détecté."},
            {"MAPVIEWER-00103",
             "Demande de carte XML : une géométrie doit être définie pour l\'élément \'geoFeature\'."},
            {"MAPVIEWER-00104",
             "Demande de carte XML : définition de géométrie non valide détectée."},
            {"MAPVIEWER-00105",
             "Demande de carte XML : \'geoFeature\' ne prend pas en charge les adresses postales."},
            {"MAPVIEWER-00106",
             "Demande de carte XML : définition de thème JDBC non valide."},
            {"MAPVIEWER-00107",
             "Demande de carte XML : l\'élément \'center\' ne contient aucun sous-élément \'geoFeature\'."},
            {"MAPVIEWER-00108",
             "Demande de carte XML : l\'élément \'center\' doit définir un attribut \'size\' ou \'scale\'."},
            {"MAPVIEWER-00109",
             "Demande de carte XML : valeur de taille ou d\'échelle de carte non valide."},
            {"MAPVIEWER-00110",
             "Demande de carte XML : largeur/hauteur de carte non valide."},
            {"MAPVIEWER-00111",
             "Demande de carte XML : plage d\'échelle (min/max) de thème non valide."},
            {"MAPVIEWER-00112",
             "Demande de carte XML : thème WMS non valide indiqué."},
            {"MAPVIEWER-00113",
             "Droit d\'accès refusé pour cette opération."},
            {"MAPVIEWER-00114",
             "Type non valide pour le paramètre de liaison dynamique."},
            {"MAPVIEWER-00115",
             "list_predefined_themes : aucune carte de base trouvée pour la mosaïque de cartes."},
            {"MAPVIEWER-00116",
             "list_predefined_themes : mosaïque de cartes introuvable."},
            {"MAPVIEWER-06001", "Valeur de largeur FOI incorrecte."},
            {"MAPVIEWER-06002", "Valeur de hauteur FOI incorrecte."},
            {"MAPVIEWER-06003", "Valeur ratX FOI incorrecte."},
            {"MAPVIEWER-06004", "Valeur ratY FOI incorrecte."},
            {"MAPVIEWER-06005", "Valeur de boîte englobante FOI incorrecte."},
            {"MAPVIEWER-06006", "Erreur lors de la recomposition d\'un FOI. "},
            {"MAPVIEWER-06007", "Erreur lors de la recomposition d\'un FIG."},
            {"MAPVIEWER-06008", "Erreur lors de la recomposition d\'un POI."},
            {"MAPVIEWER-06009",
             "Erreur lors du traitement d\'une demande FOI."},
            {"MAPVIEWER-06010",
             "Impossible d\'obtenir les informations de fonction de style à partir de la base de données."},
            {"MAPVIEWER-06011", "Type de demande FOI non pris en charge."},
            {"MAPVIEWER-06012", "Numéro de version FOI incorrect."},
            {"MAPVIEWER-06013", "Numéro \'gtype\' FIG incorrect."},
            {"MAPVIEWER-06014", "Style FOI introuvable."},
            {"MAPVIEWER-06015",
             "Nom de cache de carte manquant pour le thème FOI de bordure."},
            {"MAPVIEWER-06016",
             "FOI basé sur un thème JDBC : prise en charge désactivée pour la source de données indiquée."},
            {"MAPVIEWER-06017",
             "Créer une tâche admin de mosaïque : mosaïque de cartes introuvable."},
            {"MAPVIEWER-06018",
             "Lecture impossible à partir de la vue USER_SDO_TILE_ADMIN_TASKS."}
    };
}
