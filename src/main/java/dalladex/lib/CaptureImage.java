/*
 * Holds the JSON request and response shapes for an image capture, and converts a binary sensor
 * dump at a file URI into a CSV file in the app's files directory. convertToCsv reads the whole
 * file into memory and hands it to writeFrames, which decodes fixed 34-byte records through
 * AdasEngine readers that share one cursor array. convertToCsv then returns the generated file
 * name.
 */
package dalladex.lib;

import android.content.Context;
import android.net.Uri;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

final class CaptureImage {
  static class Request extends HeaderHolder {
    @JsonProperty(required = true)
    @NotNull
    Long requestId;

    @JsonProperty(required = true)
    @Valid
    @NotNull
    CaptureImageRequest captureImageRequest;
  }

  static class Response {
    @JsonProperty
    @NotNull
    Long requestId;

    private Response() {
    }

    Response(long requestId) {
      this.requestId = requestId;
    }
  }

  private Uri uri;
  private Context context;

  CaptureImage(Context context, Uri uri) {
    this.uri = uri;
    this.context = context;
  }

  final String convertToCsv() throws IOException {
    String path = uri.getPath();
    if (path == null) {
      // A URI without a path, or an empty file, yields null instead of a file name.
      return null;
    }
    File datFile = new File(path);
    byte[] bytes = new byte[(int) datFile.length()];
    if (bytes.length == 0) {
      return null;
    }
    DataInputStream dataInputStream = new DataInputStream(new FileInputStream(datFile));
    try {
      dataInputStream.readFully(bytes);
    } finally {
      dataInputStream.close();
    }
    // Twenty random alphanumeric characters make a clash with an earlier export's name unlikely.
    String outputCSVFileName = SystemUtil.randomAlphanumeric(20) + ".csv";
    String csvfilePath = context.getFilesDir() + "/" + outputCSVFileName;
    // A write failure is printed and swallowed, so the name is still returned even if the CSV is
    // incomplete.
    try {
      final FileOutputStream out = new FileOutputStream(csvfilePath);
      try {
        // The one-element array starts at 0 and is passed to every AdasEngine read in writeFrames,
        // while offset there tracks the same 34-byte stride separately.
        writeFrames(bytes, new int[1], out);
      } finally {
        out.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    return outputCSVFileName;
  }

  private static void writeFrames(byte[] imu, int c[], FileOutputStream out) throws IOException {
    // offset counts the bytes consumed per record, c is handed to the readers
    int offset = 0;
    // Rows are numbered from 1 in the CSV's first column.
    int linenumber = 1;
    while (offset < imu.length) {
      // Stops when fewer than 34 bytes remain, so a trailing partial record is dropped.
      if (offset + 34 > imu.length) {
        return;
      }
      // Timestamp
      long timestamp = AdasEngine.readLong(imu, c);
      offset += 8;
      // Offset-and-scale decode: raw 16383 gives 0.0, and raw 18431 gives (18431 - 16383) / 204.8
      // = 10.0.
      float accX = (float)(AdasEngine.readShort(imu, c) - 16383) / 204.8f;
      float accY = (float) (AdasEngine.readShort(imu, c) - 16383) / 204.8f;
      float accZ = (float) (AdasEngine.readShort(imu, c) - 16383) / 204.8f;
      float us0 = (float) AdasEngine.readShort(imu, c);
      float us1 = (float)AdasEngine.readShort(imu, c);
      float us2 = (float)AdasEngine.readShort(imu, c);
      float us3 = (float)AdasEngine.readShort(imu, c);
      float roll = (float) (AdasEngine.readShort(imu, c) - 16383) / 204.8f;
      float pitch = (float) (AdasEngine.readShort(imu, c) - 16383) / 204.8f;
      float heading = (float) (AdasEngine.readShort(imu, c) - 16383) / 204.8f;
      // Raw values are scaled by 3.142 / 1800, so raw 1800 gives 3.142.
      float temperature = (float) (3.142 * (double)((double) AdasEngine.readShort(imu, c)) / 1800);
      float direction = (float) (3.142 * (double)((double) AdasEngine.readShort(imu, c)) / 1800);
      // Last value of the record is read but not written
      AdasEngine.readShort(imu, c);
      // Thirteen two-byte fields plus the eight-byte timestamp make up the 34-byte record that the
      // length check above relies on.
      offset += 2 + 2 + 2 + 2 + 2 + 2 + 2 + 2 + 2 + 2 + 2 + 2 + 2;

      // Columns are written as line, timestamp, the three accelerations, roll, pitch, heading, the
      // four us values, temperature, direction and a constant -1. Locale.US keeps '.' as the
      // decimal point.
      out.write(String.format(Locale.US, "%d,%d,%f,%f,%f,%f,%f,%f,%f,%f,%f,%f,%f,%f,%f\n",
          linenumber++,
          timestamp,
          accX,
          accY,
          accZ,
          roll,
          pitch,
          heading,
          us0,
          us1,
          us2,
          us3,
          temperature,
          direction,
          -1f
      ).getBytes());
    }
  }
}
