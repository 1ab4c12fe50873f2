/*
 * Korean message table for MapViewer error codes, loaded through the standard Java resource bundle
 * mechanism. It is found by its "_ko" suffix when a bundle family named Messages in this package
 * is requested for the Korean locale. The static array holds 55 code/text pairs in three numbered
 * groups: general server errors (00001–00021), XML map request errors (00101–00116) and FOI
 * rendering or tile administration errors (06001–06018). Callers look up a code such as
 * "MAPVIEWER-00017" and get the localized text back.
 */
package oracle.lbs.mapserver.core;

import java.util.ListResourceBundle;

/**
 * Adds no behaviour of its own: key lookup, caching and parent fallback all come from
 * ListResourceBundle, which reads the pairs once on first lookup and answers later calls from that
 * cache.
 */
public class Messages_ko extends ListResourceBundle {

    /**
     * ListResourceBundle builds its lookup table from this array, taking the first element of each
     * row as the key and the second as the value; if a key appeared twice, the later row would
     * win.
     */
    @Override
    public Object[][] getContents() {
        // Returns the shared static array itself rather than building a new one on each call.
        return contents;
    }

    /**
     * Each value is a String, so getString works for every key. A code absent here falls back to a
     * parent bundle if one is set, otherwise getString throws MissingResourceException.
     */
    static final Object[][] contents = {
        {"MAPVIEWER-00001", "요청에서 'xml_request' 매개변수를 찾을 수 없습니다."}, 
        {"MAPVIEWER-00002", "사용 가능한 MapMaker를 가져올 수 없습니다. 서버가 사용 중인지 확인하십시오."},
        {"MAPVIEWER-00003", "맵을 생성하는 중 SQL 오류가 발생했습니다."},
        {"MAPVIEWER-00004", "미리 정의된 테마를 추가할 수 없습니다."},
        {"MAPVIEWER-00005", "원시 이미지 데이터를 압축하는 중 오류가 발생했습니다."},
        {"MAPVIEWER-00006", "맵 이미지 파일의 저장 위치가 지정되지 않았습니다."},
        {"MAPVIEWER-00007", "생성된 맵 이미지가 없습니다."},
        {"MAPVIEWER-00008", "로컬 테마를 추가할 수 없습니다."},
        {"MAPVIEWER-00009", "JDBC 테마를 추가할 수 없습니다."},        
        {"MAPVIEWER-00010", "MapViewer 구성 파일을 로드하는 중 오류가 발생했습니다."},
        {"MAPVIEWER-00011", "맵 데이터 소스를 생성하는 중 오류가 발생했습니다."},
        {"MAPVIEWER-00012", "구성 파일에서 데이터 소스 암호를 쉽게 알아낼 수 없도록 만드는 중 오류가 발생했습니다."},
        {"MAPVIEWER-00013", "구성 파일에서 Clear-text 암호 앞에 '!'(느낌표)를 붙여야 합니다."},
        {"MAPVIEWER-00014", "이미지 URL에서 MARKER 스타일을 추가하는 중 오류가 발생했습니다."},
        {"MAPVIEWER-00015", "제공된 URL에서 이미지를 인출할 수 없습니다."},
        {"MAPVIEWER-00016", "매핑 메타 데이터 캐시를 지우려고 시도하는 중 오류가 발생했습니다."},
        {"MAPVIEWER-00017", "MapViewer가 준비되지 않았습니다. 나중에 다시 시도하십시오."},
        {"MAPVIEWER-00018", "XML 맵 요청의 구문을 분석하는 중 오류가 발생했습니다."},
        {"MAPVIEWER-00019", "지정된 데이터 소스가 존재하지 않습니다."},                
        {"MAPVIEWER-00020", "범용 또는 관리 XML 요청이 부적합합니다."},        
        {"MAPVIEWER-00021", "XML 요청에 지정된 데이터 소스가 없습니다."},
        {"MAPVIEWER-00101", "XML 맵 요청: 부적합한 'geoFeature' 요소가 발견되었습니다."},        
        {"MAPVIEWER-00102", "XML 맵 요청: 부적합한 'box' 요소가 발견되었습니다."},
        {"MAPVIEWER-00103", "XML 맵 요청: 'geoFeature' 요소에 정의된 도면이 있어야 합니다."},
        {"MAPVIEWER-00104", "XML 맵 요청: 부적합한 도면 정의가 발견되었습니다."},
        {"MAPVIEWER-00105", "XML 맵 요청: 'geoFeature'는 우편 주소를 지원하지 않습니다."},                        
        {"MAPVIEWER-00106", "XML 맵 요청: JDBC 테마 정의가 부적합합니다."},        
        {"MAPVIEWER-00107", "XML 맵 요청: 'center' 요소가 'geoFeature' 하위 요소를 포함하지 않습니다."},                        
        {"MAPVIEWER-00108", "XML 맵 요청: 'center' 요소는 'size' 또는 'scale' 속성을 정의해야 합니다."},
        {"MAPVIEWER-00109", "XML 맵 요청: 맵 크기 또는 배율 값이 부적합합니다."},
        {"MAPVIEWER-00110", "XML 맵 요청: 맵 높이/너비가 부적합합니다."},
        {"MAPVIEWER-00111", "XML 맵 요청: 테마(최소값/최대값) 배율 범위가 부적합합니다."},        
        {"MAPVIEWER-00112", "XML 맵 요청: 부적합한 WMS 테마가 지정되었습니다."},         
        {"MAPVIEWER-00113", "이 작업에 대한 권한이 거부되었습니다."},        
        {"MAPVIEWER-00114", "동적 바인딩 매개변수에 대한 유형이 부적합합니다."},               
        {"MAPVIEWER-00115", "list_predefined_themes: 맵 타일 층에 대한 기본 맵을 찾을 수 없습니다."},         
        {"MAPVIEWER-00116", "list_predefined_themes: 맵 타일 층을 찾을 수 없습니다."},         
        {"MAPVIEWER-06001", "FOI 너비 값이 잘못되었습니다."},        
        {"MAPVIEWER-06002", "FOI 높이 값이 잘못되었습니다."},        
        {"MAPVIEWER-06003", "FOI ratX 값이 잘못되었습니다."},        
        {"MAPVIEWER-06004", "FOI ratY 값이 잘못되었습니다."},        
        {"MAPVIEWER-06005", "FOI 경계 상자 값이 잘못되었습니다."},                
        {"MAPVIEWER-06006", "FOI를 렌더링하는 중 오류가 발생했습니다."},
        {"MAPVIEWER-06007", "FIG를 렌더링하는 중 오류가 발생했습니다."},
        {"MAPVIEWER-06008", "POI를 렌더링하는 중 오류가 발생했습니다."},
        {"MAPVIEWER-06009", "FOI 요청을 처리하는 중 오류가 발생했습니다."},
        {"MAPVIEWER-06010", "데이터베이스에서 스타일 기능 정보를 가져올 수 없습니다."},
        {"MAPVIEWER-06011", "지원되지 않는 FOI 요청 유형입니다."},
        {"MAPVIEWER-06012", "FOI 버전 번호가 부정확합니다."},
        {"MAPVIEWER-06013", "FIG 'gtype' 번호가 부정확합니다."},
        {"MAPVIEWER-06014", "FOI 스타일을 찾을 수 없습니다."},                    
        {"MAPVIEWER-06015", "경계 FOI 테마에 대한 맵 캐시 이름이 누락되었습니다."},
        {"MAPVIEWER-06016", "제공된 데이터 소스에 대해서는 JDBC 테마 기반 FOI가 지원되지 않습니다."},
        {"MAPVIEWER-06017", "타일 관리 작업 생성: 맵 타일 층을 찾을 수 없습니다."},
        {"MAPVIEWER-06018", "USER_SDO_TILE_ADMIN_TASKS 뷰에서 읽을 수 없습니다."},                
    };
}
