/*
 * Collects a byte stream read from an InputStream into the inherited ring byte array and registers
 * the units found in it as entries in the inherited packet table, with offset, size, timestamp,
 * NAL header, capture time and location. addFromSocket is the producer: it checks free space
 * against the oldest unconsumed entry, reads with wrap-around, then runs the parser chosen by
 * mode, which calls addEntry and notifies waiters on the shared lock. readPacketInto is the
 * consumer: it blocks until at least two entries exist, may skip ahead to a PPS entry after an
 * overrun, a restart request or a large backlog, copies one unit into a ByteBuffer and advances
 * readIndex. Byte positions (writePos, parseOffset, entry offsets) wrap at capacity, while
 * packet-table indices wrap at 980. Accelerometer records embedded in the framed stream go to an
 * AccSensorListener, and counters go to a MetricsRecorder.
 */
package dalladex.lib;

import android.content.Context;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A circular buffer for an H264 stream. Writers add data received from a socket to the buffer,
 * and readers copy packets out of it.
 */
final class CircularPacketBuffer extends FrameRingBuffer {

  // Index of the next packet to be read.
  private AtomicInteger readIndex = null;

  // Context used when building events.
  private Context context;

  // Provides access to the most recent location.
  @Nullable
  private LatestLocationProvider locationProvider = null;

  /**
   * Receives accelerometer samples parsed from type-5 records and those passed to
   * dispatchAccSample; when null, samples are dropped.
   */
  @Nullable
  private AccSensorListener accListener = null;

  /**
   * Single slot written by addFromSocket: 0 when the packet table is full, otherwise the free byte
   * count when incoming data would not fit, which then caps how much is read.
   */
  private int bufferFullFlag[] = null;

  /**
   * Grows by 2 for each parsed accelerometer record; its value mod 10 decides whether an averaged
   * sample is also sent, and flushData reports it halved as the record count.
   */
  private long accSampleCount = 0;
  /**
   * Latest three-axis sample, already sign-adjusted for mountMode and scaled.
   */
  private float[] accValues = new float[3];
  /**
   * Sample from the previous record, kept so the two can be averaged.
   */
  private float[] prevAccValues = new float[3];
  /**
   * Mean of accValues and prevAccValues, reused for every averaged sample.
   */
  private float[] averagedAccValues = new float[3];
  /**
   * Selects the parser addFromSocket runs after each read; one of the three MODE_ constants.
   */
  private int mode;
  /**
   * Mode 0 runs parseStreamPackets, mode 1 parseSimpleStream and mode 2 parseAltStream.
   */
  public final static int MODE_STREAM_WITH_PACKET = 0;
  public final static int MODE_STREAM_WITHOUT_PACKET = 1;
  public final static int MODE_ALT_STREAM_WITH_PACKET = 2;
  /**
   * True until the first addEntry; while true, addFromSocket skips the free-space check.
   */
  private boolean bufferEmpty;
  /**
   * Set on the first addFromSocket call, which also stamps startTime for the bitrate figure.
   */
  private boolean started2;
  /**
   * Reused holder, filled from locationProvider at each key frame and copied into every entry
   * written after it.
   */
  private LMLocation location;
  /**
   * When true and streamSink is set, the raw bytes read from the socket are also handed to
   * streamSink; reportStatus clears it.
   */
  private boolean recordStream = false;
  volatile boolean streaming;
  @interface MountMode {}
  /**
   * Number of bytes the parsers jump ahead after a header field fails its range check, or after a
   * payload yields too many units.
   */
  public final static int TIME_OFFSET = 500;
  /**
   * Running total of packets skipped because of backlog, reported by flushData and never reset
   * here.
   */
  private int highSkipPackets = 0;

  // Packets skipped because of too many unconsumed packets since the last reported event.
  private int packetsSkipped = 0;
  /**
   * Packets skipped while pendingPacketCount signalled an overrun.
   */
  private int bufferFullSkipped = 0;
  /**
   * Packets skipped because the caller asked for a restart.
   */
  private int syncSkipped = 0;
  /**
   * Number of backlog skip episodes; only counted when metrics is non-null.
   */
  private int highUnconsumedCount = 0;
  /**
   * Number of skip episodes caused by an overrun.
   */
  private int bufferFullCount = 0;
  /**
   * Number of skip episodes caused by restart requests.
   */
  private int syncRequestCount = 0;
  /**
   * Adjusted time taken in addEntry and stored as the entry's captureTimeMs.
   */
  private long lastClock;
  @Nullable
  private MetricsRecorder metrics = null;

  /**
   * Counts units of NAL type 1 or 5 with a clear top header bit; stored as each entry's sequence
   * and used to build timestamps in parseSimpleStream.
   */
  private int frameCount;
  /**
   * Sum of the byte counts requested in addFromSocket, taken before they are capped, used for the
   * bitrate.
   */
  private long bytesReceived;
  /**
   * Adjusted time of the first addFromSocket call.
   */
  private long startTime;
  /**
   * Number of type-5 units with a clear top header bit seen by addEntry.
   */
  private int keyFrameCount;
  /**
   * A value of 2 selects the alternate sign pattern for accelerometer axes; any other value uses
   * the default pattern.
   */
  @MountMode
  private int mountMode = 0;
  /**
   * When the backlog exceeds BUFFER_FULL_THRESH, the skip loop in readPacketInto counts down from
   * this value and keeps going until it is below zero, so at least 11 packets are dropped.
   */
  final static int UNCONSUMED_SKIP_LIMIT = 10;
  /**
   * Number of unconsumed entries above which readPacketInto treats the backlog as too high.
   */
  final static int BUFFER_FULL_THRESH = 15;
  /**
   * Holds -1 while idle; addFromSocket moves it from -1 to 0 when it reads, and from 0 to half the
   * incoming byte count when the packet table is full; readPacketInto treats a positive value as
   * an overrun, spends it while skipping, then resets it to -1.
   */
  private AtomicInteger pendingPacketCount =
          new AtomicInteger(-1);
  /**
   * Seven buckets of backlog size in steps of two entries; the last bucket collects 12 or more.
   */
  private int[] unconsumedHistogram = new int[7];
  /**
   * Time of the last backlog event, limiting those events to one per five minutes.
   */
  private long lastHighSkipTime = 0;

  /**
   * Byte position where the next parse pass starts; parsers rewind it to the start of an
   * incomplete record so the record is parsed again once more bytes arrive.
   */
  private int parseOffset;
  /**
   * Byte position just past the last byte read from the socket.
   */
  private int writePos;
  /**
   * Next slot in recentEntryIndices, wrapping at 40.
   */
  private AtomicInteger keyFrameWriteIndex;
  /**
   * Atomic counterpart of frameCount, incremented in the same place.
   */
  private AtomicInteger frameCounter;
  /**
   * Ring of the packet-table indices of the 40 most recent key frames.
   */
  private int recentEntryIndices[];
  /**
   * Start positions of up to 15 start-code-delimited units found inside one payload.
   */
  private int markerStarts[];

  /**
   * Lengths paired with markerStarts; the last unit found gets whatever remains of the payload.
   */
  private int markerLengths[];
  /**
   * Single slot holding the free byte count last computed by addFromSocket.
   */
  private int unconsumedSpace[];

  /**
   * Uses an allocation size of 1700000, MODE_STREAM_WITH_PACKET and a checkBufferSize of 21250.
   */
  CircularPacketBuffer(Context context,
                       @Nullable LatestLocationProvider locationProvider,
                       boolean recordStream,
                       @Nullable AccSensorListener accListener,
                       @Nullable MetricsRecorder metrics) {
    this(context, 1700000, locationProvider,
            recordStream,
            accListener,
            metrics, MODE_STREAM_WITH_PACKET,
            21250);
  }

  /**
   * Allocates storage through the superclass, resets every field to its default, then stores the
   * arguments and creates the read, key-frame and frame counters along with a writeCount that
   * starts at -1, so it reads 0 after the first entry.
   */
  public CircularPacketBuffer(Context context,
                              int allocationSize,
                              @Nullable LatestLocationProvider locationProvider,
                              boolean recordStream,
                              @Nullable AccSensorListener accListener,
                              @Nullable MetricsRecorder metrics,
                              int mode,
                              int checkBufferSize) {
    super(allocationSize);
    new Object();
    new Semaphore(1);
    this.keyFrameWriteIndex = null;
    this.context = null;
    this.accListener = null;
    this.metrics = null;
    this.readIndex = null;
    this.accSampleCount = 0;
    this.recentEntryIndices = null;
    this.markerStarts = new int[15];
    this.markerLengths = new int[15];
    this.unconsumedSpace = new int[1];
    this.bufferEmpty = true;
    this.parseOffset = 0;
    this.writePos = 0;
    this.keyFrameCount = 0;
    this.bytesReceived = 0;
    this.startTime = 0;
    this.started2 = false;
    this.location = new LMLocation();
    this.frameCounter = null;
    this.frameCount = 0;
    this.mountMode = 0;

    this.context = context;
    this.locationProvider = locationProvider;
    this.accListener = accListener;
    this.metrics = metrics;
    this.mode = mode;
    this.bufferEmpty = true;
    this.started2 = false;

    this.recordStream = recordStream;

    if (this.recentEntryIndices == null) {
      this.recentEntryIndices = new int[40];
    }
    if (this.keyFrameWriteIndex == null) {
      this.keyFrameWriteIndex = new AtomicInteger(0);
    }

    this.readIndex = new AtomicInteger(0);
    this.bufferFullFlag = new int[1];
    this.writeCount = new AtomicInteger(-1);
    this.frameCounter = new AtomicInteger(0);
    this.frameCount = 0;
    this.parseOffset = 0;
    this.writePos = 0;
    this.bytesReceived = 0;
    this.keyFrameCount = 0;
  }

  /**
   * Replaces the listener; passing null stops accelerometer delivery.
   */
  final void setAccListener(AccSensorListener accListener) {
    this.accListener = accListener;
  }

  /**
   * Provide metrics about this {@link CircularPacketBuffer}.
   */
  final void reportStatus() {

    // Publishes the backlog histogram as a JSON object keyed by bucket range; nothing is built
    // when metrics is null.
    if (metrics != null) {
      JSONObject histogram = new JSONObject();
      try {
        for (int i = 0; i < unconsumedHistogram.length; i++) {
          // For i = 1 the key is "2_4"; for the last bucket, i = 6, the key is just "12" because
          // it has no upper bound.
          int plus2 = 2 + 2 * i;
          int times2 = 2 * i;
          String histBucket = times2 + "_" + plus2;
          if (i == unconsumedHistogram.length - 1) {
            histBucket = String.valueOf(times2);
          }
          histogram.put(histBucket, unconsumedHistogram[i]);
        }
      } catch (JSONException ex) {
        ex.printStackTrace();
      }
      metrics.setAttribute("circularBuffer.unconsumedHistogram", histogram);
    }
    // Clearing the flag stops later reads from being copied to streamSink.
    if (recordStream) {
      try {
        recordStream = false;
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Forwards an externally supplied sample with latitude and longitude set to zero; does nothing
   * without a listener.
   */
  final void dispatchAccSample(float[] values, long captureTime) {
    if (accListener == null) {
      return;
    }

    accListener.updateAccSensorData(values, captureTime, 0.0F, 0.0F);
  }

  /**
   * Builds a little-endian 32-bit value, taking each later index mod size so a field may straddle
   * the end of the ring; offset itself must already lie in 0..size-1. Bytes 01 00 00 00 give 1.
   */
  private static int readIntWrapped(byte[] data, int offset, int size) {
    return (int)(((data[(offset + 3) % size] << 24) & 0xff000000) |
                 ((data[(offset + 2) % size] << 16) & 0x00ff0000) |
                 ((data[(offset + 1) % size] << 8)  & 0x0000ff00) |
                 ((data[offset])     & 0x000000ff));
  }

  /**
   * Little-endian 16-bit counterpart of readIntWrapped; bytes 10 00 give 16, and bytes FF FF give
   * -1 after the cast.
   */
  private static short readShortWrapped(byte[] data, int offset, int size) {
    return (short)(((data[(offset + 1) % size] << 8) & 0xff00)  |
                    (data[offset]      & 0x00ff));
  }

  /**
   * Parses framed records: eight 0x23 bytes, an 8-byte timestamp (low word first), a 4-byte type,
   * 4 ignored bytes, a 4-byte size, 4 more ignored bytes, then the payload; types 0 and 1 are
   * video, type 5 is side data.
   */
  private void parseStreamPackets() {
    int readPos = parseOffset;
    // Unparsed bytes between parseOffset and writePos; with capacity 1000, writePos 50 and
    // parseOffset 900 this is 150.
    int availableContent = ((writePos - parseOffset + capacity) % capacity);
    // Requiring more than 100 unparsed bytes keeps the fixed-size header reads inside data that
    // has already arrived.
    while (availableContent - 100 > 0) {
      boolean firstCheck = (buffer[(readPos + 0) % capacity] == (byte) 0x23)
            && ((buffer[(readPos + 1) % capacity] == (byte) 0x23))
            && ((buffer[(readPos + 2) % capacity] == (byte) 0x23))
            && ((buffer[(readPos + 3) % capacity] == (byte) 0x23));
      boolean secondCheck = (buffer[(readPos + 4) % capacity] == (byte) 0x23)
              && ((buffer[(readPos + 5) % capacity] == (byte) 0x23))
              && ((buffer[(readPos + 6) % capacity] == (byte) 0x23))
              && ((buffer[(readPos + 7) % capacity] == (byte) 0x23));
      // With no marker here, the scan moves one byte on, and parseOffset trails it so the next
      // pass resumes near this point.
      if (!firstCheck || !secondCheck) {
        parseOffset = readPos;
        readPos = (readPos + 1) % capacity;
        availableContent--;
        continue;
      }
      // Parsing restarts here if the packet is not complete yet.
      int markerPos = readPos;
      readPos = (readPos + 8) % capacity;
      availableContent -= 8;
      int tsLow = readIntWrapped(buffer, readPos, capacity);
      readPos = (readPos + 4) % capacity;
      int tsHigh = readIntWrapped(buffer, readPos, capacity);
      readPos = (readPos + 4) % capacity;
      availableContent-=8;
      // Masking tsLow stops its sign bit from spreading into the high word; a tsLow of -1
      // contributes 0xFFFFFFFF.
      long presentationTime = ((long) tsHigh << 32) | (tsLow & 0xFFFFFFFFL);
      int packetType = readIntWrapped(buffer, readPos, capacity);
      // Types outside 0..10 count as corrupt, so the scan jumps TIME_OFFSET bytes and searches for
      // the next marker.
      if (packetType < 0 || packetType > 10) {
        readPos = (readPos + TIME_OFFSET) % capacity;
        availableContent -= TIME_OFFSET;
        continue;
      }
      // Skip the packet type and the 4-byte field after it.
      readPos = (readPos + 4) % capacity;
      availableContent-=4;
      readPos = (readPos + 4) % capacity;
      availableContent-=4;
      int packetSize = readIntWrapped(buffer, readPos, capacity);
      // A size that is negative or larger than the whole ring cannot be valid, so it is handled
      // like a bad type.
      if (packetSize < 0 || packetSize > capacity) {
        readPos = (readPos + TIME_OFFSET) % capacity;
        availableContent -= TIME_OFFSET;
        continue;
      }
      // Skip the packet size and the 4-byte field after it.
      readPos = (readPos + 8) % capacity;
      availableContent-=8;
      int packetDataPos = readPos;
      // Type 5 carries side data: a check value in 0..10, a length field, and, when the check
      // value is 1, a sensor record.
      if (packetType == 5) {
        int checkVal = readIntWrapped(buffer, readPos, capacity);
        readPos = (readPos + 4) % capacity;
        availableContent-=4;
        if (checkVal < 0 || checkVal > 10) {
          readPos = (readPos + TIME_OFFSET) % capacity;
          availableContent -= TIME_OFFSET;
          continue;
        }
        int marker = readIntWrapped(buffer, readPos, capacity);
        readPos = (readPos + 4) % capacity;
        availableContent-=4;
        // Sensor record: a 2-byte count, and when it is 1, three 2-byte axis values, a 2-byte
        // divisor, 4-byte latitude and longitude, then 2 bytes that are skipped.
        if (checkVal == 1) {
          short packetCount = readShortWrapped(buffer, readPos,capacity);
          readPos = (readPos + 2) % capacity;
          availableContent-=2;
          if (packetCount == 1) {
            short index0ac =  readShortWrapped(buffer, readPos,capacity);
            readPos = (readPos + 2) % capacity;
            availableContent-=2;

            short index1ac =  readShortWrapped(buffer, readPos,capacity);
            readPos = (readPos + 2) % capacity;

            short index2ac =  readShortWrapped(buffer, readPos,capacity);
            readPos = (readPos + 2) % capacity;

            short factorac =  readShortWrapped(buffer, readPos,capacity);
            readPos = (readPos + 2) % capacity;
            availableContent-=(2 * 3);
            // The previous sample is kept so an average of the two can be sent.
            prevAccValues[0] = accValues[0];
            prevAccValues[1] = accValues[1];
            prevAccValues[2] = accValues[2];

            // Each axis is divided by the divisor and then sign-flipped according to mountMode;
            // with a value of 500 and a divisor of 1000, x becomes 0.5 in mode 2 and -0.5
            // otherwise. A divisor of zero gives infinite or NaN values rather than an exception.
            if (mountMode == 2) {
              accValues[0] = (float) index0ac / (float)factorac;
              accValues[1] = -(float) index1ac / (float)factorac;
              accValues[2] = -(float) index2ac / (float)factorac;
            } else {
              accValues[0] = -(float) index0ac / (float)factorac;
              accValues[1] = (float) index1ac / (float)factorac;
              accValues[2] = -(float) index2ac / (float)factorac;
            }

            // Scales every axis by 9.81, so 0.5 becomes 4.905.
            float m = 9.81f;
            accValues[0] = m * accValues[0];
            accValues[1] = m * accValues[1];
            accValues[2] = m * accValues[2];
            // Latitude and longitude are plain integers converted to float without any scaling.
            float lat = readIntWrapped(buffer, readPos,capacity);
            readPos = (readPos + 4) % capacity;
            availableContent-=4;

            float lng = readIntWrapped(buffer, readPos,capacity);
            readPos = (readPos + 4) % capacity;
            availableContent-=4;

            // Because accSampleCount grows by 2, it is a multiple of 10 on every fifth record (0,
            // 10, 20...); those records send only the raw sample, and the rest send the average
            // first, with the same timestamp.
            if ((accSampleCount % 10) != 0) {
              averagedAccValues[0] = (accValues[0] + prevAccValues[0]) / 2f;
              averagedAccValues[1] = (accValues[1] + prevAccValues[1]) / 2f;
              averagedAccValues[2] = (accValues[2] + prevAccValues[2]) / 2f;
              if (accListener != null) {
                accListener.updateAccSensorData(averagedAccValues,
                        presentationTime / 1000L,
                        lat, lng);
              }
            }

            if (accListener != null) {
              accListener.updateAccSensorData(accValues,
                        presentationTime / 1000L,
                        lat, lng);
            }

            accSampleCount += 2;
            readPos = (readPos + 2) % capacity;
            availableContent-=2;
          }
          // Parsing resumes right after the fields read here, whatever the count was.
          parseOffset = readPos;
          continue;
        }
        // For other check values, the second field is the length of data to skip.
        if (marker < 0 || marker > capacity) {
          readPos = (readPos + TIME_OFFSET) % capacity;
          availableContent -= TIME_OFFSET;
          continue;
        }
        int nextPos = (readPos + marker) % capacity;
        availableContent = availableContent - marker;
        // The skip is committed only if that many bytes have arrived; otherwise parseOffset
        // returns to the marker so the record is read again later.
        if (availableContent > 0) {
          parseOffset = nextPos;
        } else {
          parseOffset = markerPos;
        }
        readPos = nextPos;
        continue;
      }
      switch (packetType) {
        // The whole payload becomes one entry; a start-code length of 4 makes addEntry read the
        // NAL header 4 bytes into it.
        case 0:
          parseOffset = (packetDataPos + packetSize) % capacity;
          availableContent = availableContent - packetSize;
          if(availableContent > 0) {
            addEntry(1, packetDataPos, packetSize,
                    presentationTime,
                    4 /* startcode length */);
            synchronized (lock) {
              lock.notifyAll();
            }
            readPos = parseOffset;
          } else {
            parseOffset = markerPos;
          }
          break;
        // Splits the payload at 00 00 00 01 start codes into up to 15 entries; the scan stops at
        // the first unit of NAL type 5, which takes the rest of the payload.
        case 1:
          parseOffset = (packetDataPos + packetSize) % capacity;
          availableContent = availableContent - packetSize;
          if(availableContent > 0) {
            int numSlices = 0;
            int checkPos = packetDataPos;
            boolean stopFlag = false;

            // Stopping three bytes short of the payload end keeps the 4-byte start-code read
            // inside the payload.
            int validEntry = ((parseOffset - 3 + capacity) % capacity);
            while(checkPos != validEntry) {
              if (buffer[checkPos] != 0) {
                checkPos = ((checkPos + 1) % capacity);
                continue;
              }
              // Assembled big-endian, so only the bytes 00 00 00 01 give 1.
              int startCode = buffer[checkPos] << 24 & 0xff000000
                      | buffer[(checkPos + 1) % capacity] << 16 & 0x00ff0000
                      | buffer[(checkPos + 2) % capacity] << 8 & 0x0000ff00
                      | buffer[(checkPos + 3) % capacity] & 0x000000ff;
              if (startCode != 1) {
                checkPos = ((checkPos + 1) % capacity);
                continue;
              }
              byte nalType = (byte) (buffer[(checkPos + 4) % capacity] & 0x1f);
              // Each new start code closes the previous unit and removes its length from
              // packetSize. With a size of 1000 and starts at p, p+20 and p+30 (type 5), the
              // lengths are 20, 10 and 970.
              if (numSlices == 0) {
                markerStarts[numSlices] = checkPos;
              } else {
                markerStarts[numSlices] = checkPos;
                markerLengths[numSlices - 1] = ((checkPos
                        - markerStarts[numSlices - 1] + capacity) % capacity);
                packetSize = packetSize - markerLengths[numSlices - 1];
              }
              numSlices++;
              // Units of other types resume the scan past their start code; the 15th of them ends
              // the split with stopFlag set.
              if (nalType != 5) {
                if (numSlices >= 15) {
                  stopFlag = true;
                  break;
                }
                checkPos = (checkPos + 3 + 1) % capacity;
                continue;
              }
              markerLengths[numSlices - 1] = packetSize;
              break;
            }
            // Entries are added only when the split finished; otherwise nothing from this payload
            // is added and the scan jumps TIME_OFFSET past it.
            if (!stopFlag) {
              for (int sliceIndex = 0; sliceIndex < numSlices; sliceIndex++) {
                addEntry(1, markerStarts[sliceIndex],
                         markerLengths[sliceIndex], presentationTime,
                         4 /* startcode length */);
              }
              synchronized (lock) {
                lock.notifyAll();
              }
              readPos = parseOffset;
            } else {
              readPos = (parseOffset + TIME_OFFSET) % capacity;
            }
          } else {
            parseOffset = markerPos;
          }
          break;
        // Other types are added as one entry without notifying the lock, so waiting readers wake
        // at the next notification.
        default:
          parseOffset = (packetDataPos + packetSize) % capacity;
          availableContent = availableContent - packetSize;
          if(availableContent > 0) {
            addEntry(1, packetDataPos,
                     packetSize, presentationTime, 4 /* startcode length */);
            readPos = parseOffset;
          } else {
            parseOffset = markerPos;
          }
      }
    }
  }

  /**
   * Fills the next packet-table slot in place with position, size, timestamp, sequence, NAL
   * header, capture time and location, then advances the write position mod 980 and increments
   * writeCount; sizeBytes is the start-code length that sits before the header.
   */
  private void addEntry(int frameType, int offset, int size,
                        long presentationTimeUs,
                        int sizeBytes) {
    started = true;
    final int writeIndexSnapshot =  getPacketCount();
    final int readIndexSnapshot = readIndex.get();
    packets[writeIndexSnapshot].offset = offset;
    packets[writeIndexSnapshot].sequence = frameCount;
    packets[writeIndexSnapshot].presentationTimeUs = presentationTimeUs;
    packets[writeIndexSnapshot].size = size;
    byte nalHeader = buffer[(sizeBytes + offset) % capacity];
    packets[writeIndexSnapshot].nalHeader = nalHeader;
    // The low five bits give the NAL type; shifting the signed byte right by 7 gives 0 when the
    // top bit is clear and -1 when it is set, so a header of 0x65 is a type-5 unit with refId 0.
    byte nalUnitType = (byte) (nalHeader & 0x1f);
    byte nalRefId = (byte) (nalHeader >> 7);
    lastClock = SystemUtil.getAdjustedTime();
    // A key frame refreshes the location from the provider and records its table index in the
    // 40-slot ring.
    if (nalUnitType == 5 && nalRefId == 0) {
      TimeFormats.nowIso();
      if (locationProvider != null) {
        location.reset();
        locationProvider.getLatestLocation(location);
      }
      int keyFrameSlot = keyFrameWriteIndex.get();
      recentEntryIndices[keyFrameSlot] = writeIndexSnapshot;
      keyFrameWriteIndex.set((keyFrameSlot + 1) % 40);
      keyFrameCount++;
    }
    // Only type 1 and type 5 units advance the frame counters, so headers and side units share the
    // sequence number of the frame around them.
    if ((nalUnitType == 5 || nalUnitType == 1) && nalRefId == 0) {
      frameCounter.incrementAndGet();
      frameCount++;
    }

    packets[writeIndexSnapshot].captureTimeMs = lastClock;
    // Every entry carries the location fetched at the most recent key frame, or an empty one when
    // there is no provider.
    packets[writeIndexSnapshot].location.copyFrom(location);

    // Previous table index with wrap-around; index 0 gives 979.
    int prevIndex = (writeIndexSnapshot + 980 - 1) % 980;

    // Entries without a known size get it once the next entry starts.
    if (frameType == 0) {
      // Distance forward from the previous entry's offset; a previous offset of 990, a current
      // offset of 10 and a capacity of 1000 give 20.
      int sizeOfPrev = (capacity + offset - packets[prevIndex].offset) % capacity;
      packets[prevIndex].size = sizeOfPrev;
    }
    // The table index wraps at 980, the same modulus consumePacket uses.
    setWritePosition((writeIndexSnapshot + 1) % 980);
    super.writeCount.incrementAndGet();
    this.bufferEmpty = false;
  }

  /**
   * Parses the same framing as parseStreamPackets but with a single 4-byte field after the type
   * and no side-data records; each payload starts with a 3- or 4-byte start code, and timestamps
   * are multiplied by 1000. It works on a local copy of parseOffset and stores it back at the end.
   */
  private void parseAltStream() {
    int localParseOffset = parseOffset;
    int availableContent = ((writePos - localParseOffset + capacity) % capacity);
    int curPos = localParseOffset;
    while (availableContent - 100 > 0) {
      boolean firstCheck = (buffer[(curPos + 0) % capacity] == (byte) 0x23)
              && ((buffer[(curPos + 1) % capacity] == (byte) 0x23))
              && ((buffer[(curPos + 2) % capacity] == (byte) 0x23))
              && ((buffer[(curPos + 3) % capacity] == (byte) 0x23));
      boolean secondCheck = (buffer[(curPos + 4) % capacity] == (byte) 0x23)
              && ((buffer[(curPos + 5) % capacity] == (byte) 0x23))
              && ((buffer[(curPos + 6) % capacity] == (byte) 0x23))
              && ((buffer[(curPos + 7) % capacity] == (byte) 0x23));
      if (!firstCheck || !secondCheck) {
        localParseOffset = curPos;
        curPos = (curPos + 1) % capacity;
        availableContent--;
        continue;
      } else {
        // Parsing restarts here if the packet is not complete yet.
        int markerPos = curPos;
        curPos = (curPos + 8) % capacity;
        availableContent -= 8;
        int headerLen = 4;
        int tsLow = readIntWrapped(buffer, curPos, capacity);
        curPos = (curPos + 4) % capacity;
        int tsHigh = readIntWrapped(buffer, curPos, capacity);
        curPos = (curPos + 4) % capacity;
        availableContent -= 8;
        long timeStamp = ((long) tsHigh << 32) | (tsLow & 0xFFFFFFFFL);
        int payloadType = readIntWrapped(buffer, curPos, capacity);
        if (payloadType < 0 || payloadType > 10) {
          curPos = (curPos + TIME_OFFSET) % capacity;
          availableContent -= TIME_OFFSET;
          continue;
        }
        // Skip the payload type and the 4-byte field after it.
        curPos = (curPos + 4) % capacity;
        availableContent -= 4;
        curPos = (curPos + 4) % capacity;
        availableContent -= 4;
        int payloadSize = readIntWrapped(buffer, curPos, capacity);
        if (payloadSize < 0 || payloadSize > capacity) {
          curPos = (curPos + TIME_OFFSET) % capacity;
          availableContent -= TIME_OFFSET;
          continue;
        }
        curPos = (curPos + 4) % capacity;
        availableContent -= 4;
        // A 4-byte start code reads as 1, otherwise a 3-byte start code is assumed.
        int payMarker = SystemUtil.readInt(buffer, curPos);
        if (payMarker != 1) {
          headerLen = 3;
        }
        int currentEntry2 = (curPos + payloadSize) % capacity;
        availableContent -= payloadSize;
        if (availableContent > 0) {
          // A payload whose first unit is NAL type 7 is split at its start codes until a type 8
          // unit, which takes the rest; any other payload becomes one entry.
          if ((byte) (buffer[(curPos + headerLen) % capacity] & 0x1f) == 7) {
            // Stopping headerLen - 1 bytes before the payload end keeps the start-code read inside
            // the payload.
            int lastEntry = ((currentEntry2 - (headerLen - 1) + capacity) % capacity);
            boolean tooManySlices = false;
            int sliceCounter = 0;
            while (curPos != lastEntry) {
              if (buffer[curPos] != 0) {
                curPos = ((curPos + 1) % capacity);
                continue;
              }
              int nalHeaderLabel = buffer[curPos] << 24 & 0xff000000 |
                        buffer[(curPos + 1) % capacity] << 16 & 0x00ff0000 |
                        buffer[(curPos + 2) % capacity] << 8 & 0x0000ff00 |
                        buffer[(curPos + 3) % capacity] & 0x000000ff;
              // For 3-byte start codes the low byte of the 4-byte read belongs to the NAL header,
              // so 00 00 01 xx shifted right by 8 gives 1.
              if (headerLen == 3) {
                nalHeaderLabel = nalHeaderLabel >> 8;
              }
              if (nalHeaderLabel != 1) {
                curPos = ((curPos + 1) % capacity);
                continue;
              }
              byte nalType = (byte) (buffer[(curPos + headerLen) % capacity] & 0x1f);
              if (sliceCounter == 0) {
                markerStarts[sliceCounter] = curPos;
              } else {
                markerStarts[sliceCounter] = curPos;
                markerLengths[sliceCounter - 1] = ((curPos
                        - markerStarts[sliceCounter - 1] + capacity) % capacity);
                payloadSize = payloadSize - markerLengths[sliceCounter - 1];
              }
              sliceCounter++;
              if (nalType != 8) {
                if (sliceCounter >= 15) {
                  tooManySlices = true;
                  break;
                }
                curPos = (curPos + headerLen - 1 + 1) % capacity;
                continue;
              }
              markerLengths[sliceCounter - 1] = payloadSize;
              break;
            }
            // With 15 units and no type 8, nothing from this payload is added; parsing moves past
            // the payload and the scan resumes TIME_OFFSET bytes later.
            if (tooManySlices) {
              curPos = (currentEntry2 + TIME_OFFSET) % capacity;
              localParseOffset = currentEntry2;
              continue;
            }
            for (int sliceIndex = 0; sliceIndex < sliceCounter; sliceIndex++) {
              addEntry(1, markerStarts[sliceIndex], markerLengths[sliceIndex],
                       timeStamp * 1000,
                       headerLen);
            }
          } else {
            addEntry(1, curPos, payloadSize,
                     timeStamp * 1000,
                     headerLen);
          }
          synchronized (lock) {
            lock.notifyAll();
          }
          localParseOffset = currentEntry2;
          curPos = currentEntry2;
        } else {
          localParseOffset = markerPos;
          curPos = currentEntry2;
        }
      }
    }
    parseOffset = localParseOffset;
  }

  /**
   * Scans raw Annex B data with no framing: each start code opens an entry of unknown size (-1),
   * and addEntry sets the previous entry's size when the next one starts. Timestamps are 100000
   * times frameCount, so a frameCount of 3 gives 300000.
   */
  private void parseSimpleStream() {
    int localParseOffset = this.parseOffset;
    // The scan stops three bytes short of writePos, and the loop needs more than 10 bytes left, so
    // a start code is never read past the written data.
    int lastEntry = ((writePos - 3 + capacity) % capacity);
    while (((lastEntry - localParseOffset + capacity) % capacity) > 10) {
      if (buffer[localParseOffset] != 0) {
        localParseOffset++;
        localParseOffset = localParseOffset % capacity;
        continue;
      }
      int nalLabel = SystemUtil.readInt(buffer, localParseOffset);
      int headerLen = 4;
      // If the 4-byte read is not 1, dropping its low byte tests for a 3-byte start code.
      if (nalLabel != 1) {
        headerLen = 3;
        nalLabel = nalLabel >> 8;
      }
      if (nalLabel == 1) {
        addEntry(0, localParseOffset, -1,
                 (1000L * 100L) * frameCount, headerLen);
        synchronized (lock) {
          lock.notifyAll();
        }
        // Only the start code is skipped, so the next pass also scans the header and payload bytes
        // for further start codes.
        localParseOffset = (localParseOffset + headerLen) % capacity;
        continue;
      }
      localParseOffset++;
      localParseOffset = localParseOffset % capacity;
    }
    parseOffset = localParseOffset;
  }

  /**
   * Affects only accelerometer records parsed after this call.
   */
  final void setMountMode(@MountMode int mountMode) {
    this.mountMode = mountMode;
  }
  /**
   * Reads Annex B data from the socket input stream.
   *
   * @return
   *   Number of bytes read into the buffer, or 2 if there was no room for the data.
   */
  public final int addFromSocket(InputStream is,
                                 int bytesAvailable) throws
          IOException, ArrayIndexOutOfBoundsException {
    int numBytesAdded;
    boolean enoughSpace = false;
    int unconsumedPackets = 0;
    int unconsumedBytes = 0;
    int remainingBytes, readNow, totalRead;
    int readIndexSnapshot, writeIndexSnapshot;
    int bufSize = 0;

    // The first call stamps the start time used for the bitrate.
    if (!started2) {
      started2 = true;
      startTime = SystemUtil.getAdjustedTime();
    }

    bytesReceived += bytesAvailable;
    numBytesAdded = 0;

    // A single call never reads more than the whole ring.
    if (bytesAvailable > capacity) {
      bytesAvailable = capacity;
    }
    writeIndexSnapshot = getPacketCount();
    readIndexSnapshot = readIndex.get();
    bufSize = buffer.length;
    int totalPackets = packets.length;

    if (bytesAvailable > bufSize) {
      throw new RuntimeException("Enormous packet: " + bytesAvailable +
              " vs. buffer " + bufSize);
    }
    // The packet table is full when advancing the write index would reach the read index.
    // Otherwise, free bytes run forward from writePos to the oldest unconsumed entry; a buffer of
    // 1000 with writePos 800 and oldest offset 200 leaves 400.
    if (!bufferEmpty) {
      if (((writeIndexSnapshot + 1) % totalPackets) == readIndexSnapshot) {
        enoughSpace = false;
        bufferFullFlag[0] = 0;
      } else {
        unconsumedBytes = packets[readIndexSnapshot].offset;
        unconsumedBytes = ((bufSize + (unconsumedBytes - writePos)) % bufSize);
        unconsumedSpace[0] = unconsumedBytes;
        if (bytesAvailable > unconsumedSpace[0]) {
          bufferFullFlag[0] = unconsumedBytes;
          enoughSpace = false;
        } else {
          enoughSpace = true;
        }
      }
    } else {
      enoughSpace = true;
    }

    // With the table full, socket data is read only to pass it to streamSink when recording, and
    // is otherwise left unread; 2 is returned either way.
    if (!enoughSpace) {
      if (bufferFullFlag[0] == 0) {
        // The overrun is recorded only when the count is 0, that is after a read and before
        // readPacketInto has reset it.
        pendingPacketCount.compareAndSet(0, bytesAvailable / 2);
        if (recordStream) {
          byte[] dataToLog = new byte[bytesAvailable];
          remainingBytes = bytesAvailable;
          bytesAvailable = is.read(dataToLog, 0, remainingBytes);
          if (recordStream && streamSink != null) {
            streamSink.addStream(dataToLog,
                    0,
                    bytesAvailable);
          }
        }
        return 2;
      }
      // Only read as much as fits before the oldest unconsumed packet.
      bytesAvailable = bufferFullFlag[0];
    }

    remainingBytes = bytesAvailable;
    // Read into the buffer, wrapping around at its end.
    while (remainingBytes > 0) {
      // Marks that a read has happened, so a later full table can record an overrun.
      pendingPacketCount.compareAndSet(-1, 0);
      // When the data fits before the end of the array, one read call is made; a short read leaves
      // remainingBytes above zero and the loop repeats.
      if ((writePos + remainingBytes) < capacity) {
        readNow = is.read(buffer, writePos, remainingBytes);
        if (readNow < 0) {
          throw new IOException("End of stream");
        }
        if (recordStream && streamSink != null) {
          streamSink.addStream(buffer, writePos, readNow);
        }
        writePos += readNow;
        remainingBytes -= readNow;
      } else {
        // Wrap-around: the tail is filled exactly to the end of the array, then one read goes to
        // the front. With capacity 1000, writePos 900 and 250 bytes, 100 go to the tail and up to
        // 150 go to index 0, which becomes the new writePos.
        unconsumedBytes = capacity - writePos;
        //wrap around
        totalRead = 0;
        unconsumedPackets = unconsumedBytes;
        while(unconsumedPackets > 0){
          readNow = is.read(buffer, writePos + totalRead, unconsumedPackets);
          if (readNow < 0) {
            throw new IOException("End of stream");
          }
          unconsumedPackets -= readNow;
          remainingBytes -= readNow;
          totalRead += readNow;
        }
        readNow = is.read(buffer, 0, bytesAvailable - unconsumedBytes);
        if (readNow < 0) {
          throw new IOException("End of stream");
        }
        remainingBytes -= readNow;
        if (recordStream && streamSink != null) {
          streamSink.addStream(buffer, writePos, unconsumedBytes);
          streamSink.addStream(buffer, 0, readNow);
        }
        writePos = readNow;
      }
    }

    // A mode matching none of the constants reads the data but parses nothing.
    switch (mode) {
      case MODE_ALT_STREAM_WITH_PACKET:
        parseAltStream();
        break;
      case MODE_STREAM_WITHOUT_PACKET:
        parseSimpleStream();
        break;
      case MODE_STREAM_WITH_PACKET:
        parseStreamPackets();
        break;
    }
    // Returns the capped request size, not a sum of the read results.
    numBytesAdded = bytesAvailable;
    return numBytesAdded;
  }

  /**
   * Blocks on lock until at least two entries are unconsumed and returns the oldest without
   * advancing, so the newest entry is never handed out. In parseSimpleStream mode, that entry's
   * size is still -1.
   */
  private NalUnit awaitPacket() throws InterruptedException {
    synchronized (lock) {
      while (availablePackets() < 2) {
        // Wait for additional packets.
        lock.wait();
      }
    }
    int readIndexSnapshot = readIndex.get();
    return packets[readIndexSnapshot];
  }

  /**
   * Waits like awaitPacket, then advances readIndex mod 980.
   */
  private NalUnit consumePacket() throws InterruptedException {
    NalUnit unit = awaitPacket();
    readIndex.set((readIndex.get() + 1) % 980);
    return unit;
  }

  final NalUnit readPacketInto(ByteBuffer in,
                               boolean needsRestart) throws InterruptedException {
    final int unconsumedPackets = availablePackets();

    // Backlog of n entries goes in bucket n / 2, capped at the last; 5 entries count in bucket 2
    // and 20 in bucket 6.
    final int histIndex = unconsumedPackets / 2;
    unconsumedHistogram[
            histIndex >= unconsumedHistogram.length ? unconsumedHistogram.length - 1 : histIndex]++;
    final boolean tooManyUnconsumedPackets = unconsumedPackets > BUFFER_FULL_THRESH;
    int pendingPackets = pendingPacketCount.get();
    final boolean needsInvalidation =
            (pendingPackets > 0) ||
                    needsRestart || tooManyUnconsumedPackets;
    NalUnit unit = awaitPacket();
    int skipped = 0;
    int bufferFullUnconsumedPacketsThresh = tooManyUnconsumedPackets
            ? UNCONSUMED_SKIP_LIMIT : 0;

    if (needsInvalidation) {
      final boolean bufferOverrun = pendingPackets > 0;
      // Skip packets until the next PPS unit.
      while(pendingPackets >= 0 ||
              bufferFullUnconsumedPacketsThresh >= 0 || !unit.isPps()) {
        skipped++;
        bufferFullUnconsumedPacketsThresh--;
        pendingPackets -= unit.size;
        consumePacket();
        unit = awaitPacket();
      }

      // Record metrics about the skipped packets.
      if (tooManyUnconsumedPackets) {
        if (metrics != null) {
          highUnconsumedCount++;
          highSkipPackets += skipped;
          packetsSkipped += skipped;
          long timestamp = SystemUtil.getAdjustedTime();
          if ((timestamp - lastHighSkipTime) > 5 * 60 * 1000) {
            lastHighSkipTime = timestamp;
            metrics.recordEvent(
                    new Event.EventBuilder(context,
                            "HighUnconsumedPacketsInDataBuffer")
                            .addAttribute("packetsSkipped", packetsSkipped));
            packetsSkipped = 0;
          }
        }
      }
      if (bufferOverrun) {
        bufferFullCount++;
        bufferFullSkipped += skipped;
      }

      if (needsRestart) {
        syncRequestCount++;
        syncSkipped += skipped;
      }
      // Each skip episode republishes every counter.
      flushData(metrics);
      pendingPacketCount.set(-1);/* reset this value */
    }

    NalUnit consumedUnit = unit;
    // A unit that ends before the array end is copied in one piece; otherwise it is copied in two.
    // An offset of 950 and a size of 100 with capacity 1000 copy 50 bytes, then 50 from index 0. A
    // unit ending exactly at the end takes the second path with an empty second part. One zero
    // byte follows, so the ByteBuffer needs size + 1 bytes free or put throws
    // BufferOverflowException.
    if ((unit.offset + unit.size) < capacity) {
      in.put(buffer, unit.offset, unit.size);
      in.put((byte)0x00);
    } else {
      int part1Size = capacity - unit.offset;
      int part2Size = unit.size - part1Size;
      in.put(buffer, unit.offset, part1Size);
      in.put(buffer, 0, part2Size);
      in.put((byte)0x00);
    }
    // The returned object is the table slot itself, which addEntry overwrites in place once the
    // write index wraps back to it.
    consumePacket();
    return consumedUnit;
  }

  @Override
  public final void flushData(MetricsRecorder metrics) {
    if (metrics != null) {
      metrics.setAttribute("circularBuffer.highUnconsumedSkip.packetsSkipped",
                          highSkipPackets);
      metrics.setAttribute("circularBuffer.highUnconsumedSkip.count",
                          highUnconsumedCount);
      metrics.setAttribute("circularBuffer.bufferFull.count",
                          bufferFullCount);
      metrics.setAttribute("circularBuffer.bufferFull.packetsSkipped",
                          bufferFullSkipped);
      metrics.setAttribute("circularBuffer.syncRequest.packetsSkipped",
                          syncSkipped);
      metrics.setAttribute("circularBuffer.syncRequest.count",
                          syncRequestCount);
      metrics.setAttribute("circularBuffer.keyFrames", keyFrameCount);
      metrics.setAttribute("circularBuffer.gSensor", (int)(accSampleCount >> 1));
      int timeSpentSecs = (int) ((SystemUtil.getAdjustedTime() - startTime) / 1000);
      metrics.setAttribute("circularBuffer.bitrate",
                          (float) ((bytesReceived << 3)
                                  / (timeSpentSecs + 1) / 1000L));
    }
  }

  /**
   * Counts unconsumed entries between readIndex and the current write index using the inherited
   * pktsLeft.
   */
  private int availablePackets() {
    final int writeIndexSnapshot = getPacketCount();
    final int readIndexSnapshot = readIndex.get();
    return pktsLeft(readIndexSnapshot, writeIndexSnapshot);
  }

  @Override
  final int getLatestIndex() {
    return readIndex.get();
  }

  @Override
  final long getLatestTimestamp() {
    int readIndexSnapshot = readIndex.get();
    return (packets[readIndexSnapshot].presentationMillis());
  }

  @Nullable
  private DiagnosticsSink streamSink = null;

  /**
   * The new sink takes effect on the next addFromSocket call.
   */
  final void setStreamSink(@Nullable DiagnosticsSink sink) {
    this.streamSink = sink;
  }
}
