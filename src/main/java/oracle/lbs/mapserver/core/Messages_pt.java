/*
 * Gives Portuguese wording for the MAPVIEWER-nnnnn error codes. ResourceBundle.getBundle picks
 * this class for any locale whose language is pt, such as pt_PT or pt_BR, unless a more specific
 * class exists for that country. The static table reaches ListResourceBundle through getContents
 * and is copied into a lookup map on the first message request. After that, each getString call is
 * a map lookup by code. The codes cover general server and configuration errors, XML map request
 * checks, and FOI, FIG, POI and tile layer failures.
 */
package oracle.lbs.mapserver.core;

import java.util.ListResourceBundle;

/**
 * getBundle instantiates this class reflectively, which works because the class is public and
 * relies on Java's implicit public no-argument constructor. Messages for keys missing here come
 * from the parent bundle chain.
 */
public class Messages_pt extends ListResourceBundle
{
  /**
   * getKeys enumerates these codes together with any from the parent bundle, in no guaranteed
   * order, so the row order here carries no meaning for lookups.
   */
  public Object[][] getContents()
  {
    // Returns the same array object on every call. ListResourceBundle calls this only while its
    // lookup is still unbuilt, so for each instance the table is read at that first load alone.
    return contents;
  }
  
  /**
   * Single quotes around names such as xml_request, geoFeature and center are literal characters
   * in these values and need no escape in a Java string literal, unlike the double quotes in the
   * Polish table. Each row pairs one code with its message, and a row with a null element would
   * make the first lookup throw NullPointerException.
   */
  final static Object[][] contents = 
  {
    {"MAPVIEWER-00001", "Não foi encontrado nenhum parâmetro 'xml_request' no pedido."},
    {"MAPVIEWER-00002", "Não foi possível obter um MapMaker livre. O servidor está ocupado?"},
    {"MAPVIEWER-00003", "Ocorrência de erro de SQL durante a geração do mapa."},
    {"MAPVIEWER-00004", "Incapaz de acrescentar um tema predefinido."},
    {"MAPVIEWER-00005", "Erro na compressão dos dados da imagem desformatados."},
    {"MAPVIEWER-00006", "Não foi especificada a localização para gravação dos ficheiros de imagens dos mapas."},
    {"MAPVIEWER-00007", "Não foi gerada nenhuma imagem do mapa."},
    {"MAPVIEWER-00008", "Incapaz de acrescentar tema(s) local(is)."},
    {"MAPVIEWER-00009", "Incapaz de acrescentar tema(s) de JDBC."},
    {"MAPVIEWER-00010", "Erro no carregamento do ficheiro de configuração do MapViewer."},
    {"MAPVIEWER-00011", "Erro na criação da origem de dados do mapa."},
    {"MAPVIEWER-00012", "Erro na ofuscação da senha da origem de dados no ficheiro de configuração."},
    {"MAPVIEWER-00013", "É necessário que as senhas de texto simples no ficheiro de configuração tenham como prefixo um '!' (ponto de exclamação)."},
    {"MAPVIEWER-00014", "Erro na adição do estilo MARKER a partir do URL da imagem."},
    {"MAPVIEWER-00015", "Não é possível extrair a imagem a partir do URL fornecido"},
    {"MAPVIEWER-00016", "Erro na tentativa de limpeza da cache de metadados de correspondência."},
    {"MAPVIEWER-00017", "O MapViewer não está pronto. Tente novamente mais tarde."},
    {"MAPVIEWER-00018", "Erro na análise do pedido do mapa em XML."},
    {"MAPVIEWER-00019", "A origem de dados especificada não existe."},
    {"MAPVIEWER-00020", "O pedido em XML genérico ou de admin é inválido."},
    {"MAPVIEWER-00021", "Não foi especificada nenhuma origem de dados no pedido em XML."},
    {"MAPVIEWER-00101", "Pedido do mapa em XML: foi encontrado um elemento 'geoFeature' inválido."},
    {"MAPVIEWER-00102", "Pedido do mapa em XML: foi encontrado um elemento 'box' inválido."},
    {"MAPVIEWER-00103", "Pedido do mapa em XML: é necessário que o elemento 'geoFeature' tenha uma geometria definida."},
    {"MAPVIEWER-00104", "Pedido do mapa em XML: foi encontrada uma definição de geometria inválida."},
    {"MAPVIEWER-00105", "Pedido do mapa em XML: 'geoFeature' não suporta a morada."},
    {"MAPVIEWER-00106", "Pedido do mapa em XML: a definição do tema de JDBC é inválida."},
    {"MAPVIEWER-00107", "Pedido do mapa em XML: o elemento 'center' não contém um subelemento 'geoFeature'."},
    {"MAPVIEWER-00108", "Pedido do mapa em XML: é necessário que o elemento 'center' defina um atributo 'size' ou 'scale'."},
    {"MAPVIEWER-00109", "Pedido do mapa em XML: o valor da dimensão ou escala do mapa é inválido."},
    {"MAPVIEWER-00110", "Pedido do mapa em XML: a altura/largura do mapa é inválida."},
    {"MAPVIEWER-00111", "Pedido do mapa em XML: o intervalo de escalas (mín./máx.) do tema é inválido."},
    {"MAPVIEWER-00112", "Pedido do mapa em XML: foi especificado um tema de WMS inválido."},
    {"MAPVIEWER-00113", "Permissão recusada para esta operação."},
    {"MAPVIEWER-00114", "Tipo inválido para o parâmetro de associação dinâmico."},
    {"MAPVIEWER-00115", "list_predefined_themes: Não foi encontrado nenhum mapa de base para a camada de mosaicos do mapa."},
    {"MAPVIEWER-00116", "list_predefined_themes: A camada de mosaicos do mapa não foi encontrada."},
    {"MAPVIEWER-06001", "O valor de largura de FOI está incorrecto."},
    {"MAPVIEWER-06002", "O valor de altura de FOI está incorrecto."},
    {"MAPVIEWER-06003", "O valor ratX de FOI está incorrecto."},
    {"MAPVIEWER-06004", "O valor ratY de FOI está incorrecto."},
    {"MAPVIEWER-06005", "O valor de caixa circundante de FOI está incorrecto."},
    {"MAPVIEWER-06006", "Erro na apresentação de FOI. "},
    {"MAPVIEWER-06007", "Erro na apresentação de FIG."},
    {"MAPVIEWER-06008", "Erro na apresentação de POI."},
    {"MAPVIEWER-06009", "Erro no processamento do pedido de FOI."},
    {"MAPVIEWER-06010", "Não é possível obter as informações de funcionalidade de estilo da base de dados."},
    {"MAPVIEWER-06011", "O tipo de pedido de FOI não é suportado."},
    {"MAPVIEWER-06012", "O número da versão de FOI é incorrecto."},
    {"MAPVIEWER-06013", "O número de 'gtype' de FIG é incorrecto."},
    {"MAPVIEWER-06014", "O estilo de FOI não foi encontrado."},
    {"MAPVIEWER-06015", "Falta o nome da cache do mapa do tema de FOI circundante."},
    {"MAPVIEWER-06016", "O suporte de FOI baseado no tema do JDBC está desactivado para a origem de dados indicada."},
    {"MAPVIEWER-06017", "Criar tarefa de admin de mosaicos: A camada de mosaicos do mapa não foi encontrada."},
    {"MAPVIEWER-06018", "Não é possível ler a partir da vista USER_SDO_TILE_ADMIN_TASKS."},
  };
}
