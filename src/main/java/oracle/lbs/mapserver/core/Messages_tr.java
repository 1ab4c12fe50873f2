/*
 * Supplies Turkish text for MapViewer error codes as a java.util.ListResourceBundle, so
 * ResourceBundle.getBundle picks this class when the requested locale's language is Turkish and
 * the bundle's base name matches the part before the _tr suffix. Each key is a code string such as
 * MAPVIEWER-00001, and its value is the message for that code. ListResourceBundle calls
 * getContents when the bundle is first needed and builds its key lookup from the returned pairs. A
 * lookup for a key absent here moves on to the parent bundle, and MissingResourceException follows
 * only if no bundle in the chain has the key.
 */
package oracle.lbs.mapserver.core;

import java.util.ListResourceBundle;

/**
 * The resource bundle that contains mapviewer error messages in Turkish.
 */
public class Messages_tr extends ListResourceBundle
{
   /**
    * Called by ListResourceBundle while it loads, not by MapViewer code directly; the Turkish
    * table is reached only through ResourceBundle lookups such as getString or getObject on this
    * bundle.
    */
   @Override
   public Object[][] getContents ()
   {
      // Hands back the static array itself rather than a copy, so every instance reads the one
      // table. ListResourceBundle copies the pairs into its own lookup when it first loads, so a
      // bundle that has already loaded would not see later changes to the array's elements.
      return contents;
   }

   static final Object[][] contents = {

      {"MAPVIEWER-00001", "İstekte 'xml_request' parametresi bulunmadı."},
      {"MAPVIEWER-00002", "Ücretsiz MapMaker alınamadı. Sunucu meşgul mü?"},
      {"MAPVIEWER-00003", "Eşleme oluşturulurken SQL hatası oluştu."},
      {"MAPVIEWER-00004", "Öntanımlı tema eklenemedi."},
      {"MAPVIEWER-00005", "Ham resim verileri sıkıştırılırken hata."},
      {"MAPVIEWER-00006", "Eşleme resim dosyalarının kaydedileceği konum belirtilmedi."},
      {"MAPVIEWER-00007", "Eşleme resmi oluşturulmadı."},
      {"MAPVIEWER-00008", "Yerel temalar eklenemedi."},
      {"MAPVIEWER-00009", "JDBC temaları eklenemedi."},
      {"MAPVIEWER-00010", "MapViewer konfigürasyon dosyası yüklenirken hata oluştu."},
      {"MAPVIEWER-00011", "Eşleme veri kaynağı oluşturulurken hata."},
      {"MAPVIEWER-00012", "Konfigürasyon dosyasında veri kaynağı parolası gölgelenirken hata oluştu."},
      {"MAPVIEWER-00013", "Konfigürasyon dosyasındaki düz metin parolaları '!' (ünlem işareti) ile başlamalıdır."},
      {"MAPVIEWER-00014", "Resim URL''sinden bir MARKER stili eklenirken hata oluştu."},
      {"MAPVIEWER-00015", "Verilen URL''den resim getirilemedi"},
      {"MAPVIEWER-00016", "Eşleme meta verileri önbelleği temizlemeye çalışılırken hata oluştu."},
      {"MAPVIEWER-00017", "MapViewer hazır değil. Lütfen daha sonra tekrar deneyin."},
      {"MAPVIEWER-00018", "XML eşleme isteği ayrıştırılırken hata oluştu."},
      {"MAPVIEWER-00019", "Belirtilen veri kaynağı mevcut değil."},
      {"MAPVIEWER-00020", "Geçersiz genel amaçlı veya yönetici XML isteği."},
      {"MAPVIEWER-00021", "XML isteğinde veri kaynağı belirtilmedi."},

      {"MAPVIEWER-00101", "XML eşleme isteği: geçersiz 'geoFeature' öğesi bulundu."},
      {"MAPVIEWER-00102", "XML eşleme isteği: geçersiz 'box' öğesi bulundu."},
      {"MAPVIEWER-00103", "XML eşleme isteği: 'geoFeature' öğesi için bir geometri tanımlanmalıdır."},
      {"MAPVIEWER-00104", "XML eşleme isteği: geçersiz geometri tanımı bulundu."},
      {"MAPVIEWER-00105", "XML eşleme isteği: 'geoFeature', posta adresini desteklemiyor."},
      {"MAPVIEWER-00106", "XML eşleme isteği: geçersiz JDBC tema tanımı."},
      {"MAPVIEWER-00107", "XML eşleme isteği: 'center' öğesi 'geoFeature' alt öğesini içermiyor."},
      {"MAPVIEWER-00108", "XML eşleme isteği: 'center' öğesinin bir 'size' veya 'scale' özelliği tanımlaması gerekir."},
      {"MAPVIEWER-00109", "XML eşleme isteği: geçersiz eşleme boyutu veya ölçek değeri."},
      {"MAPVIEWER-00110", "XML eşleme isteği: geçersiz eşleme yüksekliği/genişliği."},
      {"MAPVIEWER-00111", "XML eşleme isteği: geçersiz tema (minimum/maksimum) ölçek aralığı."},
      {"MAPVIEWER-00112", "XML eşleme isteği: geçersiz WMS teması belirtildi."},
      {"MAPVIEWER-00113", "Bu işleme izin verilmedi."},
      {"MAPVIEWER-00114", "Dinamik bağlama parametresi için geçersiz tür."},
      {"MAPVIEWER-00115", "list_predefined_themes: Eşleme döşeme katmanı için temel eşleme bulunamadı."},
      {"MAPVIEWER-00116", "list_predefined_themes: Eşleme döşeme katmanı bulunamadı."},
      {"MAPVIEWER-06001", "FOI genişlik değeri yanlış."},
      {"MAPVIEWER-06002", "FOI yükseklik değeri yanlış."},
      {"MAPVIEWER-06003", "FOI ratX değeri yanlış."},
      {"MAPVIEWER-06004", "FOI ratY değeri yanlış."},
      {"MAPVIEWER-06005", "FOI sınırlayan kutu değeri yanlış."},
      {"MAPVIEWER-06006", "FOI dönüştürülürken hata oluştu. "},
      {"MAPVIEWER-06007", "FIG dönüştürülürken hata oluştu."},
      {"MAPVIEWER-06008", "POI dönüştürülürken hata oluştu."},
      {"MAPVIEWER-06009", "FOI isteği işlenirken hata oluştu."},
      {"MAPVIEWER-06010", "Veritabanından stil özelliği bilgisi alınamıyor."},
      {"MAPVIEWER-06011", "Desteklenmeyen FOI istek türü."},
      {"MAPVIEWER-06012", "Yanlış FOI sürüm numarası."},
      {"MAPVIEWER-06013", "Yanlış FIG 'gtype' numarası."},
      {"MAPVIEWER-06014", "FOI stili bulunamadı."},
      {"MAPVIEWER-06015", "Sınırlayan FOI teması için eşleme önbelleği adı yok."},
      {"MAPVIEWER-06016", "FOI desteğine dayalı JDBC teması, belirtilen veri kaynağı için devre dışı bırakıldı."},
      {"MAPVIEWER-06017", "Eşleme yaratma yönetim görevi: Eşleme döşeme katmanı bulunamadı."},
      {"MAPVIEWER-06018", "USER_SDO_TILE_ADMIN_TASKS görünümünden okunamıyor."},
      {"MAPVIEWER-06019", "Geçersiz Uzamsal Başvuru Sistemi. Bu, geçersiz Uzamsal Başvuru No'sundan veya Uzamsal Başvuru Sistemi bilgilerini almak için kullanılabilir veritabanı bağlantısı olmamasından kaynaklanıyor olabilir."},
      {"MAPVIEWER-06020", "Geçersiz eşleme döşeme katmanı adı. Eşleme döşeme katmanı adlarında \".\" kullanılamaz. "},
      {"MAPVIEWER-06021", "Eşleme döşeme katmanı adı boş. Eşleme döşeme katmanı yaratılamıyor."},
      {"MAPVIEWER-06022", "Eşleme kaynağı adaptör sınıfı yüklenemiyor."},
      {"MAPVIEWER-06023", "Veritabanı eşleme döşeme katmanı konfigürasyonu güncellenemiyor."},
      {"MAPVIEWER-06024", "<internal_map_source> yantümcesi veya <external_map_source> yantümcesi tanımlanmalıdır"},
      {"MAPVIEWER-06025", "Yakınlaştırma düzeyleri tanımı eksik."},
      {"MAPVIEWER-06026", "Koordinat sistemi tanımı eksik."},
      {"MAPVIEWER-06027", "Eşleme kaynak adaptörü sınıfı boş."},
      {"MAPVIEWER-06028", "Nitelik adı boş (null) ve yoksayılmış."},
      {"MAPVIEWER-06029", "Geçersiz döşeme resmi genişlik/yükseklik tanımı"},
      {"MAPVIEWER-06030", "Yanlış yakınlaştırma düzeyleri tanımı."},
      {"MAPVIEWER-06031", "Koordinat tanımı ayrıştırılamıyor."},
      {"MAPVIEWER-06032", "Veri kaynağı boş olamaz."},
      {"MAPVIEWER-06033", "Dahili eşleme kaynağı için temel eşleme boş olamaz."},
      {"MAPVIEWER-06034", "Veri kaynağı yok."},
      {"MAPVIEWER-06035", "Temel eşleme yok."},
      {"MAPVIEWER-06036", "MapTileServer hazır değil. Lütfen daha sonra tekrar deneyin."},
      {"MAPVIEWER-06037", "Bu görevi gerçekleştirmek için yönetici kullanıcı olarak oturum açmalısınız."},
      {"MAPVIEWER-06038", "scale, tile_width, tile_height tanımlarının tümü boş olamaz."},
      {"MAPVIEWER-06039", "Kullanılabilir eşleme verisi birim dönüştürme bilgisi yok. Mesh kuralları oluşturulamıyor."},
      {"MAPVIEWER-06040", "Eşleme döşeme sunucusu kapatılıyor!"},
      {"MAPVIEWER-06041", "Geçersiz yakınlaştırma düzeyi."},
      {"MAPVIEWER-06042", "MapViewer hazır değil."},
      {"MAPVIEWER-06043", "Veritabanında eşleme döşeme katmanı konfigürasyonuna erişilemiyor."},
      {"MAPVIEWER-06044", "Eşleme döşeme, döşeme isteğinde doğru belirlenmedi."},
      {"MAPVIEWER-06045", "Dizin yaratılamıyor."},
      {"MAPVIEWER-06046", "Eşleme döşeme katmanı konfigürasyonu veritabanına eklenemiyor."},
      {"MAPVIEWER-06047", "Eşleme döşeme katmanı bulunamadı."},
      {"MAPVIEWER-06048", "Adaptör jar dosyası veritabanına yüklenemedi."},
      {"MAPVIEWER-06049", "İstekte <map_tile_server_admin_request> etiketi eksik."},
      {"MAPVIEWER-06050", "İstekte eşleme döşeme katmanı tanımı eksik."},
      {"MAPVIEWER-06051", "Bilinmeyen istek türü."},
      {"MAPVIEWER-06052", "xml isteği ayrıştırılırken hata oluştu."},
      {"MAPVIEWER-06053", "Yakınlaştırma düzeyi veya ölçek belirlenmemiş veya geçersiz."},
      {"MAPVIEWER-06054", "İstekte döşeme konumu tanımı eksik. Döşeme mesh kodu veya döşeme konumu koordinatları (tx,ty) belirlenmelidir."},
      {"MAPVIEWER-06055", "İstekte eşleme konumu/boyutu tanımı eksik. Eşleme sınırlayan kutusu (bbox) veya eşleme merkezi (cx,cy) ve eşleme boyutu (genişlik,yükseklik) belirlenmelidir."},
      {"MAPVIEWER-06056", "Geçersiz sınırlayan kutu tanımı."},
      {"MAPVIEWER-06057", "Aynı ada sahip bir eşleme döşeme katmanı zaten var."},

   };

}
