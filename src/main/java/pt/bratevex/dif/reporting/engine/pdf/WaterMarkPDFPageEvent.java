/*
 * Draws a watermark on each page of an iText document when the page ends. The text is centred on
 * the page, turned 45 degrees, and set in 48-point light grey Helvetica Bold. It goes on the layer
 * under the page content, so text and images stay on top. Each instance holds one text and draws
 * it once per page through the onEndPage callback.
 */
package pt.bratevex.dif.reporting.engine.pdf;

import java.awt.Color;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

/**
 * Draws the watermark text, large, light grey and diagonal, under the content of every page.
 */
public class WaterMarkPDFPageEvent extends PdfPageEventHelper {

    private String waterMarkText;

    public WaterMarkPDFPageEvent(String waterMarkText) {
        this.waterMarkText = waterMarkText;
    }

    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        try {
            Rectangle page = document.getPageSize();
            PdfContentByte under = writer.getDirectContentUnder();
            under.beginText();
            under.setColorFill(Color.LIGHT_GRAY);
            // The font is created again on every page. Any failure here or while drawing is
            // rethrown unchecked, because onEndPage cannot declare checked exceptions.
            under.setFontAndSize(BaseFont.createFont(BaseFont.HELVETICA_BOLD, BaseFont.WINANSI, BaseFont.NOT_EMBEDDED), 48);
            // The anchor is the page centre, for example (297.5, 421) on a 595 x 842 point page.
            under.showTextAligned(Element.ALIGN_CENTER, waterMarkText, page.getWidth() / 2, page.getHeight() / 2, 45);
            under.endText();
        } catch (Exception exception) {
            throw new IllegalStateException("Could not draw the watermark", exception);
        }
    }
}
