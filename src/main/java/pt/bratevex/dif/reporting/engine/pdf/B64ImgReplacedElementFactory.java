/*
 * Supplies Flying Saucer with replaced elements for img tags when rendering to PDF. When the src
 * is a data:image URI, the text after "base64," is decoded into an iText image, which is then
 * scaled. Any other src is loaded through the user agent callback. An element that is not an img,
 * a box with no DOM element, or an image that cannot be read all give null. The remove, reset and
 * setFormSubmissionListener callbacks do nothing, so the factory keeps no state between calls.
 */
package pt.bratevex.dif.reporting.engine.pdf;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.codec.Base64;

import java.io.IOException;

import org.w3c.dom.Element;
import org.xhtmlrenderer.extend.FSImage;
import org.xhtmlrenderer.extend.ReplacedElement;
import org.xhtmlrenderer.extend.ReplacedElementFactory;
import org.xhtmlrenderer.extend.UserAgentCallback;
import org.xhtmlrenderer.layout.LayoutContext;
import org.xhtmlrenderer.pdf.ITextFSImage;
import org.xhtmlrenderer.pdf.ITextImageElement;
import org.xhtmlrenderer.render.BlockBox;
import org.xhtmlrenderer.simple.extend.FormSubmissionListener;

public class B64ImgReplacedElementFactory implements ReplacedElementFactory
{

    @Override
    public ReplacedElement createReplacedElement(LayoutContext c, BlockBox box,
            UserAgentCallback uac, int cssWidth, int cssHeight)
    {
        ITextImageElement element = null;
        Element e = box.getElement();

        if (e == null)
        {
            return null;
        }

        String nodeName = e.getNodeName();

        if (nodeName.equals("img"))
        {
            String attribute = e.getAttribute("src");
            try
            {
                FSImage fsImage;
                if (attribute.startsWith("data:image/"))
                {
                    // The payload starts just after the first "base64,". For example,
                    // "data:image/png;base64,XYZ" yields "XYZ".
                    String b64encoded = attribute.substring(
                            attribute.indexOf("base64,") + "base64,".length(), attribute.length());
                    byte[] decodedBytes = Base64.decode(b64encoded);
                    Image img = Image.getInstance(decodedBytes);
                    fsImage = new ITextFSImage(img);

                    // A CSS size of -1 in both directions means neither was given, so the image's
                    // own size multiplied by 20 is used; a 100x50 image is scaled to 2000x1000.
                    if ((cssWidth == -1) && (cssHeight == -1))
                    {
                        fsImage.scale(((int) img.getWidth()) * 20, ((int) img.getHeight()) * 20);
                    }
                    else
                    {
                        // If only one CSS size is set, the other is passed on as -1.
                        fsImage.scale(cssWidth, cssHeight);
                    }
                }
                else
                {
                    // The callback's image can be null, which the check below turns into a null
                    // result.
                    fsImage = uac.getImageResource(attribute).getImage();
                }
                
                if (fsImage != null)
                {
                    element = new ITextImageElement(fsImage);
                }
            }
            catch (BadElementException e1)
            {
                // Unreadable image: no replaced element is produced
            }
            catch (IOException e1)
            {
                // Unreadable image: no replaced element is produced
            }

        }
        return element;
    }

    @Override
    public void remove(Element e)
    {
    }

    @Override
    public void reset()
    {
    }

    @Override
    public void setFormSubmissionListener(FormSubmissionListener listener)
    {
    }

}
