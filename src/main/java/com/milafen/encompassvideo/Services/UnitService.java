/*
 * Keeps the local unit table in step with the server and tracks which unit is currently selected.
 * The two download methods fetch units through NetworkDataService. One applies only changes made
 * since the newest stored change date, and the other saves the full active list and then prunes
 * stored units that are no longer in it. Selection methods match an ELD tractor number or serial
 * number to a stored unit, put it in GlobalState and post its code to the dashboard view model.
 * Selection work and trip monitoring run on one single-thread executor, so queued selections run
 * one at a time in submission order.
 */
package com.milafen.encompassvideo.Services;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.milafen.encompassvideo.BaseActivity;
import com.milafen.encompassvideo.Configuration.GlobalState;
import com.milafen.encompassvideo.Data.Entity.ChangeDateTimestamp;
import com.milafen.encompassvideo.Data.Entity.Unit;
import com.milafen.encompassvideo.Data.Entity.VideoSettings;
import com.milafen.encompassvideo.Data.Repository.UnitRepository;
import com.milafen.encompassvideo.Models.LightMetricApiResponse;
import com.milafen.encompassvideo.Models.LightMetricAsset;
import com.milafen.encompassvideo.Models.LightMetricAssetList;
import com.milafen.encompassvideo.R;
import com.milafen.encompassvideo.Utility.DateTimeUtilities;
import com.milafen.encompassvideo.Utility.Log;
import com.milafen.encompassvideo.ViewModel.DashboardViewModel;
import com.milafen.encompassvideo.ViewModel.DashboardViewModelFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide singleton obtained through getInstance. Its constructor reads the context from
 * GlobalState, so GlobalState must already hold a context before the first call.
 */
public class UnitService {

    private static final String LOGGER_TAG = "[UnitService]";
    /**
     * Declared volatile so that the unlocked first null check in getInstance sees a fully built
     * instance published by another thread.
     */
    private static volatile UnitService singleton = null;
    /**
     * Runs every task queued by performSelectedUnitActions on one worker thread, in order. After
     * teardown has shut it down, the executor rejects new tasks with RejectedExecutionException.
     */
    private ExecutorService _executorService = Executors.newSingleThreadExecutor();
    /**
     * Assigned only by registerActivity. While it is null, setSelectedUnit still updates
     * GlobalState but skips posting the unit code and the firmware flag.
     */
    private DashboardViewModel _dashboardViewModel;

    private UnitRepository _unitRepository;
    //region singleton

    public void registerActivity(AppCompatActivity activity) {
        // The view model is scoped to the activity passed in, so a later call replaces the target
        // that selections post to.
        _dashboardViewModel = ViewModelProviders.of(activity, DashboardViewModelFactory.getInstance(activity.getApplication())).get(DashboardViewModel.class);
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists. The second check
     * inside it stops two threads that both saw null from each building a service.
     */
    public static UnitService getInstance()
    {
        if (singleton == null) {
            synchronized (UnitService.class) {
                if (singleton == null) {
                    singleton = new UnitService();
                }
                return singleton;
            }
        }
        return singleton;
    }

    /**
     * Drops the instance after shutting down its executor, so the next getInstance builds a new
     * service with a fresh executor and repository, and with no view model until registerActivity
     * runs again.
     */
    public static void dispose(Context context)
    {
        Log.d(context, LOGGER_TAG,"dispose");

        if (singleton != null) {
            singleton.teardown(context);
            singleton = null;
        }
    }

    public void teardown(Context context)
    {
        Log.d(context, LOGGER_TAG,"Teardown");
        // Tasks already queued still run, but any later performSelectedUnitActions call on this
        // instance is rejected.
        _executorService.shutdown();
    }

    private UnitService()
    {
        this._unitRepository =new UnitRepository(GlobalState.getInstance().getContext());
    }
    //endregion

    //region public methods
    public boolean loadOnlyChangedUnits() {
        Log.d(LOGGER_TAG, "Fetching units changes");

        boolean isSuccessful;
        boolean areActiveUnitsSaved, areInActiveUnitsDeleted;
        Unit[] downloadedUnits;

        // The newest change date stored for the current company decides the request. When none
        // exists, the full active list is fetched instead of a delta.
        ChangeDateTimestamp latestUnitChangeDate = _unitRepository.getLatestChangeDateForCurrentCompany();
        if (latestUnitChangeDate == null) {
            Log.d(LOGGER_TAG, String.format("About to download all active units because no previous change date found"));
            downloadedUnits = NetworkDataService.getInstance().downloadActiveUnits(null);
        } else {
            // The stored date is converted to the API's string format before it is sent as the
            // since-parameter.
            String requestDateString = DateTimeUtilities.convertToApiDateFormat(latestUnitChangeDate.changeDate);
            Log.d(LOGGER_TAG, String.format("About to download only units with changes since: [%s]", requestDateString));
            downloadedUnits = NetworkDataService.getInstance().downloadUnitsWithChanges(requestDateString);
        }

        // A null array means the download failed, while an empty array means the server reported
        // nothing new.
        if (downloadedUnits != null && downloadedUnits.length > 0) {
            // Changed units are split by isActive. Active ones are saved and inactive ones are
            // deleted locally. Example: 5 downloaded, with 3 active and 2 inactive, leads to save
            // with 3 units and deleteList with 2.
            Unit[] activeUnits = getActiveUnits(downloadedUnits);
            Unit[] inActiveUnits = getInActiveUnits(downloadedUnits);
            Log.d(LOGGER_TAG,String.format("Successfully downloaded units count: [%d] activeCount: [%d] inActiveCount: [%d]", downloadedUnits.length, activeUnits.length, inActiveUnits.length));
            // An empty half counts as success, so only a repository call that actually ran can
            // make the result false.
            areActiveUnitsSaved = activeUnits.length > 0 ? _unitRepository.save(activeUnits) : true;
            areInActiveUnitsDeleted = inActiveUnits.length > 0 ? _unitRepository.deleteList(inActiveUnits) : true;
            isSuccessful = areActiveUnitsSaved && areInActiveUnitsDeleted;

            Log.d(LOGGER_TAG,String.format("Saved units to db isSuccessful: [%b] areActiveUnitsSavedSuccessfully: [%b] areInActiveUnitsDeletedSuccessfully: [%b]", isSuccessful, areActiveUnitsSaved, areInActiveUnitsDeleted));
        }
        else {
            Log.d(LOGGER_TAG, "No units found with changes");
            // An empty download returns true because there was nothing to apply, and a null
            // download returns false.
            isSuccessful = downloadedUnits != null;
        }
        return isSuccessful;
    }

    // fetch all units and synchronize data with local database
    public boolean downloadAndSynchronizeAllUnits()
    {
        Log.d(LOGGER_TAG, "Fetching all units and synchronizing changes");
        boolean isSuccessful = true;
        List<Unit> unitsOfCompanyPrevious;
        // download all units
        Unit[] downloadedUnits = NetworkDataService.getInstance().downloadActiveUnits(null);

        // Unlike loadOnlyChangedUnits, an empty list is treated as failure here, so an empty
        // response never reaches the pruning step and cannot clear the stored units.
        if(downloadedUnits !=null  && downloadedUnits.length>0){
            Log.d(LOGGER_TAG, String.format("Successfully downloaded units count: [%d]", downloadedUnits.length));

            // Stored units are pruned only after this save succeeds. If the save fails, the method
            // still returns true and local rows are left untouched.
            boolean areUnitsSavedSuccessfully = _unitRepository.save(downloadedUnits);
            Log.d(LOGGER_TAG, String.format("Saved units to db isSuccessful: [%b]",areUnitsSavedSuccessfully ));

            // ensure that no units remain in the database which are no longer in the downloaded units
            if(areUnitsSavedSuccessfully){
                unitsOfCompanyPrevious = _unitRepository.getUnitList(); // all locally stored units
                Log.d(LOGGER_TAG, "downloadAndSynchronizeAllUnits: attempt to delete local units that are not included in the download");
                // remove local units that are not included in the download
                for (Unit unitOfCompanyPrevious: unitsOfCompanyPrevious) {
                    // A stored unit survives only if a downloaded unit has the same companyId and
                    // unitId. isFound scans the whole download for each stored unit.
                    if(!isFound(downloadedUnits, unitOfCompanyPrevious.companyId, unitOfCompanyPrevious.unitId)){
                        Log.d(LOGGER_TAG, String.format("downloadAndSynchronizeAllUnits: delete unit with id: [%s] code: [%s}", unitOfCompanyPrevious.unitId, unitOfCompanyPrevious.code));
                        _unitRepository.delete(unitOfCompanyPrevious);
                    }
                }
            }
        }
        else {
            Log.e(LOGGER_TAG, "Failed to download units");
            isSuccessful= false;
        }

        return isSuccessful;
    }

    public Unit getUnit(String unitId) {
        Log.d(LOGGER_TAG, String.format("Get unit by Id:[%s]", unitId));
        // A null or empty id returns null without querying the repository.
        return (!TextUtils.isEmpty(unitId)) ? _unitRepository.getUnitForCompanyWithId(unitId) : null;
    }

    // returns the unit matching the ELD serial number, or the tractor number if no serial number is given
    public Unit getUnitMatchingKmbEldInfo(String eldTractorNumber, String eldSerialNumber) {
        Unit unit = null;
        Log.d(LOGGER_TAG, String.format("Get unit matching KMB eldTractorNumber:[%s] eldSerialNumber:[%s]", eldTractorNumber, eldSerialNumber));

        // The serial number takes priority. When it is non-empty, the tractor number is never
        // tried, even if the serial lookup finds nothing. When both are empty, the result is null.
        if (!TextUtils.isEmpty(eldSerialNumber)) {
            unit = _unitRepository.getUnitForCompanyWithEobrSerialNumber(eldSerialNumber);
            if(unit == null){
                Log.e(LOGGER_TAG, String.format("Unit not found in unitRepository for eobrSerialNumber: [%s]", eldSerialNumber));
            }
        } else if (!TextUtils.isEmpty(eldTractorNumber)) {
            unit = _unitRepository.getUnitForCompanyWithCode(eldTractorNumber);
            if(unit == null){
                Log.e(LOGGER_TAG, String.format("Unit not found in unitRepository for code: [%s]", eldTractorNumber));
            }
        }

        return unit;
    }

    // returns true if any units have been downloaded and stored for any company
    public boolean containsAnyUnits() {
        return _unitRepository.getUnitCount() > 0;
    }

    //returns true if unit was found
    public boolean selectMatchingUnitForEld(String companyId, String eldTractorNumber, String eldSerialNumber) {

        boolean result = false;
        // Goes through the singleton, which is this same object whenever the method is called on
        // the instance from getInstance.
        Unit matchingUnit = getInstance().getUnitMatchingKmbEldInfo(eldTractorNumber, eldSerialNumber);
        if (matchingUnit != null) {

            result = true;
            Log.d(LOGGER_TAG, String.format("selectMatchingUnitForEld found unit for match on tractor:[%s] serialNbr:[%s] company:[%s] newUnit code:[%s] serialNbr:[%s] company:[%s]",
                    eldTractorNumber, eldSerialNumber, companyId, matchingUnit.code, matchingUnit.eobrSerialNumber, matchingUnit.companyId));
            // Returns true as soon as the selection is queued. The repository re-read and trip
            // monitoring happen later on the executor, so true only means a match was found.
            performSelectedUnitActions(matchingUnit);
        }
        else {
            Log.d(LOGGER_TAG, String.format("selectMatchingUnitForEld no unit found with matching tractor:[%s] serialNbr:[%s] company:[%s]",
                    eldTractorNumber, eldSerialNumber, companyId));
            // Without a match, the selection in GlobalState is cleared at once on the calling
            // thread.
            GlobalState.getInstance().setUnit(null);
        }

        return result;
    }

    public void performSelectedUnitActions(Unit unit)
    {
       // Runs on the executor thread, which is why setSelectedUnit uses postValue rather than
       // setValue on the view model's live data.
       _executorService.execute(()->{
           Log.d(LOGGER_TAG, String.format("performSelectedUnitActions unitCode: [%s]", unit.code));


           // setSelectedUnit returns null if the unit is not found in the repository
           if (setSelectedUnit(unit) == null) {
               return;
           }

           // Trip monitoring starts only after setSelectedUnit has stored the unit in GlobalState.
           // On failure, the user is notified through the current activity context, cast to
           // BaseActivity.
           if (!CameraService.getInstance().doStartTripMonitoringAndPostEventNotifications(GlobalState.getInstance().getContext())) {
               String message = "UnitService.performSelectedUnitActions() cannot activate unit.";
               Log.e(LOGGER_TAG, message);
               ((BaseActivity) GlobalState.getInstance().getActivityContext()).showNotification(R.string.dashboard_could_not_activate_unit);
           }
       });
    }

    /**
     * Re-reads the unit from the repository by id, so GlobalState holds the stored copy rather
     * than the caller's object. The caller's unit must be non-null, because its code is read
     * first.
     */
    public Unit setSelectedUnit(Unit unit) {

        Log.d(LOGGER_TAG, String.format("setSelectedUnit unitCode: [%s]", unit.code));
        Unit selectedUnit = null;

        // For a unit that needs no activation, the stored activation flag is cleared before the
        // re-read, so the copy placed in GlobalState already reflects it.
        if (!unit.doesCameraAssetRequireActivation) {
            _unitRepository.updateCameraCameraAssetActivation(unit.unitId, false);
        }

        selectedUnit = _unitRepository.getUnitForCompanyWithId(unit.unitId);
        if(selectedUnit  == null) {
            Log.e(LOGGER_TAG, String.format("Unit not found in unitRepository for unitId: [%s]", unit.unitId));
        } else if (_dashboardViewModel != null) {
            _dashboardViewModel.getCurrentUnitCode().postValue(selectedUnit.code);
        }

        // GlobalState is set even when the lookup fails, so an unknown unit clears the previous
        // selection instead of leaving it in place. The firmware-outdated flag is reset on every
        // call.
        GlobalState.getInstance().setUnit(selectedUnit);
        if(_dashboardViewModel != null) {
            _dashboardViewModel.getIsFirmwareOutdated().postValue(false);
        }

        if (selectedUnit == null) {
            return null;
        }

        // Video settings follow the unit's vehicle type. When no unit was found, this step is
        // skipped and GlobalState keeps its previous settings.
        VideoSettings videoSettings = VideoSettingsService.getInstance().getVideoSettingsForVehicleType(selectedUnit.videoSettingVehicleTypeEnum);
        GlobalState.getInstance().setVideoSettings(videoSettings);
        return selectedUnit;
    }

    public boolean updateCameraSerialForCurrentUnit(String eobrSerialNumber) {

        // Precondition: GlobalState must hold a current unit, because its fields are read right
        // away.
        Unit unit = GlobalState.getInstance().getUnit();
        boolean areChangesSavedSuccessfully = true;

        // No write happens when the stored camera serial already equals the argument. An empty
        // stored serial always goes on to the update.
        if (!TextUtils.isEmpty(unit.cameraSerialNumber) && unit.cameraSerialNumber.equals(eobrSerialNumber)) {
            return true;
        }

        Log.d(LOGGER_TAG, String.format("About to update the unit: [%s] with camera serial number: [%s]", unit.unitId, eobrSerialNumber));

        areChangesSavedSuccessfully = _unitRepository.updateCameraSerialNumber(unit.unitId, eobrSerialNumber);

        // The unit is re-read so that GlobalState carries the new serial. It is replaced even when
        // the update reported failure.
        Unit updatedUnit = _unitRepository.getUnitForCompanyWithId(unit.unitId);
        GlobalState.getInstance().setUnit(updatedUnit);

        Log.d(LOGGER_TAG, String.format("Update the unit: [%s] with camera serial number: [%s] isSuccessful: [%b]", unit.unitId, eobrSerialNumber, areChangesSavedSuccessfully));

        return areChangesSavedSuccessfully;
    }

    /**
     * isOnline only appears in the log and does not change which path runs.
     */
    public void performActivateEldActions(String eldTractorNumber, String eldSerialNumber, boolean isOnline) {

        // An empty tractor number ends the call here, even when a serial number is supplied.
        if (TextUtils.isEmpty(eldTractorNumber)) {
            return;
        }

        Log.d(LOGGER_TAG, String.format("performActivateEldActions eldTractorNumber:[%s] eldSerialNumber:[%s] isOnline:[%b]",
                eldTractorNumber, eldSerialNumber, isOnline));

        Unit unit = GlobalState.getInstance().getUnit();
        // This path only switches between units, so it never selects a first unit.
        if (unit == null) {
            return; // there is no current unit, so there is nothing to compare against
        }

        Unit newUnit = getUnitMatchingKmbEldInfo(eldTractorNumber, eldSerialNumber);
        if (newUnit != null) {

            // TextUtils.equals takes null, so a current unit without an ELD serial number compares too.
            boolean doesUnitSerialNumberSelectedELDSerialNumber = (TextUtils.isEmpty(unit.eobrSerialNumber) && !TextUtils.isEmpty(newUnit.eobrSerialNumber)) || !TextUtils.equals(unit.eobrSerialNumber, eldSerialNumber);
            // Both flags compare the current unit against the ELD values, not against the matched
            // unit's fields. Example: current code "T1" with ELD tractor "T2" gives true, so the
            // matched unit is reselected.
            boolean doesUnitCodeSelectedELDTractorNumber = (TextUtils.isEmpty(unit.code) && !TextUtils.isEmpty(newUnit.code)) || !TextUtils.equals(unit.code, eldTractorNumber);

            // If both the serial number and the code already match, nothing is queued and the
            // current selection stays.
            if (doesUnitSerialNumberSelectedELDSerialNumber || doesUnitCodeSelectedELDTractorNumber) {

                Log.d(LOGGER_TAG, String.format("performActivateEldActions detected new unit eldTractorNumber:[%s] eldSerialNumber:[%s] newUnit code:[%s] serialNbr:[%s]",
                        eldTractorNumber, eldSerialNumber, newUnit.code, newUnit.eobrSerialNumber));
                performSelectedUnitActions(newUnit);
            }
        }
        else {
            Log.d(LOGGER_TAG, String.format("performActivateEldActions no unit found for match eldTractorNumber:[%s] eldSerialNumber:[%s]",
                    eldTractorNumber, eldSerialNumber));
        }
    }
    //region Asset

    public synchronized boolean activateAsset(Unit unit) {

        Log.d(LOGGER_TAG, String.format("Activating asset with DallaDex for unitId: [%s] unitCode: [%s] dutyType: [%s]", unit.unitId, unit.code, unit.videoSettingVehicleTypeEnum));

        // The method is synchronized, so it shares the instance lock with assignCameraToUnit and
        // only one of these requests runs at a time. The API outcome is written both to the passed
        // unit and to the repository.
        LightMetricApiResponse response;
        LightMetricAsset asset = new LightMetricAsset();
        asset.assetId = unit.unitId;
        asset.active = true;

        // Vehicle types other than these three leave dutyType as the asset object holds it, and
        // the asset is still sent.
        switch (unit.videoSettingVehicleTypeEnum) {
            case LightCommercialVehicle:
                asset.dutyType = "light";
                break;
            case MediumCommercialVehicle:
                asset.dutyType = "medium";
                break;
            case HeavyCommercialVehicle:
                asset.dutyType = "heavy";
                break;
            default:
                break;
        }

        LightMetricAssetList assets = new LightMetricAssetList(new LightMetricAsset[]{asset});

        // The fleet id comes from the current KMB user in GlobalState, so that user must be set
        // before this call.
        response = NetworkDataService.getInstance().uploadAssetsForActivation(GlobalState.getInstance().getCurrentKmbUser().LMFleetId, assets);
        // Success requires a response whose errors array is null or empty. The response message
        // plays no part in the decision.
        unit.hasCameraAssetActivatedSuccessfully = ((response != null) && (response.errors == null || response.errors.length == 0));

        if (!unit.hasCameraAssetActivatedSuccessfully) {
            if (response == null) {
                Log.e(LOGGER_TAG, "Failed to activate the asset with DallaDex");
            } else {
                String errorList = TextUtils.join(",", response.errors);
                Log.e(LOGGER_TAG, String.format("Failed to activate the asset with DallaDex message: [%s] errors: [%s]", response.message, errorList));
            }
        }

        // The outcome is stored even on failure, which records false for the unit. The method
        // returns the API outcome, not whether this save worked.
        boolean isSuccessful = _unitRepository.updateCameraCameraAssetActivation(unit.unitId, unit.hasCameraAssetActivatedSuccessfully);

        Log.d(LOGGER_TAG, String.format("Activating asset saved unit for unitId: [%s] hasCameraAssetBeenActivated: [%s] isSuccessful: [%b]", unit.unitId, unit.hasCameraAssetActivatedSuccessfully, isSuccessful));

        return unit.hasCameraAssetActivatedSuccessfully;
    }

    public void performAllAssetActivation() {
        // Units are handled one after another on the calling thread. A failed activation does not
        // stop the rest, and no combined result is returned.
        List<Unit> units = _unitRepository.getUnitsWithAssetsThatRequireActivation();

        if (units != null && units.size() > 0) {
            Log.d(LOGGER_TAG, String.format("perform asset activation found count: [%d]", units.size()));
            for (Unit unit : units) {
                activateAsset(unit);
            }
        }
    }
    //endregion

    //region Camera

    public synchronized void assignCameraToUnit(Unit unit, String cameraSerialNumber) {

        // Only the API result decides success. It is copied onto the unit object and stored in the
        // repository, and nothing is returned to the caller.
        boolean isApiSuccessful = NetworkDataService.getInstance().assignCameraToUnit(unit.unitId, cameraSerialNumber);

        Log.d(LOGGER_TAG, String.format("Submit to encompass unit: [%s] with camera serial number: [%s] isApiSuccessful: [%b]", unit.unitId, cameraSerialNumber, isApiSuccessful));

        unit.hasCameraAssignedToUnitSuccessfully = isApiSuccessful;
        _unitRepository.updateCameraAssignedToUnitSuccessfully(unit.unitId, isApiSuccessful);
    }

    public void performAllCameraAssignments() {
        List<Unit> units = _unitRepository.getUnitsWithCamerasThatRequireAssignment();
        if (units != null && units.size() > 0) {
            Log.d(LOGGER_TAG, String.format("perform camera assignment found count: [%d]", units.size()));
            for (Unit unit : units) {
                // Each unit is assigned the camera serial number already stored on it.
                assignCameraToUnit(unit, unit.cameraSerialNumber);
            }
        }
    }
    //endregion

    private boolean isFound(Unit[] downloadedUnits, String companyIdFind, String unitIdFind) {
        // Returns on the first unit matching both ids, so a unit id that also exists under another
        // company does not count as found.
        boolean isFound = false;

        for (Unit unit: downloadedUnits) {
            if (unit.companyId.equals(companyIdFind) && unit.unitId.equals(unitIdFind)) {
                isFound = true;
                break;
            }
        }

        return isFound;
    }

    /**
     * Together with getInActiveUnits, this splits the download so that each unit lands in exactly
     * one array. The two lengths always add up to the download length.
     */
    private Unit[] getActiveUnits(Unit[] downloadedUnits) {

        ArrayList<Unit> result = new ArrayList<>();

        for(Unit downloadedUnit: downloadedUnits) {
            if(downloadedUnit.isActive) {
                result.add(downloadedUnit);
            }
        }

        // Passing a presized array makes toArray fill it in place, which keeps the units in
        // download order.
        Unit[] myArray = new Unit[result.size()];
        result.toArray(myArray);
        return myArray;
    }

    private Unit[] getInActiveUnits(Unit[] downloadedUnits) {

        ArrayList<Unit> result = new ArrayList<>();

        for(Unit downloadedUnit: downloadedUnits) {
            if(!downloadedUnit.isActive) {
                result.add(downloadedUnit);
            }
        }

        Unit[] myArray = new Unit[result.size()];
        result.toArray(myArray);
        return myArray;
    }

    //endregion
}
