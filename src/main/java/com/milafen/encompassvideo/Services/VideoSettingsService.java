/*
 * Keeps a local copy of the company's video settings up to date. downloadVideoSettings asks the
 * server only for changes made after the newest change date already stored, and saves whatever
 * comes back. The other methods read the stored rows, such as the settings for one vehicle type or
 * whether any settings exist at all. One shared instance holds the repository until dispose clears
 * it.
 */
package com.milafen.encompassvideo.Services;

import android.content.Context;

import com.milafen.encompassvideo.Configuration.GlobalState;
import com.milafen.encompassvideo.Data.Entity.ChangeDateTimestamp;
import com.milafen.encompassvideo.Data.Entity.VideoSettings;
import com.milafen.encompassvideo.Data.Repository.VideoSettingsRepository;
import com.milafen.encompassvideo.Utility.DateTimeUtilities;
import com.milafen.encompassvideo.Utility.Enums;
import com.milafen.encompassvideo.Utility.Log;

public class VideoSettingsService {
    private static volatile VideoSettingsService singleton = null;
    private static final String LOGGER_TAG = "[VideoSettingsService]";

    private VideoSettingsRepository _videoSettingsRepository;

    /**
     * Double-checked locking on the volatile field builds exactly one instance, even when threads
     * race.
     */
    public static VideoSettingsService getInstance() {
        if (singleton == null) {
            synchronized (VideoSettingsService.class) {
                if (singleton == null) {
                    singleton = new VideoSettingsService();
                }
                return singleton;
            }
        }
        return singleton;
    }


    private VideoSettingsService() {
        // Requires GlobalState to hold a context before the first getInstance call.
        _videoSettingsRepository = new VideoSettingsRepository(GlobalState.getInstance().getContext());
    }

    /**
     * Returns false only when the download gives back null. An empty array means nothing changed
     * and still counts as success.
     */
    public boolean downloadVideoSettings() {
        boolean downloadSuccessful = true;
        boolean saveSuccessful;

        Log.d(LOGGER_TAG, "Fetching last change date for company video settings");
        ChangeDateTimestamp lastChange = _videoSettingsRepository.getLatestChangeDateForCurrentCompany();
        // An empty change date is sent when no settings have been stored yet.
        String changeDate = lastChange == null ? "" : DateTimeUtilities.convertToApiDateFormat(lastChange.changeDate);
        VideoSettings[] videoSettingsArray = NetworkDataService.getInstance().downloadVideoSettings(changeDate);

        if (videoSettingsArray != null && videoSettingsArray.length > 0) {
            Log.d(LOGGER_TAG, String.format("Successfully downloaded video settings count: [%d]", videoSettingsArray.length));
            _videoSettingsRepository.saveSettings(videoSettingsArray);
            saveSuccessful = true;
            Log.d(LOGGER_TAG, String.format("Saved video settings to db isSuccessful: [%b]", saveSuccessful));
        } else {
            Log.d(LOGGER_TAG, "No settings found with changes");
            if (videoSettingsArray == null) {
                downloadSuccessful = false;
            }
        }

        return downloadSuccessful;
    }

    public VideoSettings getVideoSettingsForVehicleType(Enums.LMVehicleTypeClassification vehicleTypeClassification) {
        return _videoSettingsRepository.getVehicleSettingsByVehicleType(vehicleTypeClassification);
    }

    /**
     * True once at least one settings row is stored.
     */
    public boolean containsAnyVideoSettings() {
        return _videoSettingsRepository.getVideoSettingsCount() > 0;
    }

    public void teardown(Context context) {
        Log.d(context, LOGGER_TAG, "Teardown");
    }

    /**
     * teardown only logs, so disposing just drops the shared instance and the next getInstance
     * builds a new repository.
     */
    public static void dispose(Context context) {
        Log.d(context, LOGGER_TAG, "dispose");

        if (singleton != null) {
            singleton.teardown(context);
            singleton = null;
        }
    }
}
