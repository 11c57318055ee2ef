// Stand-in for the host framework: the institutional digital signature service.
package pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.business;

import java.io.ByteArrayOutputStream;

public interface IBusinessDigitalSignature {

    public boolean getReadyToUse();

    public ByteArrayOutputStream signPDF(byte[] pdf, String fileName, boolean visibleSignature) throws Exception;
}
