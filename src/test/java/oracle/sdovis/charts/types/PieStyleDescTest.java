/*
 * Checks that PieStyleDesc setters throw ChartException for arguments out of range and keep the
 * value stored before the call.
 */
package oracle.sdovis.charts.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class PieStyleDescTest {
  /** Values out of range are refused with the chart's message and not stored. */
  @Test
  public void refusesValuesOutOfRange() throws Exception {
    PieStyleDesc d = new PieStyleDesc();
    d.setStyleType(PieStyleDesc.STYLE_EFFECT_3D);
    try {
      // 7 is not one of the three style constants, so the call throws and the style type stays
      // STYLE_EFFECT_3D.
      d.setStyleType(7);
      fail();
    } catch (ChartException e) {
      assertEquals("setStyleType(): CHT-007 Invalid style type: use STYLE_BASIC, STYLE_DROP_SHADOW or STYLE_EFFECT_3D.", e.getMessage());
    }
    assertEquals(PieStyleDesc.STYLE_EFFECT_3D, d.getStyleType());
    d.setExtrusionThickness(0.3);
    try {
      // 0.3 is accepted and 0.31 refused, so the upper limit lies between the two; the stored
      // thickness stays 0.3.
      d.setExtrusionThickness(0.31);
      fail();
    } catch (ChartException e) {
      assertEquals(0.3, d.getExtrusionThickness(), 0);
    }
  }
}
