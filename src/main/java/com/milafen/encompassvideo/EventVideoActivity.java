/*
 * Plays one event's video full screen, with labels for its type and local time. onCreate reads the
 * three intent extras and shows them. It then either shows an error dialog that closes the
 * activity when the URI is empty, or calls startVideo, which sets up the media controller before
 * loadVideo chooses a source. Playback starts from the prepared listener, which also shows the
 * controller, so setupController must run first. Close ends this activity and opens MainActivity.
 */
package com.milafen.encompassvideo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.milafen.encompassvideo.Utility.Log;
import com.milafen.encompassvideo.Utility.NotificationUtilities;

import java.io.File;

public class EventVideoActivity extends BaseActivity {
    private final String LOGGER_TAG = "[EventVideoActivity]";

    @BindView(R.id.pnlEventVideo)
    ConstraintLayout pnlEventVideo;

    @BindView(R.id.videoEvent)
    VideoView videoEvent;

    @BindView(R.id.lblEventType)
    TextView lblEventType;

    @BindView(R.id.lblEventTime)
    TextView lblEventTime;

    private MediaController _videoController;
    private String _eventTypeText;
    private String _eventTimeLocal;

    private String _videoUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_player);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        // With no intent, all three values stay null; the labels are set to null and the empty
        // check below routes to the error dialog.
        if (intent != null) {
            _eventTypeText = intent.getStringExtra("eventTypeText");
            _eventTimeLocal = intent.getStringExtra("eventTimeLocal");
            _videoUri = intent.getStringExtra("videoUri");
        }

        lblEventType.setText(_eventTypeText);
        lblEventTime.setText(_eventTimeLocal);

        if (TextUtils.isEmpty(_videoUri)) {
            // The dialog's button closes the activity; the last argument is passed as null.
            NotificationUtilities.showDialog(this, R.string.Error, R.string.video_playback_no_video,
                    (dialog, which) -> finish(), null);
        } else {
            startVideo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the reference lets the controller, which holds this activity as its context, be
        // released with it.
        _videoController = null;
    }

    @OnClick(R.id.btnClose)
    public void onCloseClick() {
        this.finish();
        // Closing starts MainActivity afresh instead of relying on whatever lies below in the back
        // stack.
        Intent intent = new Intent(EventVideoActivity.this, MainActivity.class);
        startActivity(intent);
    }

    private void setupController() {
        // show() is redirected to show(0), which keeps the controller visible until hide is called
        // instead of letting it time out.
        _videoController = new MediaController(this) {
            @Override
            public void show()
            {
                super.show(0);
            }
        };

        _videoController.setAnchorView(videoEvent);
        _videoController.setMediaPlayer(videoEvent);

        videoEvent.setMediaController(_videoController);
    }

    private void loadVideo() {

        if (_videoUri.toLowerCase().startsWith("http")) {
            videoEvent.setVideoURI(Uri.parse(_videoUri));
        } else {
            File videoFile = new File(_videoUri);

            // If the file is absent, no source is set and an error dialog closes the activity when
            // dismissed.
            if (videoFile.exists()) {
                videoEvent.setVideoPath(videoFile.getAbsolutePath());
            } else {
                NotificationUtilities.showDialog(this, R.string.Error, R.string.video_playback_no_video,
                        (dialog, which) -> finish(), null);
            }
        }

        // Playback starts only once the player is prepared, and the controller is then pinned on
        // screen.
        videoEvent.setOnPreparedListener(mp -> {
            videoEvent.start();
            _videoController.show(0);
        });

        videoEvent.setOnErrorListener((mp, what, extra) -> {
            Log.e(LOGGER_TAG, String.format("Media error: [%s] : [%s]", what, extra));

            // Returning false, after logging, leaves VideoView to report the error to the user in
            // its usual way.
            return false;
        });
    }

    private void startVideo() {
        Log.d(LOGGER_TAG, String.format(
                "Starting video playback for eventType: [%s] at: [%s], uri: [%s]",
                _eventTypeText,
                _eventTimeLocal,
                _videoUri));

        setupController();

        loadVideo();
    }
}
