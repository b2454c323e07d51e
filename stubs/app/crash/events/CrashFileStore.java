// Stands in for the crash reporter's file store: session folders and three report folders under one root.
package app.crash.events;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class CrashFileStore {
    public final File sessionsDir;
    public final File primaryDir;
    public final File secondaryDir;
    public final File otherDir;

    public CrashFileStore(File root) {
        sessionsDir = new File(root, "sessions");
        primaryDir = new File(root, "primary");
        secondaryDir = new File(root, "secondary");
        otherDir = new File(root, "other");
    }

    /** A mutable list of the array's elements; null, as File.list gives for a missing folder, is empty. */
    public static <T> List<T> asList(T[] array) {
        return array == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(array));
    }

    public File getSessionDir(String sessionId) {
        File dir = new File(sessionsDir, sessionId);
        dir.mkdirs();
        return dir;
    }

    public File getSessionFile(String sessionId, String fileName) {
        return new File(getSessionDir(sessionId), fileName);
    }

    public static boolean deleteFile(File file) {
        return file.delete();
    }

    public List<File> listPrimaryReports() {
        return asList(primaryDir.listFiles());
    }

    public List<File> listSecondaryReports() {
        return asList(secondaryDir.listFiles());
    }

    public List<File> listOtherReports() {
        return asList(otherDir.listFiles());
    }
}
