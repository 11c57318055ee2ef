// Stand-in for the host framework: a document stored in the document repository.
package pt.bratevex.dif.utils.extensions.document;

import java.util.Date;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;

@Entity
public class DocumentRepositoryEntry {

    @Id
    @GeneratedValue
    private Long id;

    @Lob
    private byte[] bytes;

    private String name;

    private String fileName;

    private String mimeType;

    private String description;

    private String creatorID;

    private Date creationDate;
    public Long getId() {
        return id;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCreatorID(String creatorID) {
        this.creatorID = creatorID;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }
}
