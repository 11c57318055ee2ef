// Stand-in for the host framework: a plain stand-in for the signing service, which is not rebuilt
// here. It is always ready and gives the PDF back unsigned. The host binds it under the id
// "default".
package pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.business;

import java.io.ByteArrayOutputStream;

public class BusinessDigitalSignatureStandIn implements IBusinessDigitalSignature {

    @Override
    public boolean getReadyToUse() {
        return true;
    }

    @Override
    public ByteArrayOutputStream signPDF(byte[] pdf, String fileName, boolean visibleSignature) {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        result.writeBytes(pdf);
        return result;
    }
}
