package dalladex.lib;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

/* SDK Install request details */
final class InstallAPK {
	private boolean skewCalculated = false;
	private final AppLogger logger;
	private final Context context;
	private long serverSkew = 0;

	static class Request extends BaseRequest {
		@NotNull
		@NotBlank
		@JsonProperty(required = true)
		String fileName;

		@JsonCreator
		Request() { }

		Request(String fileName) {
			this.fileName = fileName;
		}
	}

	static class Response {
		boolean value;

		@JsonCreator
		Response() { }

		Response(boolean value) {
			this.value = value;
		}
	}

	InstallAPK(Context context) {
		logger = AppLogger.getInstance(context);
		this.context = context;
	}

	/* Difference between the server date and the device time, computed once it succeeds */
	final Long getServerTimeSkew() {
		// Only one thread fetches at a time; others wait and then reuse the result.
		synchronized (this) {

			if (!skewCalculated) {
				// track if calculation failed. Next call to this method will try again
				long serverDate = fetchServerDate();
				// 0 means no date was obtained, so the skew stays 0 and the next call fetches
				// again.
				if (serverDate != 0) {
					skewCalculated = true;
					// Positive when the server is ahead, e.g. server 1000500 minus device 1000000
					// gives 500 ms.
					serverSkew = serverDate - SystemUtil.getAdjustedTime();
				}
			}
		}
		return serverSkew;
	}

	private long fetchServerDate() {
		try {
			// The API server's clock, which checks the Hawk timestamps
			URL url = new URL(SensorFusion.getApiBaseUrl(context));
			URLConnection urlConnection = url.openConnection();
			// Only the Date header is read; the response body is never read.
			long serverTime = urlConnection.getDate();
			if (urlConnection instanceof HttpURLConnection) {
				((HttpURLConnection) urlConnection).disconnect();
			}
			return serverTime;
		} catch (IOException e) {
			logger.logErrorToFile("TimeSkewCalculator", "getServerDate", "stacktrace=" + SystemUtil.getStackTrace(e));
		}
		return 0 ;
	}
}
