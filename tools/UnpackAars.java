/*
 * Copies the contents of each AAR into plain folders a Java build can use. main walks every scope
 * folder and picks a class folder by that folder's name. For each .aar it unzips the inner
 * classes.jar into the class folder and copies its res/ files under a folder named after the AAR.
 * Every write goes through copy, which creates parent folders and overwrites, so a rerun, or two
 * AARs holding the same path, leave the last file written.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Unpacks the AARs that maven-dependency-plugin copied (Maven puts no AAR on a class path):
 *   java tools/UnpackAars.java AAR_DIR MAIN_CLASSES TEST_CLASSES UNPACK_DIR R_DIR
 * AAR_DIR/scope/groupId.artifactId.aar: classes.jar goes into MAIN_CLASSES (scope test: TEST_CLASSES),
 * res/ into UNPACK_DIR/groupId.artifactId/res for aapt; R_DIR is created for aapt's -J.
 */
public class UnpackAars {
    public static void main(String[] args) throws IOException {
        Files.createDirectories(Paths.get(args[4]));
        try (DirectoryStream<Path> scopes = Files.newDirectoryStream(Paths.get(args[0]))) {
            for (Path scope : scopes) {
                // Every scope folder other than test, whatever its name, goes to MAIN_CLASSES.
                Path classes = Paths.get(scope.getFileName().toString().equals("test") ? args[2] : args[1]);
                try (DirectoryStream<Path> aars = Files.newDirectoryStream(scope, "*.aar")) {
                    for (Path aar : aars) {
                        // Example: scope/g.a.aar gets the folder UNPACK_DIR/g.a, and its entry
                        // res/values/v.xml lands at UNPACK_DIR/g.a/res/values/v.xml, since the
                        // entry name keeps its res/ prefix.
                        Path res = Paths.get(args[3], aar.getFileName().toString().replaceFirst("\\.aar$", ""));
                        try (ZipFile zip = new ZipFile(aar.toFile())) {
                            for (ZipEntry e : Collections.list(zip.entries())) {
                                if (e.getName().equals("classes.jar")) {
                                    // classes.jar is read as a nested zip stream straight from the
                                    // AAR, never written to disk first.
                                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                                        for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                                            // Directory entries are skipped because copy creates
                                            // parents; the jar's manifest is left out, so none is
                                            // written into the class folder.
                                            if (!c.isDirectory() && !c.getName().equals("META-INF/MANIFEST.MF")) {
                                                // Files.copy reads the stream only to the end of the
                                                // current entry and does not close it, so the next
                                                // getNextEntry continues with the following entry.
                                                copy(jar, classes.resolve(c.getName()));
                                            }
                                        }
                                    }
                                } else if (e.getName().startsWith("res/") && !e.isDirectory()) {
                                    try (InputStream in = zip.getInputStream(e)) {
                                        copy(in, res.resolve(e.getName()));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private static void copy(InputStream in, Path to) throws IOException {
        Files.createDirectories(to.getParent());
        Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
    }
}
