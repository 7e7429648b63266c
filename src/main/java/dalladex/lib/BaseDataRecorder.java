package dalladex.lib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Collects metric attributes and hands them to a {@link DataFlusher} once enough
 * have piled up or enough time has passed.
 */
abstract class BaseDataRecorder implements DataFlusher, MetricsRecorder {
  /**
   * Null is never stored: ConcurrentHashMap rejects null keys and values, so every setter below
   * drops nulls first.
   */
  @NonNull
  protected final Context context;
  protected final AtomicInteger exceptionCounter = new AtomicInteger(0);
  @NonNull
  protected final ConcurrentHashMap<String, Object> map;
  protected DataFlusher dataFlushable;
  /**
   * Starting at zero makes the first size check flush as soon as adjusted time is past one minute.
   */
  protected long lastUpdateTimeStamp = 0;
  protected String TAG = "LMDataRecorder";

  BaseDataRecorder(@NonNull final Context context, final DataFlusher dataFlushable) {
    this.context = context;
    this.dataFlushable = dataFlushable;
    this.map = new ConcurrentHashMap<>();
  }

  /**
   * This method puts SDK specific information in the metric attributes.
   */
  protected void setSDKInfo() {
    // These two are set before the package lookup, so they stay even when the lookup fails.
    setAttribute("sdk.versionCode", getVersionCode());
    setAttribute("sdk.versionName", getVersionName());

    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      if (packageInfo != null) {
        setAttribute("sdk.appInstallDate", TimeFormats.formatIso(packageInfo.firstInstallTime));
        setAttribute("sdk.appUpdateDate", TimeFormats.formatIso(packageInfo.lastUpdateTime));
        setAttribute("sdk.appName", packageInfo.packageName);
        setAttribute("sdk.appVersionId", packageInfo.versionCode);
        setAttribute("sdk.appVersionName", packageInfo.versionName);
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
  }

  /**
   * @param metricsRecorder A class that can make new Events.
   */
  @Override
  public void flushData(final MetricsRecorder metricsRecorder) {
    // Without a delegate a flush does nothing, yet checkSize still resets the timer.
    if (null != dataFlushable) {
      long startTs = SystemUtil.getAdjustedTime();
      dataFlushable.flushData(metricsRecorder);
      new StringBuilder("data flush took:").append(SystemUtil.getAdjustedTime() - startTs).append("ms");
    }
  }

  protected abstract int getVersionCode();

  protected abstract String getVersionName();

  /**
   * @param key the name of the event to record
   * @return {@link Event}
   */
  Event recordEvent(final String key) {
    return recordEvent(new Event.EventBuilder(context, key));
  }

  /**
   * This abstract method has to be implemented for {@link #recordEvent(String)} to
   * work.
   *
   * @param eventBuilder {@link Event.EventBuilder#EventBuilder(Context, String)} is being called to get a builder object, later passed to eventBuilder method
   * @return {@link Event}
   */
  @Override
  public abstract Event recordEvent(Event.EventBuilder eventBuilder);

  /**
   * This abstract method has to be implemented in the subclass to write an exception event.
   *
   * @param message our custom message describing the exception
   * @param ex      the exception cause
   */
  @Override
  public abstract void writeExceptionEvent(String message, Throwable ex);

  @Override
  public void setAttribute(String key, LMLocation value) {
    // A null location adds nothing. The key gains a dot, so "gps" gives "gps.latitude" and the
    // like.
    if (null == value)
      return;
    key += ".";
    // Each of these six calls runs checkSize, so a flush can land between fields of one location.
    setAttribute(key + "latitude", value.latitude);
    setAttribute(key + "longitude", value.longitude);
    setAttribute(key + "altitude", value.altitude);
    setAttribute(key + "bearing", value.bearing);
    setAttribute(key + "speed", value.speed);
    setAttribute(key + "accuracy", value.accuracy);
    new StringBuilder("setAttribute: location:").append(key).append(", value:").append(value.toString());
  }

  @Override
  public void setAttribute(final Map<String, Object> attributes) {
    if (null == attributes) {
      return;
    }
    for (Map.Entry<String, Object> entry : attributes.entrySet()) {
      // Entries with a null key or value are skipped, not rejected. The size check runs once,
      // after the whole batch.
      if (null != entry.getKey() && null != entry.getValue()) {
        map.put(entry.getKey(), entry.getValue());
      }
    }
    checkSize(false);
  }

  @Override
  public void setAttribute(final String key, final String value) {
    if (null == key || null == value) {
      return;
    }
    map.put(key, value);
    checkSize(false);
  }

  @Override
  public void setAttribute(final String key, final double value) {
    // Primitive values cannot be null, so only the key needs checking.
    if (null == key) {
      return;
    }
    map.put(key, value);
    checkSize(false);
  }

  @Override
  public void setAttribute(final String key, final int value) {
    if (null == key) {
      return;
    }
    map.put(key, value);
    checkSize(false);
  }

  @Override
  public void setAttribute(final String key, final JSONObject value) {
    if (null == key || null == value) {
      return;
    }
    map.put(key, value);
    checkSize(false);
  }

  @Override
  public void setAttribute(final String key, final ArrayList<String> value) {
    if (null == key || null == value) {
      return;
    }
    map.put(key, value);
    checkSize(false);
  }

  @Override
  public void setAttribute(final String key, final boolean value) {
    if (null == key) {
      return;
    }
    map.put(key, value);
    checkSize(false);
  }

  // Flush when more than 50 attributes are held, a minute has passed, or a flush is forced.
  protected void checkSize(boolean forceFlush) {
    // The map is not emptied here, and the timestamp is taken after the flush returns.
    if (map.size() > 50 ||
        ((SystemUtil.getAdjustedTime() - lastUpdateTimeStamp) > 60000L) || forceFlush) {
      flushData(this);
      lastUpdateTimeStamp = SystemUtil.getAdjustedTime();
    }
  }
}
