/*
 * Manages units scoped to the current company, whose id is read from GlobalState on each use,
 * through the DAO from AppDatabase. Every query and write except getUnitListLive runs on this
 * instance's single-thread executor; most methods block on the Future and turn task exceptions or
 * interrupts into a logged null, 0 or false. save merges an incoming array into stored rows by
 * unitId, deleteList removes matching stored rows, and the camera update methods read a unit in
 * one task and write changed flags in a second.
 */
package com.milafen.encompassvideo.Data.Repository;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import com.milafen.encompassvideo.Configuration.GlobalState;
import com.milafen.encompassvideo.Data.AppDatabase;
import com.milafen.encompassvideo.Data.Dao.UnitDao;
import com.milafen.encompassvideo.Data.Entity.ChangeDateTimestamp;
import com.milafen.encompassvideo.Data.Entity.Unit;
import com.milafen.encompassvideo.Utility.Log;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class UnitRepository {
    private final String LOGGER_TAG = "[UnitRepository]";
    private LiveData<List<Unit>> _unitList;
    private UnitDao _unitDao;

    private ExecutorService _executorService;

    public UnitRepository(final Context context) {
        AppDatabase appDatabase = AppDatabase.getInstance(context);
        _unitDao = appDatabase.unitDao();
        _executorService = Executors.newSingleThreadExecutor();
    }

    /**
     * Read fresh on every call, so results follow whichever user GlobalState holds at that moment;
     * an exception thrown here inside a task comes back to the caller as ExecutionException.
     */
    private String getCompanyId() {
        return GlobalState.getInstance().getCurrentKmbUser().CompanyId;
    }

    /**
     * Runs on the caller's thread and reads the company id only on the first call; later calls
     * return the cached LiveData for that first company.
     */
    public LiveData<List<Unit>> getUnitListLive() {

        if (_unitList == null) {
            _unitList = _unitDao.getAllUnitsForCompanyLive(getCompanyId());
        }

        return _unitList;
    }

    /**
     * Blocks until the query for the current company finishes; null comes back after a logged
     * failure or interrupt.
     */
    public List<Unit> getUnitList() {
        try {
            final Future<List<Unit>> future = _executorService.submit(() -> {
                return _unitDao.getAllUnitsForCompany(getCompanyId());
            });
            return future.get();
        } catch (InterruptedException ex) {
            Log.e(LOGGER_TAG, "Repository thread interrupted: " + ex.getMessage());
        } catch (ExecutionException ex) {
            Log.e(LOGGER_TAG, "Concurrency error: " + ex.getMessage());
        }
        return null;
    }

    public int getUnitCount() {
        try {
            final Future<Integer> future = _executorService.submit(() -> {
                return _unitDao.getUnitCountForCompany(getCompanyId());
            });
            // 0 is returned both for a company with no units and after a failure.
            return future.get();
        } catch (InterruptedException ex) {
            Log.e(LOGGER_TAG, "Repository thread interrupted: " + ex.getMessage());
        } catch (ExecutionException ex) {
            Log.e(LOGGER_TAG, "Concurrency error: " + ex.getMessage());
        }
        return 0;
    }

    /**
     * Merges each incoming unit into the stored row with the same unitId for the current company:
     * missing rows are inserted, and existing rows get only changed fields copied and are updated
     * when any differ. Example: three units where the second one's update returns 0 gives false,
     * while the first and third stay written, since this method does not undo earlier units. An
     * empty array returns true with nothing written.
     */
    public boolean save(final Unit[] units) {
        // Taken once on the caller's thread, so every unit in one call gets the same UTC
        // timestamp.
        DateTime changeDate = new DateTime(DateTimeZone.UTC);
        try {
            final Future<Boolean> future = _executorService.submit(() -> {
                // A null array throws here inside the task and save returns false.
                Log.d(LOGGER_TAG, String.format("save unit list with item count: [%d]", units.length));
                boolean haveAnyUnitFailed = false;
                boolean isChange = false;
                for (final Unit unit :
                        units) {
                    // The caller's Unit objects are modified in place: companyId and changeDate
                    // are overwritten before the insert, so an inserted row carries the current
                    // company and this call's timestamp.
                    unit.companyId = getCompanyId();
                    unit.changeDate = changeDate;

                    boolean unitIsSuccessful = true;
                    Unit dbUnit = _unitDao.getUnitForCompanyById(getCompanyId(), unit.unitId);
                    if (dbUnit == null) {
                        unitIsSuccessful = _unitDao.insertUnit(unit) > 0;
                    }
                    else {
                        // Reset per unit so that a change found in an earlier unit does not force
                        // an update of this one.
                        isChange = false;
                        // This changeDate is persisted only if at least one compared field below
                        // differs, because otherwise no update runs.
                        dbUnit.changeDate = changeDate;
                        if (!TextUtils.equals(dbUnit.code, unit.code)) {
                            isChange = true;
                            dbUnit.code = unit.code;
                        }

                        if (!TextUtils.equals(dbUnit.eobrSerialNumber, unit.eobrSerialNumber)) {
                            isChange = true;
                            dbUnit.eobrSerialNumber = unit.eobrSerialNumber;
                        }

                        if (dbUnit.isPoweredUnit != unit.isPoweredUnit) {
                            isChange = true;
                            dbUnit.isPoweredUnit = unit.isPoweredUnit;
                        }

                        if (!TextUtils.equals(dbUnit.typeId, unit.typeId)) {
                            isChange = true;
                            dbUnit.typeId = unit.typeId;
                        }

                        if (!TextUtils.equals(dbUnit.typeName, unit.typeName)) {
                            isChange = true;
                            dbUnit.typeName = unit.typeName;
                        }

                        if (dbUnit.videoSettingVehicleTypeEnum != unit.videoSettingVehicleTypeEnum) {
                            isChange = true;
                            dbUnit.videoSettingVehicleTypeEnum = unit.videoSettingVehicleTypeEnum;
                        }

                        if (isChange) {
                            unitIsSuccessful = _unitDao.updateUnit(dbUnit) > 0;
                            Log.d(LOGGER_TAG, String.format("save changed unit with id: [%s] code: [%s] isSuccessful: [%b]", dbUnit.unitId, dbUnit.code, unitIsSuccessful));
                        }
                    }

                    if (!unitIsSuccessful) {
                        haveAnyUnitFailed = true;
                    }
                }

                Log.d(LOGGER_TAG, String.format("save unit list with item count: [%d] haveAnyUnitFailed: [%b]", units.length, haveAnyUnitFailed));
                // if there is any failure flag the entire operation as a failure
                return !haveAnyUnitFailed;
            });
            // Blocks until every unit in the array has been processed.
            return future.get();
        } catch (InterruptedException ex) {
            Log.e(LOGGER_TAG, "Repository thread interrupted: " + ex.getMessage());
        } catch (ExecutionException ex) {
            Log.e(LOGGER_TAG, "Concurrency error: " + ex.getMessage());
        }
        return false;
    }

    /**
     * Each unit is looked up by its unitId for the current company, and the stored row rather than
     * the passed object is deleted; the result is true unless the task throws or the wait is
     * interrupted.
     */
    public boolean deleteList(final Unit[] units) {
        try {
            final Future<Boolean> future = _executorService.submit(() -> {
                Log.d(LOGGER_TAG, String.format("delete unit list with item count: [%d]", units.length));
                for (final Unit unit :
                        units) {
                    Unit dbUnit = _unitDao.getUnitForCompanyById(getCompanyId(), unit.unitId);
                    if (dbUnit != null) {
                        _unitDao.deleteUnit(dbUnit);
                        Log.d(LOGGER_TAG, String.format("delete unit with id: [%s] code: [%s]", dbUnit.unitId, dbUnit.code));
                    }
                }

                Log.d(LOGGER_TAG, String.format("delete unit list with item count: [%d] finished", units.length));
                // units not found are skipped and not counted as failures
                return true;
            });
            return future.get();
        } catch (InterruptedException ex) {
            Log.e(LOGGER_TAG, "Repository thread interrupted: " + ex.getMessage());
        } catch (ExecutionException ex) {
            Log.e(LOGGER_TAG, "Concurrency error: " + ex.getMessage());
        }
        return false;
    }

    /**
     * Lookups by code, serial number and id all scope to the current company, so a matching unit
     * that belongs to another company is not returned.
     */
    public Unit getUnitForCompanyWithCode(final String code) {
        try {
            final Future<Unit> future = _executorService.submit(() -> {
                return _unitDao.getUnitForCompanyByCode(getCompanyId(), code);
            });
            return future.get();
        } catch (InterruptedException ex) {
            Log.e(LOGGER_TAG, "Repository thread interrupted: " + ex.getMessage());
        } catch (ExecutionException ex) {
            Log.e(LOGGER_TAG, "Concurrency error: " + ex.getMessage());
        }
        return null;
    }

    public Unit getUnitForCompanyWithEobrSerialNumber(final String eobrSerialNumber) {
        try {
            final Future<Unit> future = _executorService.submit(() -> {
                return _unitDao.getUnitForCompanyByEobrSerialNumber(getCompanyId(), eobrSerialNumber);
            });
            return future.get();
        } catch (InterruptedException ex) {
            Log.e(LOGGER_TAG, "Repository thread interrupted: " + ex.getMessage());
        } catch (ExecutionException ex) {
            Log.e(LOGGER_TAG, "Concurrency error: " + ex.getMessage());
        }
        return null;
    }

    public Unit getUnitForCompanyWithId(final String unitId) {
        try {
            final Future<Unit> future = _executorService.submit(() -> {
                return _unitDao.getUnitForCompanyById(getCompanyId(), unitId);
            });
            return future.get();
        } catch (InterruptedException ex) {
            Log.e(LOGGER_TAG, "Repository thread interrupted: " + ex.getMessage());
        } catch (ExecutionException ex) {
            Log.e(LOGGER_TAG, "Concurrency error: " + ex.getMessage());
        }
        return null;
    }

    /**
     * A new camera serial marks activation as required and clears the assigned-to-unit flag. The
     * lookup and the update are separate executor tasks, so a task submitted by another thread in
     * between can run between them; false is returned when no unit has that id.
     */
    public boolean updateCameraSerialNumber(final String unitId, final String cameraSerialNumber) {
        boolean isSuccessful = false;
        try {
            // get unit from db
            final Unit unit = _executorService.submit(() -> {
                return _unitDao.getUnitForCompanyById(getCompanyId(), unitId);
            }).get();

            // A missing unit skips the update and leaves isSuccessful false.
            if (unit != null) {
                final Future<Boolean> future = _executorService.submit(() -> {
                    unit.cameraSerialNumber = cameraSerialNumber;
                    unit.doesCameraAssetRequireActivation = true;
                    unit.hasCameraAssignedToUnitSuccessfully = false;
                    return (_unitDao.updateUnit(unit) > 0);
                });
                isSuccessful = future.get();
            }
        } catch (InterruptedException ex) {
            Log.e(LOGGER_TAG, "Repository thread interrupted: " + ex.getMessage());
        } catch (ExecutionException ex) {
            Log.e(LOGGER_TAG, "Concurrency error: " + ex.getMessage());
        }
        return isSuccessful;
    }

    /**
     * Always sets doesCameraAssetRequireActivation to true alongside the passed activation result,
     * whether that result is true or false.
     */
    public boolean updateCameraCameraAssetActivation(final String unitId, final boolean hasCameraAssetActivatedSuccessfully) {
        boolean isSuccessful = false;
        try {
            // get unit from db
            final Unit unit = _executorService.submit(() -> {
                return _unitDao.getUnitForCompanyById(getCompanyId(), unitId);
            }).get();

            if (unit != null) {
                final Future<Boolean> future = _executorService.submit(() -> {
                    unit.doesCameraAssetRequireActivation = true;
                    unit.hasCameraAssetActivatedSuccessfully = hasCameraAssetActivatedSuccessfully;
                    return (_unitDao.updateUnit(unit) > 0);
                });
                isSuccessful = future.get();
            }
        } catch (InterruptedException ex) {
            Log.e(LOGGER_TAG, "Repository thread interrupted: " + ex.getMessage());
        } catch (ExecutionException ex) {
            Log.e(LOGGER_TAG, "Concurrency error: " + ex.getMessage());
        }
        return isSuccessful;
    }

    /**
     * Changes only hasCameraAssignedToUnitSuccessfully; the other camera flags keep their stored
     * values.
     */
    public boolean updateCameraAssignedToUnitSuccessfully(final String unitId, final boolean hasCameraAssignedToUnitSuccessfully) {
        boolean isSuccessful = false;
        try {
            // get unit from db
            final Unit unit = _executorService.submit(() -> {
                return _unitDao.getUnitForCompanyById(getCompanyId(), unitId);
            }).get();

            if (unit != null) {
                final Future<Boolean> future = _executorService.submit(() -> {
                    unit.hasCameraAssignedToUnitSuccessfully = hasCameraAssignedToUnitSuccessfully;
                    return (_unitDao.updateUnit(unit) > 0);
                });
                isSuccessful = future.get();
            }
        } catch (InterruptedException ex) {
            Log.e(LOGGER_TAG, "Repository thread interrupted: " + ex.getMessage());
        } catch (ExecutionException ex) {
            Log.e(LOGGER_TAG, "Concurrency error: " + ex.getMessage());
        }
        return isSuccessful;
    }

    /**
     * The result is kept in a local that starts as null, so any failure or interrupt returns null
     * after logging.
     */
    public ChangeDateTimestamp getLatestChangeDateForCurrentCompany() {
        ChangeDateTimestamp changeForCompany = null;
        try {
            final Future<ChangeDateTimestamp> future = _executorService.submit(() -> {
                return _unitDao.getLatestChangeDateForCompany(getCompanyId());
            });
            changeForCompany = future.get();
        }
        catch (ExecutionException ex) {
            Log.e(LOGGER_TAG, "Error fetching change date for company: " + ex.getMessage());
        }
        catch (InterruptedException ex) {
            Log.e(LOGGER_TAG, "Repository thread interrupted: %s", ex);
        }

        return changeForCompany;
    }

    /**
     * Queued without waiting, and deletes the passed object as given instead of first looking up
     * the stored row as deleteList does. Because the executor runs tasks in order, a later call on
     * this instance sees the delete already done.
     */
    public void delete(final Unit unit) {
        _executorService.execute(() -> {
            _unitDao.deleteUnit(unit);
        });
    }

    /**
     * Which units qualify is decided by the DAO query for the current company; a logged failure or
     * interrupt returns null.
     */
    public List<Unit> getUnitsWithAssetsThatRequireActivation() {
        try {
            final Future<List<Unit>> future = _executorService.submit(() -> {
                return _unitDao.getUnitsForCompanyWithAssetsThatRequireActivation(getCompanyId());
            });
            return future.get();
        } catch (InterruptedException ex) {
            Log.e(LOGGER_TAG, "Repository thread interrupted: " + ex.getMessage());
        } catch (ExecutionException ex) {
            Log.e(LOGGER_TAG, "Concurrency error: " + ex.getMessage());
        }
        return null;
    }

    public List<Unit> getUnitsWithCamerasThatRequireAssignment() {
        try {
            final Future<List<Unit>> future = _executorService.submit(() -> {
                return _unitDao.getUnitsForCompanyWithCamerasThatRequireAssignment(getCompanyId());
            });
            return future.get();
        } catch (InterruptedException ex) {
            Log.e(LOGGER_TAG, "Repository thread interrupted: " + ex.getMessage());
        } catch (ExecutionException ex) {
            Log.e(LOGGER_TAG, "Concurrency error: " + ex.getMessage());
        }
        return null;
    }
}
