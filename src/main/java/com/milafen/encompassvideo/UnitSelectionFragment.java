/*
 * Views are bound in onCreateView, then a view model scoped to this fragment feeds all units
 * through LiveData into the list adapter, which reports taps back through onUnitSelected. Filter
 * text goes to the adapter's filter, and the Select button reads _selectedUnit. The host activity
 * must implement UnitSelectionDismissListener, or the cast on Select throws.
 */
package com.milafen.encompassvideo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.milafen.encompassvideo.Adapters.UnitSelectionListAdapter;
import com.milafen.encompassvideo.Configuration.GlobalState;
import com.milafen.encompassvideo.Data.Entity.Unit;
import com.milafen.encompassvideo.Utility.Log;
import com.milafen.encompassvideo.Utility.ResourceUtilities;
import com.milafen.encompassvideo.ViewModel.UnitViewModel;
import com.milafen.encompassvideo.ViewModel.UnitViewModelFactory;

/**
 * Full-screen dialog listing the stored units, filtered by code. Select hands the chosen unit to
 * the host activity's UnitSelectionDismissListener; Cancel closes without a callback.
 */
public class UnitSelectionFragment extends DialogFragment implements UnitSelectionListAdapter.UnitSelectedListener {
    private final String LOGGER_TAG = "[UnitSelectionFragment]";

    @BindView(R.id.unit_selection_toolbar)
    Toolbar toolbar;

    @BindView(R.id.rvUnitList)
    RecyclerView recyclerView;

    private UnitSelectionListAdapter _adapter;

    /**
     * Starts as the current unit, which the adapter shows checked until another row is tapped.
     */
    private Unit _selectedUnit = GlobalState.getInstance().getUnit();

    public interface UnitSelectionDismissListener {
        void onUnitSelectUnitDialogDismissed(Unit unit);
    }

    /**
     * The framework recreates fragments through this empty constructor, so it must stay.
     */
    public UnitSelectionFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen style must be set here, before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unit_selection, container, false);
        // Binding has to come before the toolbar and list fields are used below.
        ButterKnife.bind(this, view);

        // Each dialog gets its own view model, created through the factory with the application.
        UnitViewModel unitViewModel = ViewModelProviders.of(this, new UnitViewModelFactory(getActivity().getApplication())).get(UnitViewModel.class);
        toolbar.setSubtitle(getString(R.string.unit_selection_subtitle, unitViewModel.getCurrentUnitCode()));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        // The divider drawable is taken from the theme's listDivider attribute.
        dividerItemDecoration.setDrawable(ResourceUtilities.getDrawable(getActivity().getApplicationContext(), android.R.attr.listDivider));
        recyclerView.addItemDecoration(dividerItemDecoration);
        _adapter = new UnitSelectionListAdapter(this);
        recyclerView.setAdapter(_adapter);

        // Observing with the view lifecycle stops updates once the view is destroyed; each
        // emission replaces the adapter's whole list.
        unitViewModel.getAllUnits().observe(getViewLifecycleOwner(), units -> _adapter.setData(units));
        return view;
    }

    @Override
    public void onUnitSelected(Unit unit) {
        _selectedUnit = unit;
    }

    @OnTextChanged(R.id.txtUnitFilter)
    public void onFilterTextChanged(CharSequence text) {
        // Android's Filter runs the filtering off the main thread and publishes the results later,
        // so the list updates after this returns.
        _adapter.getFilter().filter(text);
    }

    @OnClick(R.id.btnCancel)
    public void OnCancelClick() {
        // The host is not told; any row tapped so far is dropped.
        dismiss();
    }

    @OnClick(R.id.btnSelect)
    public void OnSelectClick() {
        // With no unit chosen and none current there is nothing to report; the dialog stays open.
        if (_selectedUnit == null)
            return;

        Log.d(LOGGER_TAG, String.format("Unit selected: [%s]", _selectedUnit.code));
        // The dialog is dismissed first, then the host is handed the unit.
        dismiss();
        ((UnitSelectionDismissListener) getActivity()).onUnitSelectUnitDialogDismissed(_selectedUnit);
    }
}
