// Stand-in for the host framework: zip helpers of the utility library.
package pt.bratevex.utils.common;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipFileUtils {

    /**
     * Extracts every entry of the zip stream under the given folder; entries that would leave it
     * are refused.
     */
    public static void unZip(InputStream inputStream, String destinationFolder) throws IOException {
        Path base = new File(destinationFolder).toPath().toAbsolutePath().normalize();
        ZipInputStream zip = new ZipInputStream(inputStream);
        for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
            Path target = base.resolve(entry.getName()).normalize();
            if (!target.startsWith(base)) {
                throw new IOException("Invalid zip entry: " + entry.getName());
            }
            if (entry.isDirectory()) {
                Files.createDirectories(target);
            } else {
                Files.createDirectories(target.getParent());
                Files.copy(zip, target);
            }
        }
    }
}
