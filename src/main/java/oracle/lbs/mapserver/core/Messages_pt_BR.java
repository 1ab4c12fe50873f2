/*
 * Supplies the Brazilian Portuguese texts for the map server's error messages, keyed by codes of
 * the form MAPVIEWER-nnnnn. ResourceBundle.getBundle selects this class for the pt_BR locale
 * because of the _pt_BR suffix on the base name. It then calls getContents once to build its
 * key-to-text map. A key absent from this table is looked up in the parent bundle for a more
 * general locale, so a code kept under the same key in every language bundle resolves to the
 * matching translation. The class keeps no instance state; all its data sits in the static table
 * below.
 */
package oracle.lbs.mapserver.core;

import java.util.ListResourceBundle;

/**
 *   Creates a bundle for messages
 */
public class Messages_pt_BR extends ListResourceBundle
{
    /**
     * ListResourceBundle calls this the first time any key is looked up on this bundle, not on
     * every lookup. It copies the returned rows into an internal hash map, so each later getString
     * costs one map access rather than a scan of the array.
     */
    @Override
    public Object[][] getContents()
    {
        // Returns the shared static array itself, not a copy. The field is filled when the class
        // is initialized, so it is ready before any instance exists, even though it is declared
        // below this method.
        return contents;
    }
    static final Object[][] contents =
    {
        {"MAPVIEWER-00001", "Nenhum par\u00E2metro 'xml_request' encontrado na solicita\u00E7\u00E3o."},
        {"MAPVIEWER-00002", "N\u00E3o foi poss\u00EDvel obter um MapMaker. O servidor est\u00E1 ocupado?"},
        {"MAPVIEWER-00003", "Ocorreu um erro de SQL ao gerar mapa."},
        {"MAPVIEWER-00004", "N\u00E3o \u00E9 poss\u00EDvel adicionar um tema predefinido."},
        {"MAPVIEWER-00005", "Erro ao compactar dados de imagem brutos."},
        {"MAPVIEWER-00006", "Local para salvar arquivos de imagem de mapa n\u00E3o especificado."},
        {"MAPVIEWER-00007", "Nenhuma imagem de mapa gerada."},
        {"MAPVIEWER-00008", "N\u00E3o \u00E9 poss\u00EDvel adicionar tema(s) local(is)."},
        {"MAPVIEWER-00009", "N\u00E3o \u00E9 poss\u00EDvel adicionar tema(s) JDBC."},
        {"MAPVIEWER-00010", "Erro ao carregar arquivo de configura\u00E7\u00E3o MapViewer."},
        {"MAPVIEWER-00011", "Erro ao criar uma origem de dados de mapas."},
        {"MAPVIEWER-00012", "Erro ao ofuscar senha da origem de dados no arquivo de configura\u00E7\u00E3o."},
        {"MAPVIEWER-00013", "As senhas de texto n\u00E3o criptografado no arquivo de configura\u00E7\u00E3o devem ser prefixadas com um '!' (ponto de exclama\u00E7\u00E3o)."},
        {"MAPVIEWER-00014", "Erro ao adicionar um estilo MARKER do URL de uma imagem."},
        {"MAPVIEWER-00015", "N\u00E3o \u00E9 poss\u00EDvel extrair imagem do URL fornecido"},
        {"MAPVIEWER-00016", "Erro ao tentar limpar um cache de metadados de mapeamento."},
        {"MAPVIEWER-00017", "O MapViewer n\u00E3o est\u00E1 pronto. Tente novamente mais tarde."},
        {"MAPVIEWER-00018", "Erro de parse em uma solicita\u00E7\u00E3o de mapa XML."},
        {"MAPVIEWER-00019", "A origem de dados especificada n\u00E3o existe."},
        {"MAPVIEWER-00020", "Solicita\u00E7\u00E3o para fins gerais ou XML do administrador inv\u00E1lida."},
        {"MAPVIEWER-00021", "Nenhuma origem de dados especificada na solicita\u00E7\u00E3o de XML."},
        {"MAPVIEWER-00101", "solicita\u00E7\u00E3o de mapa XML: elemento 'geoFeature' inv\u00E1lido encontrado."},
        {"MAPVIEWER-00102", "solicita\u00E7\u00E3o de mapa XML: elemento 'box' inv\u00E1lido encontrado."},
        {"MAPVIEWER-00103", "solicita\u00E7\u00E3o de mapa XML: elemento 'geoFeature' deve ter uma geometria definida."},
        {"MAPVIEWER-00104", "solicita\u00E7\u00E3o de mapa XML: defini\u00E7\u00E3o de geometria inv\u00E1lida encontrada."},
        {"MAPVIEWER-00105", "solicita\u00E7\u00E3o de mapa XML: 'geoFeature' n\u00E3o suporta endere\u00E7o postal."},
        {"MAPVIEWER-00106", "solicita\u00E7\u00E3o de mapa XML: defini\u00E7\u00E3o de tema JDBC inv\u00E1lida."},
        {"MAPVIEWER-00107", "solicita\u00E7\u00E3o de mapa XML: elemento 'center' n\u00E3o cont\u00E9m um subelemento 'geoFeature'."},
        {"MAPVIEWER-00108", "solicita\u00E7\u00E3o de mapa XML: elemento 'center' deve definir um atributo 'size' ou 'scale'."},
        {"MAPVIEWER-00109", "solicita\u00E7\u00E3o de mapa XML: tamanho ou valor de escala do mapa inv\u00E1lido."},
        {"MAPVIEWER-00110", "solicita\u00E7\u00E3o de mapa XML: altura/largura de mapa inv\u00E1lida."},
        {"MAPVIEWER-00111", "solicita\u00E7\u00E3o de mapa XML: intervalo da escala (min/m\u00E1x) de temas inv\u00E1lido."},
        {"MAPVIEWER-00112", "solicita\u00E7\u00E3o de mapa XML: tema WMS inv\u00E1lido especificado."},
        {"MAPVIEWER-00113", "Permiss\u00E3o negada para essa opera\u00E7\u00E3o."},
        {"MAPVIEWER-00114", "Tipo inv\u00E1lido para par\u00E2metro de associa\u00E7\u00E3o din\u00E2mico."},
        {"MAPVIEWER-00115", "list_predefined_themes: Nenhum mapa de base encontrado para a camada lado a lado do mapa."},
        {"MAPVIEWER-00116", "list_predefined_themes: Camada lado a lado do mapa n\u00E3o encontrada."},
        {"MAPVIEWER-06001", "Valor da largura FOI incorreto."},
        {"MAPVIEWER-06002", "Valor da altura FOI incorreto."},
        {"MAPVIEWER-06003", "Valor ratX FOI incorreto."},
        {"MAPVIEWER-06004", "Valor ratY FOI incorreto."},
        {"MAPVIEWER-06005", "Valor do quadro delimitador FOI incorreto."},
        {"MAPVIEWER-06006", "Erro ao converter um FOI. "},
        {"MAPVIEWER-06007", "Erro ao converter um FIG."},
        {"MAPVIEWER-06008", "Erro ao converter um POI."},
        {"MAPVIEWER-06009", "Erro ao processar uma solicita\u00E7\u00E3o FOI."},
        {"MAPVIEWER-06010", "N\u00E3o \u00E9 poss\u00EDvel obter informa\u00E7\u00F5es do recurso de estilo no banco de dados."},
        {"MAPVIEWER-06011", "Tipo de solicita\u00E7\u00E3o FOI n\u00E3o suportada."},
        {"MAPVIEWER-06012", "N\u00FAmero da vers\u00E3o do FOI incorreto."},
        {"MAPVIEWER-06013", "N\u00FAmero do 'gtype' do FIG incorreto."},
        {"MAPVIEWER-06014", "Estilo do FOI n\u00E3o encontrado."},
        {"MAPVIEWER-06015", "Falta o nome do cache de mapa para o tema FOI delimitador."},
        {"MAPVIEWER-06016", "O suporte a FOI baseado em tema JDBC est\u00E1 desativado para a origem de dados estipulada."},
        {"MAPVIEWER-06017", "Criar tarefa administrativa lado a lado: Camada lado a lado do mapa n\u00E3o encontrada."},
        {"MAPVIEWER-06018", "N\u00E3o \u00E9 poss\u00EDvel ler da view USER_SDO_TILE_ADMIN_TASKS."}
    };
}
