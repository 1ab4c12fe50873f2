/*
 * Supplies Japanese text for MapViewer error codes as a ListResourceBundle, so that
 * ResourceBundle.getBundle can pick it for a Japanese locale by its _ja suffix. The only state is
 * the static contents table of code and message pairs, which getContents hands to the base class
 * for key lookup.
 */
package oracle.lbs.mapserver.core;

import java.util.ListResourceBundle;

public class Messages_ja extends ListResourceBundle
{
   /**
    * ResourceBundle.getBundle creates bundle classes through a public no-argument constructor, so
    * this one must stay public and take no arguments.
    */
   public Messages_ja()
   {
   }

   /**
    * The base class calls this once when it first needs the table and builds its key map from the
    * pairs. A code that is not in the table falls through to the parent bundle, and getString
    * throws MissingResourceException if no bundle has it.
    */
   public Object[][] getContents()
   {
      // Returns the shared static array itself, not a copy, so every instance reads the same
      // pairs.
      return contents;
   }

   /**
    * Each row is a key and its message, and every message here is a String so getString can read
    * it. Keys are grouped by number range: general request and server codes, XML map request
    * parsing codes, then FOI handling codes.
    */
   static final Object[][] contents = 
   {
      {"MAPVIEWER-00001", "'xml_request'パラメータがリクエストで見つかりません。"},
      {"MAPVIEWER-00002", "無償のMapMakerを取得できませんでした。サーバーは動作中ですか。"},
      {"MAPVIEWER-00003", "mapを生成中にSQLエラーが発生しました。"},
      {"MAPVIEWER-00004", "定義済のテーマを追加できません。"},
      {"MAPVIEWER-00005", "画像データを圧縮中にエラーが発生しました。"},
      {"MAPVIEWER-00006", "map画像ファイルを保存する場所が指定されていません。"},
      {"MAPVIEWER-00007", "map画像は生成されませんでした。"},
      {"MAPVIEWER-00008", "ローカル・テーマを追加できません。"},
      {"MAPVIEWER-00009", "JDBCテーマを追加できません。"},
      {"MAPVIEWER-00010", "MapViewerコンフィギュレーション・ファイルをロード中にエラーが発生しました。"},
      {"MAPVIEWER-00011", "mapデータソースを作成中にエラーが発生しました。"},
      {"MAPVIEWER-00012", "コンフィグ・ファイルでデータソース・パスワードを不明瞭化中にエラーが発生しました。"},
      {"MAPVIEWER-00013", "コンフィグ・ファイルのクリアテキスト・パスワードは、'!' (感嘆符)で始まる必要があります。"},
      {"MAPVIEWER-00014", "イメージURLからマーカー・スタイルを追加中にエラーが発生しました。"},
      {"MAPVIEWER-00015", "指定したURLから画像をフェッチできません"},
      {"MAPVIEWER-00016", "マッピング・メタデータ・キャッシュを消去中にエラーが発生しました。"},
      {"MAPVIEWER-00017", "MapViewerが利用できません。しばらくしてから再試行してください。"},
      {"MAPVIEWER-00018", "XML mapリクエストを解析中にエラーが発生しました。"},
      {"MAPVIEWER-00019", "指定したデータソースが存在しません。"},
      {"MAPVIEWER-00020", "無効な汎用またはadmin XMLリクエストです。"},
      {"MAPVIEWER-00021", "XMLリクエストにデータソースが指定されていません。"},

      // XML map request parsing errors
      {"MAPVIEWER-00101", "XML mapリクエスト: 無効な'geoFeature'エレメントが見つかりました。"},
      {"MAPVIEWER-00102", "XML mapリクエスト: 無効な'box'エレメントが見つかりました。"},
      {"MAPVIEWER-00103", "XML mapリクエスト: 'geoFeature'エレメントにジオメトリを定義する必要があります。"},
      {"MAPVIEWER-00104", "XML mapリクエスト: 無効なジオメトリの定義が見つかりました。"},
      {"MAPVIEWER-00105", "XML mapリクエスト: 'geoFeature'では住所をサポートしていません。"},
      {"MAPVIEWER-00106", "XML mapリクエスト: 無効なJDBCテーマの定義です。"},
      {"MAPVIEWER-00107", "XML mapリクエスト: 'center'エレメントには'geoFeature'サブエレメントが含まれていません。"},
      {"MAPVIEWER-00108", "XML mapリクエスト: 'center'エレメントでは'size'または'scale'属性を定義する必要があります。"},
      {"MAPVIEWER-00109", "XML mapリクエスト: 無効なmap sizeまたはscale値です。"},
      {"MAPVIEWER-00110", "XML mapリクエスト: 無効なmap height/widthです。"},
      {"MAPVIEWER-00111", "XML mapリクエスト: 無効なテーマ(min/max) scale範囲です。"},
      {"MAPVIEWER-00112", "XML mapリクエスト: 無効なWMSテーマが指定されました。"},
      {"MAPVIEWER-00113", "この操作への権限がありません。"},
      {"MAPVIEWER-00114", "動的バインディング・パラメータの無効なタイプです。"},
      {"MAPVIEWER-00115", "list_predefined_themes: マップ・タイル・レイヤーのベース・マップが見つかりません。"},
      {"MAPVIEWER-00116", "list_predefined_themes: マップ・タイル・レイヤーが見つかりません。"},
      // FOI handling errors
      {"MAPVIEWER-06001", "FOI width値が間違っています。"},
      {"MAPVIEWER-06002", "FOI height値が間違っています。"},
      {"MAPVIEWER-06003", "FOI ratX値が間違っています。"},
      {"MAPVIEWER-06004", "FOI ratY値が間違っています。"},
      {"MAPVIEWER-06005", "FOI bounding box値が間違っています。"},
      {"MAPVIEWER-06006", "FOIを描画中にエラーが発生しました。 "},
      {"MAPVIEWER-06007", "FIGを描画中にエラーが発生しました。"},
      {"MAPVIEWER-06008", "POIを描画中にエラーが発生しました。"},
      {"MAPVIEWER-06009", "FOIリクエストを処理中にエラーが発生しました。"},
      {"MAPVIEWER-06010", "データベースからスタイル機能情報を取得できません。"},
      {"MAPVIEWER-06011", "サポートされていないFOI requestタイプです。"},
      {"MAPVIEWER-06012", "FOI version番号が不適切です。"},
      {"MAPVIEWER-06013", "FIG 'gtype'番号が不適切です。"},
      {"MAPVIEWER-06014", "FOIスタイルが見つかりません。"},
      {"MAPVIEWER-06015", "bounding FOI themeにMap cache名がありません。"},
      {"MAPVIEWER-06016", "指定されたデータソースではJDBCテーマ・ベースのFOIのサポートが無効になっています。"},
      {"MAPVIEWER-06017", "タイルの作成管理タスク: マップ・タイル・レイヤーが見つかりません。"},
      {"MAPVIEWER-06018", "ビューUSER_SDO_TILE_ADMIN_TASKSから読み取れません。"}

   };
}
