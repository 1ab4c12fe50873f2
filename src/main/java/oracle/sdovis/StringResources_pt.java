/*
 * Holds Portuguese messages for the MAPVIEWER keys in a ListResourceBundle. Because the class name
 * carries the _pt suffix, ResourceBundle.getBundle selects it for a Portuguese locale. The
 * framework does not read the contents field itself: it calls getContents, copies the key/value
 * pairs into a lookup map on first use, and answers later getString calls from that map. Keys
 * missing here are searched for in the parent bundle.
 */
package oracle.sdovis;

import java.util.ListResourceBundle;

/**
 * ResourceBundle.getBundle creates this class by name through reflection, which is why it is
 * public and relies on the implicit no-argument constructor.
 */
public class StringResources_pt extends ListResourceBundle
{
  /**
   * Exposes the message table to ListResourceBundle, which treats element 0 of each row as the key
   * and element 1 as the localized value.
   */
  public Object[][] getContents()
  {
    // No copy is made, so each call returns the single static array.
    return contents;
  }
  static final Object[][] contents = {
      {"MAPVIEWER-01000","N\u00e3o existem temas para apresenta\u00e7\u00e3o."},
      {"MAPVIEWER-01001","N\u00e3o \u00e9 poss\u00edvel carregar o mapa de base."},
      {"MAPVIEWER-01002","N\u00e3o \u00e9 poss\u00edvel carregar o tema. "},
      {"MAPVIEWER-01003","N\u00e3o \u00e9 poss\u00edvel carregar o estilo. "},
      {"MAPVIEWER-01004","Os Temas Circundantes devolveram um MBR nulo. Os temas n\u00e3o foram apresentados."},
      {"MAPVIEWER-01005","N\u00e3o existem dados espaciais para apresenta\u00e7\u00e3o."},
      {"MAPVIEWER-01006","O tipo de estilo \u00e9 inv\u00e1lido para as funcionalidades de Ponto."},
      {"MAPVIEWER-01007","A funcionalidade n\u00e3o tem representa\u00e7\u00e3o geom\u00e9trica."},
      {"MAPVIEWER-01008","N\u00e3o \u00e9 poss\u00edvel analisar a cadeia de caracteres de estilo em xml: falta a \" de fecho"},
      {"MAPVIEWER-01009","Foi especificada uma classe de estilo inv\u00e1lida na cadeia de caracteres de estilo em xml."},
      {"MAPVIEWER-01010","N\u00e3o \u00e9 poss\u00edvel criar o estilo a partir de uma cadeia de caracteres em XML que n\u00e3o defina a classe de estilo."},
      {"MAPVIEWER-01011","N\u00e3o \u00e9 poss\u00edvel encontrar um apresentador de imagens personalizadas para o formato:"},
      {"MAPVIEWER-01012","N\u00e3o \u00e9 poss\u00edvel criar a imagem para apresenta\u00e7\u00e3o a partir da matriz de bytes."},
      {"MAPVIEWER-01013","A defini\u00e7\u00e3o do mapa de base \u00e9 inv\u00e1lida."},
      {"MAPVIEWER-01014","A defini\u00e7\u00e3o das regras de estilo s\u00e3o inv\u00e1lidas."},
      {"MAPVIEWER-01015","Incapaz de obter a defini\u00e7\u00e3o do tema."},
      {"MAPVIEWER-01016","Tema com regras de estilo n\u00e3o definidas."},
      {"MAPVIEWER-01017","O atributo da coluna da imagem n\u00e3o est\u00e1 definido na defini\u00e7\u00e3o do tema de imagem."},
      {"MAPVIEWER-01018","O atributo do formato da imagem n\u00e3o est\u00e1 definido na defini\u00e7\u00e3o do tema de imagem."},
      {"MAPVIEWER-01019","Falta um ou v\u00e1rios atributos da defini\u00e7\u00e3o do tema de imagem."},
      {"MAPVIEWER-01020","O atributo do nome da rede n\u00e3o est\u00e1 definido na defini\u00e7\u00e3o do tema de rede."},
      {"MAPVIEWER-01021","O atributo do nome da topologia n\u00e3o est\u00e1 definido na defini\u00e7\u00e3o do tema de topologia."},
      {"MAPVIEWER-01022","O atributo do URL do servi\u00e7o do WFS n\u00e3o est\u00e1 definido na defini\u00e7\u00e3o do tema de WFS."},
      {"MAPVIEWER-01023","Incapaz de encontrar a entrada na tabela ALL_SDO_GEOM_METADATA para o tema:"},
      {"MAPVIEWER-01024","Incapaz de converter o SRID da janela de consulta para o SRID do tema."},
      {"MAPVIEWER-01025","N\u00e3o \u00e9 poss\u00edvel utilizar o modo de escala de ratio com o tema com o SRID desconhecido."},
      {"MAPVIEWER-01026","Incapaz de obter uma inst\u00e2ncia do fornecedor espacial."},
      {"MAPVIEWER-01027","\u00c9 necess\u00e1rio que o tema de geometria personalizado tenha um fornecedor de dados espaciais definido."},
      {"MAPVIEWER-01028","O fornecedor dos dados espaciais personalizados \u00e9 nulo."},
      {"MAPVIEWER-01029","A coluna da geometria n\u00e3o est\u00e1 definida para o tema da geometria din\u00e2mica."},
      {"MAPVIEWER-01030","\u00c9 necess\u00e1rio um conjunto de quatro pontos de interroga\u00e7\u00e3o separados por v\u00edrgulas para definir um tema de geometria com um SDO_FILTER din\u00e2mico."},
      {"MAPVIEWER-01031","N\u00e3o existem par\u00e2metros de associa\u00e7\u00e3o definidos suficientes."},
      {"MAPVIEWER-01032","A extens\u00e3o espacial do GeoRaster \u00e9 nula."},
      {"MAPVIEWER-01033","O valor m\u00ednimo de alongamento da imagem \u00e9 inv\u00e1lido."},
      {"MAPVIEWER-01034","O valor m\u00e1ximo de alongamento da imagem \u00e9 inv\u00e1lido."},
      {"MAPVIEWER-01035","O valor de brilho \u00e9 inv\u00e1lido."},
      {"MAPVIEWER-01036","O valor de brilho n\u00e3o est\u00e1 definido para o processamento da imagem."},
      {"MAPVIEWER-01037","O valor de contraste \u00e9 inv\u00e1lido."},
      {"MAPVIEWER-01038","O valor de contraste n\u00e3o est\u00e1 definido para o processamento da imagem."},
      {"MAPVIEWER-01039","O valor de limiar \u00e9 inv\u00e1lido."},
      {"MAPVIEWER-01040","O valor de limiar m\u00ednimo \u00e9 inv\u00e1lido."},
      {"MAPVIEWER-01041","O valor de limiar m\u00e1ximo \u00e9 inv\u00e1lido."},
      {"MAPVIEWER-01042","O tipo de coluna de imagem do tema imagem \u00e9 inv\u00e1lido."},
      {"MAPVIEWER-01043","A categoria da rede \u00e9 nula."},
      {"MAPVIEWER-01044","O tipo de geometria da rede \u00e9 nulo."},
      {"MAPVIEWER-01045","Coluna de topologia n\u00e3o definida para o tema topologia."},
      {"MAPVIEWER-01046","O URL do servidor do tema do WFS \u00e9 nulo."},
      {"MAPVIEWER-01047","O URL do servidor do tema do WMS \u00e9 nulo."},
      {"MAPVIEWER-01048","N\u00e3o \u00e9 poss\u00edvel carregar a imagem do mapa do WMS."},
      {"MAPVIEWER-01049","A coluna X ou Y n\u00e3o foi encontrada na consulta de SQL."},

  };

}
