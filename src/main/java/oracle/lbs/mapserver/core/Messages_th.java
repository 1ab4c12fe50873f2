/*
 * Supplies Thai-language text for message keys of the form "MAPVIEWER-nnnnn" through the standard
 * Java resource-bundle mechanism. Resource-bundle loading asks this class for its key/value table
 * through getContents, and a lookup by key then returns the Thai string. Keys absent here fall
 * back to any parent bundle in the chain. The only state is the static table, which every instance
 * shares.
 */
package oracle.lbs.mapserver.core;

import java.util.ListResourceBundle;

/**
 * The "_th" suffix on the class name lets ResourceBundle.getBundle select this class for a Thai
 * locale when the requested base name is this package plus "Messages". Renaming the class would
 * stop that selection.
 */
public class Messages_th extends ListResourceBundle
{
  /**
   * ListResourceBundle calls this method to build its lookup map. Each inner array must hold a
   * String key followed by its value, and a null key or value makes loading fail with a
   * NullPointerException.
   */
  public Object[][] getContents() {
    // Returns the shared static array itself rather than a copy, so every instance and caller sees
    // the same rows.
    return contents;
  }

  /**
   * Rows are sorted by key number in three contiguous runs: 00001–00021, 00101–00116 and
   * 06001–06018. A lookup succeeds only for a key spelled exactly as listed, including the zero
   * padding. A repeated key would leave only one of its values reachable, because the later row
   * overwrites the earlier one in the lookup map.
   */
  static final Object[][] contents =
  {
    {"MAPVIEWER-00001",  "ไม่พบพารามิเตอร์ 'xml_request' ในคำขอ"},
    {"MAPVIEWER-00002",  "ไม่สามารถเรียก MapMaker ที่ว่าง เซิร์ฟเวอร์ไม่ว่าง?"},
    {"MAPVIEWER-00003",  "เกิดข้อผิดพลาดของ SQL ขณะสร้างแผนที่"},
    {"MAPVIEWER-00004",  "ไม่สามารถเพิ่มธีมที่กำหนดล่วงหน้า"},
    {"MAPVIEWER-00005",  "เกิดข้อผิดพลาดขณะบีบอัดข้อมูลรูปภาพแบบ Raw"},
    {"MAPVIEWER-00006",  "ไม่ได้ระบุตำแหน่งสำหรับบันทึกรูปภาพของแผนที่"},
    {"MAPVIEWER-00007",  "ไม่ได้สร้างรูปภาพของแผนที่"},
    {"MAPVIEWER-00008",  "ไม่สามารถเพิ่มธีมในระบบ"},
    {"MAPVIEWER-00009",  "ไม่สามารถเพิ่มธีม JDBC"},
    {"MAPVIEWER-00010",  "เกิดข้อผิดพลาดขณะโหลดไฟล์คอนฟิเกอเรชันของ MapViewer"},
    {"MAPVIEWER-00011",  "เกิดข้อผิดพลาดขณะสร้างที่มาข้อมูลของแผนที่"},
    {"MAPVIEWER-00012",  "เกิดข้อผิดพลาดขณะซ่อนข้อมูลรหัสผ่านของที่มาข้อมูลในไฟล์คอนฟิก"},
    {"MAPVIEWER-00013",  "รหัสผ่านแบบข้อความล้วนในไฟล์คอนฟิกต้องนำหน้าด้วยเครื่องหมาย '!' (เครื่องหมายอัศเจรีย์)"},
    {"MAPVIEWER-00014",  "เกิดข้อผิดพลาดขณะเพิ่มสไตล์ MARKER จาก URL ของรูปภาพ"},
    {"MAPVIEWER-00015",  "ไม่สามารถดึงรูปภาพจาก URL ที่กำหนด"},
    {"MAPVIEWER-00016",  "เกิดข้อผิดพลาดขณะพยายามล้างแคชเมตะดาต้าของแผนที่"},
    {"MAPVIEWER-00017",  "MapViewer ไม่พร้อมทำงาน โปรดลองใหม่ภายหลัง"},
    {"MAPVIEWER-00018",  "เกิดข้อผิดพลาดขณะพาร์ซคำขอแผนที่ XML"},
    {"MAPVIEWER-00019",  "ไม่มีที่มาข้อมูลที่ระบุ"},
    {"MAPVIEWER-00020",  "คำขอ XML ทั่วไปหรือคำขอการดูแลระบบไม่ถูกต้อง"},
    {"MAPVIEWER-00021",  "ไม่ได้ระบุที่มาข้อมูลในคำขอ XML"},
    {"MAPVIEWER-00101",  "คำขอแผนที่ XML: พบอีลิเมนต์ 'geoFeature' ไม่ถูกต้อง"},
    {"MAPVIEWER-00102",  "คำขอแผนที่ XML: พบอีลิเมนต์ 'box' ไม่ถูกต้อง"},
    {"MAPVIEWER-00103",  "คำขอแผนที่ XML: อีลิเมนต์ 'geoFeature' ต้องมีการกำหนดข้อมูลเรขาคณิตไว้"},
    {"MAPVIEWER-00104",  "คำขอแผนที่ XML: พบการกำหนดข้อมูลเรขาคณิตที่ไม่ถูกต้อง"},
    {"MAPVIEWER-00105",  "คำขอแผนที่ XML: 'geoFeature' ไม่รองรับที่อยู่"},
    {"MAPVIEWER-00106",  "คำขอแผนที่ XML: การกำหนดธีม JDBC ไม่ถูกต้อง"},
    {"MAPVIEWER-00107",  "คำขอแผนที่ XML: อีลิเมนต์ 'center' ไม่มีอีลิเมนต์ย่อย 'geoFeature'"},
    {"MAPVIEWER-00108",  "คำขอแผนที่ XML: อีลิเมนต์ 'center' ต้องกำหนดแอททริบิว 'ขนาด' หรือ 'สเกล'"},
    {"MAPVIEWER-00109",  "คำขอแผนที่ XML: ค่าสำหรับขนาดหรือสเกลของแผนที่ไม่ถูกต้อง"},
    {"MAPVIEWER-00110",  "คำขอแผนที่ XML: ความสูง/ความกว้างของแผนที่ไม่ถูกต้อง"},
    {"MAPVIEWER-00111",  "คำขอแผนที่ XML: ช่วงสเกล (ต่ำสุด/สูงสุด) ของธีมไม่ถูกต้อง"},
    {"MAPVIEWER-00112",  "คำขอแผนที่ XML: ธีม WMS ที่ระบุไม่ถูกต้อง"},
    {"MAPVIEWER-00113",  "ไม่มีสิทธิ์ดำเนินการนี้"},
    {"MAPVIEWER-00114",  "ประเภทสำหรับพารามิเตอร์การเชื่อมโยงแบบไดนามิคไม่ถูกต้อง"},
    {"MAPVIEWER-00115",  "list_predefined_themes: ไม่พบแผนที่หลักสำหรับเลเยอร์การเรียงแผนที่"},
    {"MAPVIEWER-00116",  "list_predefined_themes: ไม่พบเลเยอร์การเรียงแผนที่"},
    {"MAPVIEWER-06001",  "ค่าความกว้างของ FOI ไม่ถูกต้อง"},
    {"MAPVIEWER-06002",  "ค่าความสูงของ FOI ไม่ถูกต้อง"},
    {"MAPVIEWER-06003",  "ค่า ratX ของ FOI ไม่ถูกต้อง"},
    {"MAPVIEWER-06004",  "ค่า ratY ของ FOI ไม่ถูกต้อง"},
    {"MAPVIEWER-06005",  "ค่ากรอบเชื่อมโยงของ FOI ไม่ถูกต้อง"},
    {"MAPVIEWER-06006",  "เกิดข้อผิดพลาดขณะแสดง FOI"},
    {"MAPVIEWER-06007",  "เกิดข้อผิดพลาดขณะแสดง FIG"},
    {"MAPVIEWER-06008",  "เกิดข้อผิดพลาดขณะแสดง POI"},
    {"MAPVIEWER-06009",  "เกิดข้อผิดพลาดขณะประมวลผลคำขอ FOI"},
    {"MAPVIEWER-06010",  "ไม่สามารถเรียกข้อมูลคุณสมบัติของสไตล์จากฐานข้อมูล"},
    {"MAPVIEWER-06011",  "ไม่รองรับประเภทคำขอ FOI"},
    {"MAPVIEWER-06012",  "หมายเลขเวอร์ชันของ FOI ไม่ถูกต้อง"},
    {"MAPVIEWER-06013",  "หมายเลข 'gtype' ของ FIG ไม่ถูกต้อง"},
    {"MAPVIEWER-06014",  "ไม่พบสไตล์ FOI"},
    {"MAPVIEWER-06015",  "ไม่มีชื่อแคชของแผนที่สำหรับธีมการเชื่อมโยง FOI"},
    {"MAPVIEWER-06016",  "เลิกใช้การรองรับธีม JDBC ตาม FOI สำหรับที่มาข้อมูลที่กำหนด"},
    {"MAPVIEWER-06017",  "สร้างงานการดูแลระบบของการจัดเรียง: ไม่พบเลเยอร์ของการจัดเรียงแมป"},
    {"MAPVIEWER-06018",  "ไม่สามารถอ่านจากวิว USER_SDO_TILE_ADMIN_TASKS"}
  };

}
