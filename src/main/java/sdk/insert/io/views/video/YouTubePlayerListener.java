/*
 * Connects a video player's callbacks to the SDK's command bus and analytics. The constructor sets
 * up three subscriptions: dismiss commands, which stop playback, dispose everything and release
 * the player; video commands for this insert, gated on the player-ready callback plus a two-second
 * delay; and a static orientation stream. Player callbacks feed a synchronized PLAYING/PAUSED
 * state machine that also keeps play-segment timings. Every event's params are built from
 * extraParams plus current player state and sent through a tracker taken from the visual insert,
 * or the default tracker. The fullscreen flags and orientation subject are static, so all
 * instances share them and each constructor resets the flags.
 */
package sdk.insert.io.views.video;

import androidx.annotation.Nullable;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import sdk.insert.io.actions.InsertCommand;
import sdk.insert.io.actions.InsertCommandAction;
import sdk.insert.io.actions.InsertCommandEventType;
import sdk.insert.io.actions.InsertCommandsEventBus;
import sdk.insert.io.actions.VisualInsert;
import sdk.insert.io.actions.VisualInsertManager;
import sdk.insert.io.actions.handlers.InsertGlobalCommandHandler;
import sdk.insert.io.analytics.Errors;
import sdk.insert.io.analytics.EventType;
import sdk.insert.io.analytics.Tracker;
import sdk.insert.io.analytics.Trackers;
import sdk.insert.io.events.Signals;
import sdk.insert.io.logging.InsertLogger;
import sdk.insert.io.rx.subscribers.ConsumerObserver;
import sdk.insert.io.rx.subscribers.ConsumerSubscriber;
import sdk.insert.io.utilities.AnalyticsUtils;
import sdk.insert.io.utilities.ConnectivityUtils;

/**
 * YouTube player listener implementing several event callbacks and begin listening on Insert Commands
 * from {@link sdk.insert.io.actions.InsertCommandsEventBus} and
 * controlling the player or sending Insert Events/Analytics appropriately.
 */
public final class YouTubePlayerListener implements
        com.google.android.youtube.player.c.b,
        com.google.android.youtube.player.c.c_2,
        com.google.android.youtube.player.c.d,
        com.google.android.youtube.player.c.e {

    /**
     * Shared by every listener: publishOrientation pushes into it and each constructor subscribes,
     * so one orientation change yields one analytics event per live listener, and only listeners
     * already subscribed receive it.
     */
    private static final PublishSubject<String> orientationSubject = PublishSubject.create();
    /**
     * Static and reset to false by every constructor, so creating a new listener clears the flags
     * that an older one set.
     */
    private static boolean fullScreen;
    private static boolean exitedFullScreen;
    private final Disposable commandSubscription;
    private final Disposable orientationSubscription;
    private final ConsumerSubscriber commandsObserver;
    private final String insertId;
    private final String actionIdentifier;
    private boolean autoPlay = false;
    /**
     * Empty until the ready callback adds actionIdentifier and videoLengthMillis; it is copied
     * into every event's params and sent as JSON with error reports.
     */
    private HashMap<String, Object> extraParams = new HashMap<>();
    /**
     * Start of the open play segment. For example, play at 10000 and pause at 13500 gives
     * lastSegmentMillis 3500 and adds 3500 to totalPlayMillis.
     */
    private long playStartMillis;
    private long bufferStartMillis;
    private long lastSegmentMillis = 0;
    private long totalPlayMillis = 0;
    private Tracker tracker;
    /**
     * Starts PAUSED and is written only by updateState, which is synchronized.
     */
    private volatile PlaybackState state = PlaybackState.PAUSED;
    /**
     * Set by g and cleared by f; the pause callback reads it to choose between the VideoComplete
     * and VideoPause reasons.
     */
    private volatile AtomicBoolean videoComplete = new AtomicBoolean(false);
    /**
     * Emits one marker and completes when the player is ready; it is the gate that keeps commands
     * from reaching a player that is not yet set.
     */
    private final PublishProcessor<Object> readyProcessor = PublishProcessor.create();
    private com.google.android.youtube.player.c player;
    private int visualInsertId;
    /**
     * Never reset, so only the first start for a listener reports VIDEO_PLAY and every later start
     * reports VIDEO_RESUMED.
     */
    private AtomicBoolean resumed = new AtomicBoolean(false);

    /**
     * Public constructor.
     *
     * @param insertId          The insert ID.
     * @param actionIdentifier  The action indentifier (YouTube video ID).
     * @param autoPlay          Whether or not the video should auto play.
     * @param visualInsertId    The visual insert ID.
     */
    public YouTubePlayerListener(String insertId, String actionIdentifier, boolean autoPlay,
            int visualInsertId) {
        this.insertId = insertId;
        this.actionIdentifier = actionIdentifier;
        this.autoPlay = autoPlay;
        this.visualInsertId = visualInsertId;
        fullScreen = false;
        exitedFullScreen = false;

        // Dismiss handling runs stop first, while player is still set, so VIDEO_STOPPED is
        // reported; it then disposes both subscriptions, completes the command subscriber and
        // releases the player, swallowing any exception from the release.
        commandSubscription = InsertCommandsEventBus.getInstance().subscribe(
                InsertGlobalCommandHandler.DISMISS_INSERT_FILTER,
                new Consumer<InsertCommand>() {
                    @Override
                    public void accept(InsertCommand command) {
                        InsertLogger.d(command.toString());
                        stop();
                        commandSubscription.dispose();
                        if (orientationSubscription != null) {
                            orientationSubscription.dispose();
                        }
                        if (commandsObserver != null) {
                            commandsObserver.onComplete();
                        }
                        try {
                            if (player != null) {
                                player.a();
                                // Clearing player makes any later command take the null-player
                                // branch, which completes the command stream.
                                player = null;
                            }
                        } catch (Exception e) {
                            // Exception does not matter here
                        }
                    }
                }
        );

        // Commands for this insert are processed once the player has been initialised
        Predicate<InsertCommand> predicate = InsertCommand.createFilter(
                "any",
                this.insertId,
                InsertCommandAction.INSERT_COMMAND_ACTION_ANY,
                InsertCommandEventType.INSERT_COMMAND_EVENT_TYPE_ANY,
                InsertCommand.InsertCommandScope.INSERT_COMMAND_SCOPE_ANY
        );

        // combineLatest emits only after both sources have emitted. Commands that arrive before
        // the ready marker (delayed two seconds) are not queued: only the latest one is kept and
        // handled when the marker arrives. After that, each matching command passes straight
        // through.
        commandsObserver = (ConsumerSubscriber) Flowable.combineLatest(
                readyProcessor.delay(2, TimeUnit.SECONDS),
                InsertCommandsEventBus.getInstance().getCommandEventBus().filter(predicate),
                new BiFunction<Object, InsertCommand, InsertCommand>() {
                    @Override
                    public InsertCommand apply(Object object, InsertCommand command) {
                        return command;
                    }
                })
                .subscribeWith(ConsumerSubscriber.create(new Consumer<InsertCommand>() {
                    @Override
                    public void accept(InsertCommand command) {
                        InsertLogger.d(command.toString());
                        InsertCommandAction action = command.getAction();
                        if (!(action instanceof InsertCommandAction.InsertCommandVideoAction)) {
                            // Not a command meant for video player. Ignore.
                            InsertLogger.d("Got action: " + action.toString() + " ignoring.");
                        } else {
                            // Process This Insert
                            List<InsertCommandsEventBus.Parameter> params = command.getParameters();

                            // Without a parameter list no action runs at all, not even PLAY or
                            // PAUSE, which do not need a time.
                            if (params == null) {
                                InsertLogger.w("Got " + command.getAction() + " and "
                                        + command.getEventType()
                                        + " without parameters! Doing nothing.");
                                return;
                            }

                            // Find parameter we are interested in
                            Long timeMillis = null;
                            // Only a parameter named "time" with value type "long" counts, and the
                            // last match wins. Long.valueOf throws NumberFormatException if its
                            // text is not a decimal long.
                            for (InsertCommandsEventBus.Parameter param : params) {
                                if ("time".equals(param.getParameterName())
                                        && "long".equals(param.getValueType())) {
                                    timeMillis = Long.valueOf(param.getParameterValue());
                                }
                            }

                            // Now perform action
                            if (player != null) {
                                // PLAY calls b only when d returns false, and PAUSE calls c only
                                // when d returns true, so a repeated command does not call the
                                // player again.
                                if (InsertCommandAction.InsertCommandVideoAction.PLAY
                                        .equals(action)) {
                                    if (!player.d()) {
                                        player.b();
                                    }
                                } else if (InsertCommandAction.InsertCommandVideoAction.PAUSE
                                        .equals(action)) {
                                    if (player.d()) {
                                        player.c();
                                    }
                                } else if (InsertCommandAction.InsertCommandVideoAction.SEEK
                                        .equals(action)) {
                                    if (timeMillis == null) {
                                        InsertLogger.w("Requested seek without a time."
                                                + " Doing nothing.");
                                        return;
                                    }
                                    // intValue keeps only the low 32 bits, so a time above
                                    // Integer.MAX_VALUE (2147483647 ms) wraps around.
                                    player.a(timeMillis.intValue());
                                } else if (InsertCommandAction.InsertCommandVideoAction.STOP
                                        .equals(action)) {
                                    // Stop the video
                                    if (player.d()) {
                                        player.c();
                                        player.a(0);
                                        stop();
                                    }
                                }
                            } else {
                                // Completing the subscriber here ends command handling for this
                                // listener for good, even if a player would appear later.
                                InsertLogger.w("YouTube player is null. Cannot perform action.");

                                // No player left, completing commands.
                                if (commandsObserver != null) {
                                    commandsObserver.onComplete();
                                }
                            }
                        }
                    }
                }));

        // Each orientation change becomes a VIDEO_ORIENTATION_CHANGE event carrying the current
        // state label ("Play" or "Pause").
        orientationSubscription = orientationSubject.subscribe(new Consumer<String>() {
            @Override
            public void accept(String orientation) {
                InsertLogger.d("Orientation changed to: " + orientation);

                HashMap<String, Object> params = getEventParams();
                params.put("state", state.label);
                params.put("actionType", "OrientationChange");
                params.put("orientation", orientation);
                AnalyticsUtils.sendEvent(EventType.VIDEO_ORIENTATION_CHANGE, getTracker(), params);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                InsertLogger.w("Orientation listener failed: " + throwable);
            }
        });
    }

    /**
     * Tracks play durations across state transitions so they can be sent with video events.
     * See {@link sdk.insert.io.utilities.AnalyticsUtils#addVideoStateParams}.
     * @param fromState The transition previous state.
     * @param toState The transition next state.
     */
    private void recordTransition(PlaybackState fromState, PlaybackState toState) {
        // Leaving PLAYING closes the open segment and starts a new one; PAUSED to PLAYING only
        // opens a segment; PAUSED to PAUSED changes nothing. For example, playStartMillis 10000
        // and a PLAYING to PLAYING call at 12000 give lastSegmentMillis 2000 and add 2000 to the
        // total.
        switch (fromState) {
            case PLAYING:
                switch (toState) {
                    case PLAYING:
                    case PAUSED:
                        lastSegmentMillis = System.currentTimeMillis() - playStartMillis;
                        playStartMillis = System.currentTimeMillis();
                        totalPlayMillis += lastSegmentMillis;
                        break;
                }
                break;
            case PAUSED:
                switch (toState) {
                    case PLAYING:
                        playStartMillis = System.currentTimeMillis();
                        break;
                }
                break;
        }
    }

    /**
     * Used to update state of YouTube player.
     * @param playbackState The YouTube player playback state.
     * {@link sdk.insert.io.views.video.YouTubePlayerListener.PlaybackState}
     * @return True if the state changed. False if it was already in that state.
     */
    private synchronized boolean updateState(PlaybackState playbackState) {
        // state starts as PAUSED, so this branch only adopts the new value without recording any
        // timing.
        if (state == null) {
            state = playbackState;
            return true;
        } else {
            // Returns true only on a real change. A repeated PLAYING still closes and reopens a
            // segment, so lastSegmentMillis then measures the time since the previous PLAYING
            // report.
            switch (playbackState) {
                case PLAYING:
                    if (state.equals(PlaybackState.PLAYING)) {
                        // Should not do anything. Already playing.
                        recordTransition(PlaybackState.PLAYING, PlaybackState.PLAYING);

                        return false;
                    } else {
                        // Update with new state
                        state = PlaybackState.PLAYING;

                        // Resuming after a pause
                        recordTransition(PlaybackState.PAUSED, PlaybackState.PLAYING);

                        return true;
                    }
                case PAUSED:
                    if (state.equals(PlaybackState.PAUSED)) {
                        // Do not do anything if already paused
                        recordTransition(PlaybackState.PAUSED, PlaybackState.PAUSED);

                        return false;
                    } else {
                        // Was in playing state before. Update state
                        state = PlaybackState.PAUSED;

                        // Pausing after a playing
                        recordTransition(PlaybackState.PLAYING, PlaybackState.PAUSED);

                        return true;
                    }
            }
        }

        return false;
    }

    /**
     * Publishes an orientation change of the video.
     * @param orientation The orientation.
     */
    public static void publishOrientation(String orientation) {
        orientationSubject.onNext(orientation);
    }

    /**
     * @return True if last time player was asked it was full screen.
     */
    public static boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * @return True if the video was playing in full screen before and exited it now.
     */
    public static boolean wasExitedFullScreen() {
        return exitedFullScreen;
    }

    @Nullable
    private synchronized Tracker getTracker() {
        // A cached tracker is kept while the visual insert exists. If the insert is gone, or it
        // has no tracker, the default tracker replaces the cached one, and that default stays
        // cached even if the insert comes back. The result can be null only if the default is
        // null.
        VisualInsert visualInsert = VisualInsertManager.getInstance().getVisualInsert(visualInsertId);

        if (tracker == null && visualInsert != null) {
            // Try to assign one
            tracker = visualInsert.getTracker();
        }

        if (visualInsert == null || tracker == null) {
            // Fall back to the default tracker
            tracker = Trackers.getDefaultTracker();
        }

        return tracker;
    }

    /**
     * Private helper method to get default params.
     * @return A {@link HashMap} of params.
     */
    private HashMap<String, Object> getEventParams() {
        // Works on a copy, so keys that callers add for one event never leak into extraParams.
        // Video state params are added only once the ready callback has stored the player.
        HashMap<String, Object> params = new HashMap<>(extraParams);
        if (player != null) {
            AnalyticsUtils.addVideoStateParams(
                    params,
                    insertId,
                    PlaybackState.PLAYING.equals(state),
                    player != null,
                    lastSegmentMillis,
                    player.e()
            );
        }

        return params;
    }

    private synchronized EventType startPlayback() {
        // getAndSet returns the previous value, so the timers are reset only on the very first
        // start.
        if (resumed.getAndSet(true)) {
            // Playback was started before
            return EventType.VIDEO_RESUMED;
        } else {
            playStartMillis = System.currentTimeMillis();
            totalPlayMillis = 0;

            return EventType.VIDEO_PLAY;
        }
    }

    @Override
    public void a() {
        try {
            InsertLogger.d("Video playing.");
            // The return value is ignored, so a play or resume event is sent even when the state
            // was already PLAYING.
            updateState(PlaybackState.PLAYING);

            VisualInsert visualInsert = VisualInsertManager.getInstance()
                    .getVisualInsert(visualInsertId);
            // A playing video cancels the visual insert's timeout through cancelTimeout(true).
            if (visualInsert != null) {
                VisualInsertManager.getInstance().getVisualInsert(visualInsertId)
                        .cancelTimeout(true);
            }

            HashMap<String, Object> params = getEventParams();
            params.put("actionType", "play");
            // startPlayback runs as an argument here, after the params were built, so those params
            // show the segment as it was before the timers were reset.
            AnalyticsUtils.sendEvent(startPlayback(), getTracker(), params);
        } catch (Exception e) {
            InsertLogger.e(e, "mInsertId does not exist when getVisualInsert(mInsertId). error: "
                    + e.getMessage());
        }
    }

    @Override
    public void a(boolean isFullscreen) {
        InsertLogger.d("Video is" + (isFullscreen ? " " : " not ") + "fullscreen.");
        // True only for a change from fullscreen to not fullscreen: true then false sets it, and a
        // second false clears it again.
        exitedFullScreen = fullScreen && !isFullscreen;
        fullScreen = isFullscreen;

        HashMap<String, Object> params = getEventParams();
        params.put("actionType", "FullScreen");
        params.put("state", state.label);
        AnalyticsUtils.sendEvent(EventType.VIDEO_FULL_SCREEN, getTracker(), params);
    }

    @Override
    public void b() {
        InsertLogger.d("Video paused.");
        // The name means "the state actually left PLAYING"; VIDEO_PAUSE is sent only then, so
        // repeated pause callbacks send nothing.
        boolean playing = updateState(PlaybackState.PAUSED);

        HashMap<String, Object> params = getEventParams();
        params.put("actionType", "pause");
        // When there is no connection the reason is Connectivity, even if the video completed.
        // When connected, the completion flag picks VideoComplete or VideoPause.
        params.put("reason", ConnectivityUtils.isConnected() ? videoComplete.get() ?
                "VideoComplete" : "VideoPause" : "Connectivity");
        if (playing) {
            AnalyticsUtils.sendEvent(EventType.VIDEO_PAUSE, getTracker(), params);
        }
    }

    @Override
    public void b(boolean isBuffering) {
        InsertLogger.d((isBuffering ? "B" : "Not b") + "uffering.");
        if (isBuffering) {
            bufferStartMillis = System.currentTimeMillis();
        } else {
            // The duration is measured from the last true callback. If false arrives with no
            // earlier true, bufferStartMillis is still 0 and the duration equals the current epoch
            // milliseconds.
            long bufferTime = System.currentTimeMillis() - bufferStartMillis;
            HashMap<String, Object> params = getEventParams();
            params.put("bufferDurationMillis", bufferTime);
            AnalyticsUtils.sendEvent(EventType.VIDEO_BUFFERING, getTracker(), params);
        }
    }

    @Override
    public void c() {
    }

    @Override
    public void d() {
        // We won't do anything
    }

    @Override
    public void e() {
        // We won't do anything
    }

    @Override
    public void f() {
        // Clears the completion flag so a later pause is reported as VideoPause rather than
        // VideoComplete.
        videoComplete.getAndSet(false);
    }

    @Override
    public void g() {
        // Marks the video as complete for the reason chosen by the next pause callback.
        videoComplete.getAndSet(true);
    }

    /**
     * Reports nothing until the player is set. Moving from PLAYING closes the last segment before
     * totalPlayMillis is read, and when the state was already PAUSED, playDurationMillis is forced
     * to 0.
     */
    public synchronized void stop() {
        if (player != null) {
            boolean playing = updateState(PlaybackState.PAUSED);

            HashMap<String, Object> params = getEventParams();
            params.put("totalPlayDurationMillis", totalPlayMillis);
            if (!playing) {
                // Not playing to have a play duration
                params.put("playDurationMillis", 0);
            }
            AnalyticsUtils.sendEvent(EventType.VIDEO_STOPPED, getTracker(), params);
        }
    }

    @Override
    public void a(String id) {
        // Not in use for this project
    }

    @Override
    public void a(int i) {
        // A seek is only logged; no event is sent and no timing changes.
        InsertLogger.d("Video seek to: '" + i + "'.");
    }

    @Override
    public void a(com.google.android.youtube.player.c.a_2 errorReason) {
        // Report error
        InsertLogger.d("Video error: " + errorReason.name());
        // Only the error reason's name is logged; the analytics report carries just the generic
        // video reason and extraParams.
        AnalyticsUtils.reportError(getTracker(), Errors.ErrorReason.ERROR_REASON_VIDEO,
                new JSONObject(extraParams));
    }

    @Override
    public void a(com.google.android.youtube.player.c.f provider,
            com.google.android.youtube.player.b result) {
        // Report error
        AnalyticsUtils.reportError(getTracker(), Errors.ErrorReason.ERROR_REASON_VIDEO,
                new JSONObject(extraParams));
    }

    @Override
    public void a(com.google.android.youtube.player.c.f provider,
            com.google.android.youtube.player.c youTubePlayer, boolean wasRestored) {
        // On a restored player no load call is made, and autoPlay has no effect.
        if (!wasRestored) {
            if (autoPlay) {
                youTubePlayer.b(actionIdentifier); // Auto play
            } else {
                youTubePlayer.a(actionIdentifier); // Just load it
            }
        }

        // The casts pick which overload of a receives this listener; three of the implemented
        // interfaces are registered here.
        youTubePlayer.a((com.google.android.youtube.player.c.b) this);
        youTubePlayer.a((com.google.android.youtube.player.c.d) this);
        youTubePlayer.a((com.google.android.youtube.player.c.e) this);
        youTubePlayer.a(false);

        // player must be stored before the ready marker is emitted, because the command handler
        // reads player as soon as the delayed marker passes the gate. After onComplete the
        // processor ignores any further onNext, so a second ready callback does not signal again.
        player = youTubePlayer;
        readyProcessor.onNext(Signals.Marker.INSTANCE);
        readyProcessor.onComplete();

        // Filled after the ready signal, so events sent before this point lack actionIdentifier
        // and videoLengthMillis.
        extraParams.put("actionIdentifier", actionIdentifier);
        extraParams.put("videoLengthMillis", youTubePlayer.e());
    }

    /**
     * Each label is sent as the "state" value in fullscreen and orientation events.
     */
    private enum PlaybackState {
        PLAYING("Play"),
        PAUSED("Pause");

        public final String label;

        PlaybackState(String label) {
            this.label = label;
        }
    }
}
