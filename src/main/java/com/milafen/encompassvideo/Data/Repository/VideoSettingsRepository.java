/*
 * Saves and reads video settings for the company of the current GlobalState user, running each DAO
 * call on the instance's single worker thread. saveSettings queues its writes and returns at once,
 * while the getters block on the Future. Since tasks run in submission order, a getter called
 * after saveSettings on the same instance sees those writes. Failures are logged and returned as
 * null or 0.
 */
package com.milafen.encompassvideo.Data.Repository;

import android.content.Context;

import com.milafen.encompassvideo.Configuration.GlobalState;
import com.milafen.encompassvideo.Data.AppDatabase;
import com.milafen.encompassvideo.Data.Dao.VideoSettingsDao;
import com.milafen.encompassvideo.Data.Entity.ChangeDateTimestamp;
import com.milafen.encompassvideo.Data.Entity.VideoSettings;
import com.milafen.encompassvideo.Utility.Enums;
import com.milafen.encompassvideo.Utility.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class VideoSettingsRepository {

    private final String LOGGER_TAG = "[VideoSettingsRepo]";

    ExecutorService _executorService;
    VideoSettingsDao _settingsDao;

    public VideoSettingsRepository(Context applicationContext) {
        _settingsDao = AppDatabase.getInstance(applicationContext).settingsDao();
        _executorService = Executors.newSingleThreadExecutor();
    }

    private String getCompanyId() {
        return GlobalState.getInstance().getCurrentKmbUser().CompanyId;
    }

    public void saveSettings(final VideoSettings[] settingsList) {
        // Taken once on the calling thread before queueing, so every entry in the batch gets the
        // same UTC change date.
        final DateTime changeDate = new DateTime(DateTimeZone.UTC);
        _executorService.execute(new Runnable() {
            @Override
            public void run() {
                for (VideoSettings settings : settingsList) {
                    // Fill in the change date and company id
                    settings.changeDate = changeDate;
                    // The company id is read when the task runs, so if the current user changes
                    // between the call and execution, the newer company is stored.
                    settings.companyId = getCompanyId();
                    // Save, or update if it's already there
                    _settingsDao.upsertSettings(settings);
                }
            }
        });
    }

    /**
     * Returns null on failure; otherwise whatever the DAO returns for the current company.
     */
    public ChangeDateTimestamp getLatestChangeDateForCurrentCompany() {
        ChangeDateTimestamp timestamp = null;

        try {
            timestamp = _executorService.submit(() -> {
                return _settingsDao.getLatestChangeDateForCompany(getCompanyId());
            }).get();

        } catch (ExecutionException e) {
            Log.e(LOGGER_TAG, "Error fetching change date for company: " + e.getMessage());
        } catch (InterruptedException e) {
            Log.e(LOGGER_TAG, "Repository thread interrupted: %s", e);
        }

        return timestamp;
    }

    /**
     * The lookup is by company and the enum's value field; null means either no match or a failed
     * task.
     */
    public VideoSettings getVehicleSettingsByVehicleType(final Enums.LMVehicleTypeClassification vehicleTypeEnum) {

        VideoSettings settings = null;
        try {
            settings = _executorService.submit(new Callable<VideoSettings>() {
                @Override
                public VideoSettings call() {
                    return _settingsDao.getVideoSettingsByVehicleType(getCompanyId(), vehicleTypeEnum.value);
                }
            }).get();
        } catch (ExecutionException e) {
            Log.e(LOGGER_TAG, "Error occurred: getVehicleSettingsByVehicleType " + e.getMessage());
        } catch (InterruptedException e) {
            Log.e(LOGGER_TAG, "Repository thread interrupted: %s", e);
        }
        return settings;
    }

    /**
     * Returns 0 both for a company with no settings and for a failed task.
     */
    public int getVideoSettingsCount() {
        try {
            return _executorService.submit(() -> {
                return _settingsDao.getVideoSettingsCountForCompany(getCompanyId());
            }).get();

        } catch (InterruptedException e) {
            Log.e(LOGGER_TAG, "Repository thread interrupted: " + e.getMessage());
        } catch (ExecutionException e) {
            Log.e(LOGGER_TAG, "Concurrency error: " + e.getMessage());
        }

        return 0;
    }
}
