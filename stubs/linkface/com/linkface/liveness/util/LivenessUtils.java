// Stand-in for the LinkFace liveness SDK's LivenessUtils: saving result data to a file.
package com.linkface.liveness.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LivenessUtils {
    /** Writes data to dir/name (creating dir); returns the file's path, or null if it fails. */
    public static String saveFile(byte[] data, String dir, String name) {
        File folder = new File(dir);
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
