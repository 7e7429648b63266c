/*
 * Records the last status and message delivered to it as a network response listener. It also
 * defines the request and response bodies of a video-generation call, both tied by a required
 * requestId.
 */
package dalladex.lib;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

final class GenerateVideo  implements NetworkResponseListener {
	int status;
	String message;

	static class Request extends BaseRequest {
		@NotNull
		@Valid
		CaptureEventVideoRequest captureEventVideoRequest;
		@NotNull
		@JsonProperty(required = true)
		Long requestId;
	}

	static class Response {
		@NotNull
		@JsonProperty(required = true)
		Long requestId;

		/**
		 * Left for deserialization; requestId stays null until it is filled in.
		 */
		private Response() { }

		Response(long requestId) {
			this.requestId = requestId;
		}
	}

	GenerateVideo(int status, String message) {
		this.status = status;
		this.message = message;
	}

	GenerateVideo() {}

	@Override
	public final void onResponse(Context context, int status, String message) {
		this.status = status;
		this.message = message;
	}

	@Override
	public final void stopListening() { }
}
