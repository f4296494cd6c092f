/*
 * Supplies the Turkish texts of beanTex messages as a ListResourceBundle. The static table below
 * is returned by getContents and searched first on every lookup. The constructor sets a beanTex
 * instance as parent, so a key absent here is resolved through that bundle.
 */
package com.inet.viewer;

import java.util.ListResourceBundle;

/**
* Class contains strings of messages of beanTex
* language Turkish
*/
public class beanTex_tr extends ListResourceBundle
{
  /**
   * This table has the same keys as the Portuguese one, including "ok", "SecEx", "load" and the
   * four tree-structure messages, so it answers more keys on its own than the Hungarian or
   * Slovenian tables. The "of" entry maps to an empty String. That is still a present, non-null
   * value, so a lookup of "of" returns it and does not go on to the parent. Keys and values must
   * be non-null, or ListResourceBundle throws a NullPointerException.
   */
  static final Object[][] contents = {
    {"NoRN", "Rapor Adı Eksik!  (Set PARAM name=\"ReportName\"  value= ) veya setReportData(engine)"},
    {"FnoF", "Dosya Bulunamıyor: "},
    {"NoSrv", "Sunucu Hatası"},
    {"busy", "[Meşgul]"},
    {"page", "Sayfanın"},
    {"of", ""},
    {"PrOp", "Yazıcı Seçenekleri"},
    {"all", "Tüm"},
    {"from", "itibaren"},
    {"to_Label", "kadar"},
    {"curr", "Şimdiki"},
    {"ok", "Tamam"},
    {"canc", "İptal"},
    {"AbPr",  "Yazma İşlemini Durdur ..."},
    {"SecEx",  "Güvenlik Hatası !!!"},
    {"PriNo", "Yazıcı bulunamadı !  Yazdırma İşlemi Yapılamadı."},
    {"LabExp", "   Dışarı Aktar"},
    {"ExpForm", "Dışarı Aktarım Formatı"},
    {"SaAs", "Farklı Kaydet"},
    {"Search", "Ara"},
    {"AbEx", "Dışarı Aktarım Durduruldu ..."},
    {"NoFiNa", "Dışarı Aktarım İçin Dosya Adı Gerekli"},
    {"NoFiFo", "Dosya Formatı Desteklenmiyor !"},
    {"ExpErr", "Dışarı Aktarım Başarısızlıkla Sonuçlandı:"},
    {"ExpEnd", "Dışarı Aktarım Tamamlandı"},
    {"DelErr", "silinemiyor. Dosya şu anda kullanımda olabilir."},
    {"ExpNotPos", "Şu an başka bir Dışarı Aktarım çalışıyor."},
    {"Information", "Bilgi"},
    {"refr", "Yenile"},
    {"start", "İlk Sayfa"},
    {"minus", "Bir Önceki Sayfa"},
    {"plus", "Bir Sonraki Sayfa"},
    {"ende", "Son Sayfa"},
    {"actp", "Şimdiki Sayfa"},
    {"printB", "Raporu Yazdır"},
    {"pageB", "Sayfa Ayarlama"},
    {"scaleCh", "Yakınlaştır"},
    {"exportB", "Raporu dosya olarak kaydet"},
    {"close", "Şu anki görünümü kapat"},
    {"searchB", "Sonrakini Ara"},
    {"search", "Metin Ara"},
    {"RePa", " Rapor Parametrelerini Giriniz"},
    {"Back", "<< Geri"},
    {"Next", "İleri >>"},
    {"EV", "Parametre Alanı İçin Değer Giriniz: "},
    {"PH", "Sayfa Yüksekliği"},
    {"PW", "Sayfa Genişliği"},
    {"notfound", "Aranan metin bulunamadı"},
    {"loaderror", "Sayfa yüklenirken hata oluştu:"},
    {"preview", "Önizleme"},
    {"subreport", "Alt Rapor"},
    {"load", "yükleniyor..."},
    {"error", "Bir hata oluştu:"},
    {"NodeAlreadyExists", "Düğüm ağaçta zaten var."},
    {"EmptyStrings", "Kurulan yapıda boş dizgiler var."},
    {"NoRootLevelNode", "KÖk düğümü olmayan düğüm."},
    {"NoParent", "Ağaç yapınızda bir üst düzey atası olmayan düğüm var.Lütfen ağaç yapınızı kontrol edin : "},
    {"drilldown","Detayları GÖr"}
 };

  /**
   * Constructor
   */
  public beanTex_tr(){
    // Lookups for keys outside the table above continue in this beanTex parent, one new instance
    // per construction.
    parent     = new beanTex();
  }


 /**
 * @see java.util.ListResourceBundle#getContents
 */
 public Object[][] getContents(){return contents;}
}
