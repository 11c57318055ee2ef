/*
 * Registers a WaterMarkPDFPageEvent holding the given text on the PDF writer in the preWrite hook,
 * before pages are written. The preOpen and onClose hooks do nothing.
 */
package pt.bratevex.dif.reporting.engine.pdf;

import com.lowagie.text.pdf.PdfWriter;

import org.xhtmlrenderer.pdf.ITextRenderer;
import org.xhtmlrenderer.pdf.PDFCreationListener;

public class WaterMarkPDFListener implements PDFCreationListener {

    private String waterMarkText;
    
    public WaterMarkPDFListener(String waterMarkText)
    {
        this.waterMarkText = waterMarkText;
    }
    
    @Override
    public void onClose(ITextRenderer iTextRenderer) {
    }

    @Override
    public void preOpen(ITextRenderer iTextRenderer) {
    }

    @Override
    public void preWrite(ITextRenderer iTextRenderer, int pageCount) {
        PdfWriter writer = iTextRenderer.getWriter();
        // A new page event is built on each preWrite call, always with the text given to the
        // constructor.
        writer.setPageEvent(new WaterMarkPDFPageEvent(waterMarkText));
    }

}
