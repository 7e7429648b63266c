/*
 * Dialog that lets the user choose between a smart-camera and a ride-camera radio option and
 * reports the choice to a listener when OK is pressed. The current choice lives in
 * _isSmartCameraSelected. The constructor sets it, onCreate restores it from saved state, onStart
 * pushes it into the radio group, and onCheckedChanged updates it as the user changes the
 * selection. The listener comes from the constructor, or otherwise from the parent fragment or the
 * host activity.
 */
package com.milafen.encompassvideo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

public class CameraTypeSelectionFragment extends DialogFragment implements RadioGroup.OnCheckedChangeListener {

    @BindView(R.id.btnSelectCamCancel)
    Button btnCancel;
    @BindView(R.id.btnSelectCamOk)
    Button btnOk;
    @BindView(R.id.cameraTypeGroup)
    RadioGroup selectCameraTypeGroup;

    /**
     * true means smartcamRadioButton is the selected option; false means ridecamRadioButton is.
     */
    private boolean _isSmartCameraSelected = false;

    CameraTypeSelectionDismissListener dismissListener = null;

    /**
     * Used by the system when it re-creates the fragment; the listener is then taken from the host.
     */
    public CameraTypeSelectionFragment() {
    }

    public CameraTypeSelectionFragment(CameraTypeSelectionDismissListener dismissListener, boolean isSmartCameraSelected) {
        this.dismissListener = dismissListener;
        _isSmartCameraSelected = isSmartCameraSelected;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On re-creation the choice comes back from the saved state, not the constructor.
        if (savedInstanceState != null) {
            _isSmartCameraSelected = savedInstanceState.getBoolean("isSmartCameraSelected", _isSmartCameraSelected);
        }
        // The parent fragment is checked before the activity, and neither is used when the
        // constructor already supplied a listener.
        if (dismissListener == null && getParentFragment() instanceof CameraTypeSelectionDismissListener) {
            dismissListener = (CameraTypeSelectionDismissListener) getParentFragment();
        } else if (dismissListener == null && getActivity() instanceof CameraTypeSelectionDismissListener) {
            dismissListener = (CameraTypeSelectionDismissListener) getActivity();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This key must match the one read in onCreate, or the choice falls back to the
        // constructor value after re-creation.
        outState.putBoolean("isSmartCameraSelected", _isSmartCameraSelected);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_camera_type_selection, container, false);

        ButterKnife.bind(this, view);

        // The listener is attached before onStart, so the check() call in initializeUi also runs
        // onCheckedChanged and the field stays equal to the group.
        selectCameraTypeGroup.setOnCheckedChangeListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // This runs on every start, so coming back to the dialog applies the stored choice to the
        // radio group again.
        initializeUi();
    }

    private void initializeUi() {

        if(_isSmartCameraSelected) {
            selectCameraTypeGroup.check(R.id.smartcamRadioButton);
        } else {
            selectCameraTypeGroup.check(R.id.ridecamRadioButton);
        }

    }

    @OnClick(R.id.btnSelectCamCancel)
    public void onCancelClick() {
        dismiss();
    }

    @OnClick(R.id.btnSelectCamOk)
    public void onOkClick() {
        // The choice is reported before dismissal, and OK then reuses the cancel path to close the
        // dialog.
        dismissListener.onCameraTypeDialogDismissed(_isSmartCameraSelected);
        onCancelClick();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Any id other than smartcamRadioButton counts as not smart, including -1, which
        // RadioGroup passes when the selection is cleared.
        _isSmartCameraSelected = i == R.id.smartcamRadioButton;
    }

    public interface CameraTypeSelectionDismissListener {
        void onCameraTypeDialogDismissed(Boolean isSmartCamera);
    }
}
