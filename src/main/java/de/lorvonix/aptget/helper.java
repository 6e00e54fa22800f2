/*
 * Static file helpers: createFile makes an empty file and its missing parent folders, keeping an
 * existing file; download copies a URL's content over any file at the path and, on an I/O error,
 * prints the trace and returns false.
 */
package de.lorvonix.aptget;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

class helper {

    static void createFile(String folder, String name) throws IOException {
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        file.createNewFile();
    }

    static boolean download(String url, String path) {
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, Paths.get(path), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
