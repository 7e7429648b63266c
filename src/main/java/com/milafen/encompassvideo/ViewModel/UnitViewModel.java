/*
 * Gives the UI the stored unit list as LiveData, reports the code of the unit held in GlobalState,
 * and passes save and delete straight to a UnitRepository built from the application.
 */
package com.milafen.encompassvideo.ViewModel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.milafen.encompassvideo.Configuration.GlobalState;
import com.milafen.encompassvideo.Data.Entity.Unit;
import com.milafen.encompassvideo.Data.Repository.UnitRepository;

import java.util.List;

public class UnitViewModel extends AndroidViewModel {
    private LiveData<List<Unit>> _unitList;
    private UnitRepository _unitRepository;

    public UnitViewModel (Application application) {
        super(application);
        _unitRepository = new UnitRepository(application);
        // The LiveData is fetched once here, and getAllUnits hands back this same instance each
        // time.
        _unitList = _unitRepository.getUnitListLive();
    }

    public String getCurrentUnitCode() {
        Unit unit = GlobalState.getInstance().getUnit();
        return (unit == null) ? "none" : unit.code;
    }

    public LiveData<List<Unit>> getAllUnits() {
        return _unitList;
    }

    /**
     * The repository takes an array, so the single unit is wrapped in a one-element array.
     */
    public void save(Unit unit) { _unitRepository.save(new Unit[]{unit}); }

    public void delete(Unit unit) {
        _unitRepository.delete(unit);
    }
}
