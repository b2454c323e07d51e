/*
 * Stores session events as UTF-8 JSON files inside per-session directories and lists stored report
 * files. writeEvent encodes an event and names its file from a counter zero-padded to ten digits.
 * It writes the file, then deletes the oldest non-fatal event files of that session until no more
 * than the configured maximum remain. PrefixComparator sorts on the fixed-length part of the name,
 * so PREFIX_LENGTH and the counter format must stay in step.
 */
package app.crash.events;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import app.crash.model.Report;

public final class EventStore {

  public static final Charset UTF_8 = Charset.forName("UTF-8");

  public final app.crash.settings.SettingsProvider settings;
  public final CrashFileStore fileStore;
  /**
   * Shared by every writeEvent call on this instance; getAndIncrement gives each event a distinct
   * number, starting at zero.
   */
  public final AtomicInteger sequence = new AtomicInteger(0);

  // Length of the sortable file name part: "event" followed by ten digits
  public static final int PREFIX_LENGTH = 15;

  static final String EVENT_FILE_NAME_PREFIX = "event";
  private static final String FATAL_SUFFIX = "_";

  public static final app.crash.serialization.ReportSerializer serializer = new app.crash.serialization.ReportSerializer();

  public EventStore(CrashFileStore fileStore, app.crash.settings.SettingsProvider settings) {
    this.fileStore = fileStore;
    this.settings = settings;
  }

  /**
   * Returns the names in the sessions directory in reverse lexicographic order, as a descending
   * view of a new TreeSet, so duplicate names collapse.
   */
  public SortedSet<String> getSessionIds() {
    TreeSet<String> treeSet = new TreeSet<>(CrashFileStore.asList(fileStore.sessionsDir.list()));
    return treeSet.descendingSet();
  }

  public void writeEvent(Report.Session.Event event, String sessionId, boolean isFatal) {
    // The cast requires the provider to be a DefaultSettingsProvider; any other implementation
    // throws ClassCastException here.
    int eventsToKeep = ((app.crash.settings.DefaultSettingsProvider) settings).getSettings().limits.maxEvents;

    final String json;
    {
      Objects.requireNonNull(serializer);
      app.encoding.DataEncoder encoder = app.crash.serialization.ReportSerializer.encoder;

      Objects.requireNonNull(encoder);
      StringWriter stringWriter = new StringWriter();
      // Encoding failures are swallowed, and json keeps whatever the writer holds at that point.
      try {
        encoder.encode(event, stringWriter);
      } catch (IOException ignore) { }
      json = stringWriter.toString();
    }

    int n = sequence.getAndIncrement();

    // Example: n = 42 gives "event0000000042", 15 characters, matching PREFIX_LENGTH; a fatal
    // event adds "_".
    final String prefix = EVENT_FILE_NAME_PREFIX +
        String.format(Locale.US, "%010d", n);
    final String suffix = isFatal ? FATAL_SUFFIX : "";

    final String fileName = prefix + suffix;

    // A failed write is only logged, and pruning below still runs.
    try {
      File file = fileStore.getSessionFile(sessionId, fileName);
      writeFile(file, json);
    } catch (IOException ex) {
      Log.w("FirebaseCrashlytics", "Could not persist event for session " + sessionId, ex);
    }

    // Only non-fatal files are listed, so fatal files neither count toward the limit nor get
    // deleted here.
    final List<File> oldestEventFiles = CrashFileStore.asList(fileStore.getSessionDir(sessionId).listFiles(EventFileFilter.INSTANCE));
    Collections.sort(oldestEventFiles, PrefixComparator.INSTANCE);

    int remaining = oldestEventFiles.size();

    // Example: 10 files with eventsToKeep 8 deletes the two with the lowest numbers, then stops
    // once remaining reaches 8.
    for (File eventFile : oldestEventFiles) {
      if (remaining <= eventsToKeep) {
        break;
      }

      CrashFileStore.deleteFile(eventFile);
      remaining--;
    }
  }

  /**
   * Primary and secondary reports are merged and sorted by name, newest name first; other reports
   * are sorted separately and appended after them, whatever their names.
   */
  public List<File> listReportFiles() {
    final List<File> temp = new ArrayList<>();
    temp.addAll(fileStore.listPrimaryReports());
    temp.addAll(fileStore.listSecondaryReports());
    Collections.sort(temp, NAME_ORDER);

    final List<File> temp2;
    temp2 = fileStore.listOtherReports();
    Collections.sort(temp2, NAME_ORDER);
    temp.addAll(temp2);
    return temp;
  }

  public static final ReverseNameComparator NAME_ORDER = ReverseNameComparator.INSTANCE;
  public static final EventPrefixFilter EVENT_FILTER = EventPrefixFilter.INSTANCE;

  public static String readFile(File file) throws IOException {
    final byte[] buffer = new byte[8192];
    int n;

    final ByteArrayOutputStream bos = new ByteArrayOutputStream();
    try (FileInputStream fis = new FileInputStream(file)) {
      // The loop stops when read returns -1 at end of file; all bytes are decoded together so a
      // multibyte character split across buffers still decodes correctly.
      while ((n = fis.read(buffer)) > 0) {
        bos.write(buffer, 0, n);
      }
    }

    return new String(bos.toByteArray(), UTF_8);
  }

  public static void writeFile(File file, String content) throws IOException {
    // FileOutputStream truncates any existing file; try-with-resources closes the writer, which
    // flushes the text.
    try (OutputStreamWriter fos = new OutputStreamWriter(new FileOutputStream(file), UTF_8)) {
      fos.write(content);
    }
  }

  /**
   * The result of delete is ignored, so files that cannot be removed stay without any error.
   */
  public void deleteFiles(List<File> files) {
    for (File file : files) {
      //noinspection ResultOfMethodCallIgnored
      file.delete();
    }
  }
}
