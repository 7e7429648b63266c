/*
 * Full-screen, non-cancelable dialog that drives CameraService calibration and its live video
 * feed, and lets the user save a camera serial number for the current unit. On first creation it
 * starts calibration from onStart. Observers on CalibrationViewModel then update the progress bar,
 * the Recalibrate/Stop label, the serial field and Save button, the diagnostic log, and the
 * failure dialog. The floating button and the detail toggle store their current action as an
 * integer view tag, and their click handlers switch on it. The host activity must implement
 * CalibrationDismissListener; rotation is locked between onStart and onStop, and CameraService is
 * told calibration is complete in onDestroy.
 */
package com.milafen.encompassvideo;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.milafen.encompassvideo.Configuration.GlobalState;
import com.milafen.encompassvideo.Services.CameraService;
import com.milafen.encompassvideo.Services.UnitService;
import com.milafen.encompassvideo.Utility.Log;
import com.milafen.encompassvideo.Utility.NotificationUtilities;
import com.milafen.encompassvideo.ViewModel.CalibrationViewModel;
import com.milafen.encompassvideo.ViewModel.CameraServiceViewModelFactory;

import dalladex.lib.LivePreviewCallback;

public class CalibrationFragment extends DialogFragment implements LivePreviewCallback
{
    private final String LOGGER_TAG = "[CalibrationFragment]";

    /**
     * Created in onCreate through CameraServiceViewModelFactory and scoped to this fragment.
     */
    CalibrationViewModel _calibrationViewModel;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    @BindView(R.id.calibrate_toolbar)
    Toolbar toolbar;

    @BindView(R.id.txtCameraSerialNumber)
    EditText txtCameraSerialNumber;

    @BindView(R.id.btnRecalibrate)
    Button btnRecalibrate;

    @BindView(R.id.btnSave)
    Button btnSave;

    @BindView(R.id.svLiveVideoFeed)
    SurfaceView svLiveVideoFeed;

    @BindView(R.id.lblLMOutput)
    TextView lmOutput;

    @BindView(R.id.fabCalibrationAction)
    FloatingActionButton fabCalibrationAction;

    @BindView(R.id.parentLayout)
    ConstraintLayout parentLayout;

    @BindView(R.id.btnDetailToggle)
    Button btnDetailToggle;

    @BindView(R.id.scrollView)
    ScrollView scrollView;

    /**
     * Save and Cancel cast the host activity to this interface, so a host that does not implement
     * it causes a ClassCastException.
     */
    public interface CalibrationDismissListener
    {
        public void onCalibrationDialogDismissed(boolean wasSaved, String newSerialNumber);
    }

    /**
     * Values stored as view tags: the floating button uses 1 to 3 and the detail toggle uses 4 and
     * 5.
     */
    private final int ACTION_TYPE_CALIBRATION_START = 1;
    private final int ACTION_TYPE_CALIBRATION_STOP = 2;
    private final int ACTION_TYPE_ROTATE = 3;
    private final int ACTION_TYPE_SHOW_DETAIL = 4;
    private final int ACTION_TYPE_HIDE_DETAIL = 5;

    /**
     * True only for a creation without saved state. onStart consumes it once, so a restored
     * fragment does not start calibration again.
     */
    private boolean _isInitialCreate = false;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        Log.d( LOGGER_TAG, "onCreate" );

        super.onCreate( savedInstanceState );

        setStyle( STYLE_NORMAL, R.style.AppTheme_FullScreenDialog );
        setCancelable( false );

        _calibrationViewModel = ViewModelProviders.of( this, CameraServiceViewModelFactory.getInstance(getActivity().getApplication()) )
                                                  .get( CalibrationViewModel.class );

        // The observers are registered before the views are bound in onCreateView. LiveData
        // delivers only once the owner is started, and by then the bound views exist.
        _calibrationViewModel.getIsCalibrationInProgress().observe( this, isInProgress ->
        {
            if( isInProgress == null ) { return; }

            if( isInProgress )
            {
                progressBar.setVisibility( View.VISIBLE );
                btnRecalibrate.setText( R.string.stop );
            }
            else
            {
                progressBar.setVisibility( View.INVISIBLE );
                btnRecalibrate.setText( R.string.recalibrate );
            }
        } );

        _calibrationViewModel.getIsCameraConnected().observe( this, connected ->
        {
            if( connected == null ) { return; }

            // The button is hidden first and shown again only when connected with a RIDE_CAM
            // camera. Any other camera type, or a disconnect, leaves it hidden.
            fabCalibrationAction.hide();

            if( connected )
            {
                if(CameraService.getInstance()._cameraType == CameraService.CameraType.RIDE_CAM) {
                    fabCalibrationAction.show();
                }
            }
        } );

        _calibrationViewModel.getCameraSerialNumber().observe( this, serialNumber ->
        {
            if( serialNumber == null ) { return; }

            // An empty serial leaves the field and Save button unchanged. A non-empty one enables
            // Save, which startCalibration disables.
            if( !TextUtils.isEmpty( serialNumber ) )
            {
                txtCameraSerialNumber.setText( serialNumber );
                // Puts the cursor at the end of the new text.
                txtCameraSerialNumber.setSelection( serialNumber.length() );
                btnSave.setEnabled(true);
            }
        } );

        _calibrationViewModel.getDiagnosticMessage().observe( this, message ->
        {
            if( message == null ) { return; }

            if( !TextUtils.isEmpty( message ) )
            {
                updateDiagnosticText(message);
            }
        } );

        _calibrationViewModel.getHasFailedCalibration().observe( this, hasFailed ->
        {
            if( hasFailed == null ) { return; }

            if( hasFailed )
            {
                // The failure dialog appears each time a true value is delivered.
                NotificationUtilities.showInformationDialog( getActivity(), R.string.calibration_has_failed );
            }
        } );

        if( savedInstanceState == null ) { _isInitialCreate = true; }
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View calibrationRoot = inflater.inflate( R.layout.fragment_calibration, container, false );

        // Binds the annotated fields, so it must come before any of them is used.
        ButterKnife.bind( this, calibrationRoot );

        lmOutput.setText("");

        toolbar.setTitle( getString( R.string.title_activity_calibration, _calibrationViewModel.getCurrentUnitCode() ) );

        // Prefills the serial from the current unit. A null unit or an empty serial leaves the
        // field blank.
        if( GlobalState.getInstance().getUnit() == null || TextUtils.isEmpty( GlobalState.getInstance().getUnit().cameraSerialNumber ) )
        {
            txtCameraSerialNumber.setText("");
        }
        else
        {
            String currentSerialNumber = GlobalState.getInstance().getUnit().cameraSerialNumber;
            txtCameraSerialNumber.setText( currentSerialNumber );
            txtCameraSerialNumber.setSelection( currentSerialNumber.length() );
        }

        // Starting state: details collapsed and the floating button set to rotate.
        toggleCalibrationDetail( false );
        fabCalibrationAction.setImageResource( R.drawable.ic_rotate );
        fabCalibrationAction.setTag( ACTION_TYPE_ROTATE );

        return calibrationRoot;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Stays hidden until the connection observer shows it.
        fabCalibrationAction.hide();

        // Locking only happens when the host is a BaseActivity; onStop releases it the same way.
        if(getActivity() instanceof BaseActivity){
            ((BaseActivity)getActivity()).LockScreenRotation();
        }

        if( _isInitialCreate )
        {
            performRecalibration();
            _isInitialCreate = false;
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        if(getActivity() instanceof BaseActivity){
            ((BaseActivity)getActivity()).UnlockScreenRotation();
        }
    }

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater )
    {
        menu.clear();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Runs whenever the fragment is destroyed, whether Save or Cancel closed it.
        CameraService.getInstance().handleCalibrationComplete();
    }

    @OnClick(R.id.fabCalibrationAction)
    public void OnCalibrationAction()
    {
        // The tag is unboxed to int. Detail-toggle values reaching this switch match no case and
        // do nothing.
        switch( (int)fabCalibrationAction.getTag() )
        {
            case ACTION_TYPE_CALIBRATION_START:
                startCalibration(null);
                break;
            case ACTION_TYPE_CALIBRATION_STOP:
                stopCalibration();
                break;
            case ACTION_TYPE_ROTATE:
                flipCameraOrientation();
                break;
        }
    }

    @OnClick(R.id.btnDetailToggle)
    public void OnDetailToggleClick()
    {
        // The tag is always set by toggleCalibrationDetail, which onCreateView calls, so it is 4
        // or 5 here.
        switch( (int)btnDetailToggle.getTag() )
        {
            case ACTION_TYPE_SHOW_DETAIL:
                toggleCalibrationDetail( true );
                break;
            case ACTION_TYPE_HIDE_DETAIL:
                toggleCalibrationDetail( false );
                break;
        }
    }

    @OnClick(R.id.btnSave)
    public void OnSaveClick()
    {
        // With an empty field, nothing is saved and the listener is not called; the dialog still
        // closes.
        if( !TextUtils.isEmpty( txtCameraSerialNumber.getText() ) )
        {
            String cameraSerialNumber = txtCameraSerialNumber.getText().toString();
            UnitService.getInstance().updateCameraSerialForCurrentUnit( cameraSerialNumber );

            ( (CalibrationDismissListener)getActivity() ).onCalibrationDialogDismissed( true, cameraSerialNumber );
        }

        dismiss();
    }

    @OnClick(R.id.btnCancel)
    public void OnCancelClick()
    {
        // Stops calibration, then reports (false, null) to the host, then closes.
        stopCalibration();

        ( (CalibrationDismissListener)getActivity() ).onCalibrationDialogDismissed( false, null );

        dismiss();
    }

    /**
     * Acts as a toggle keyed on the localized button label. With "Recalibrate" showing, it stops
     * any run, marks the camera disconnected, relabels the button Stop, and starts a new run. With
     * any other label, it stops and relabels the button Recalibrate. The in-progress observer also
     * rewrites this label.
     */
    @OnClick(R.id.btnRecalibrate)
    public void performRecalibration()
    {
        Log.d(LOGGER_TAG, "performRecalibration");

        stopCalibration();

        CameraService.getInstance().SetCameraConnected(false);

        if( TextUtils.equals(btnRecalibrate.getText(), getString(R.string.recalibrate)) )
        {
            btnRecalibrate.setText( R.string.stop );
            startCalibration(null);
        }
        else
        {
            btnRecalibrate.setText(R.string.recalibrate);
        }
    }


    // **********************************************************************
    // LivePreviewCallback Overrides
    // **********************************************************************
    @Override
    public void onPreviewStart(int width, int height, @Nullable Rect previewRect, @Nullable Rect closeUpFaceRect ) { }

    @Override
    public void onPreviewEnded() { }

    // **********************************************************************
    // Calibration Methods
    // **********************************************************************

    private void startCalibration(String defaultSerialNumber)
    {
        Log.d( LOGGER_TAG, "startCalibration" );

        svLiveVideoFeed.setVisibility( View.INVISIBLE );
        svLiveVideoFeed.setVisibility( View.VISIBLE );

        lmOutput.setText( "" );
        btnSave.setEnabled(false);

        // Text typed in the field takes priority over defaultSerialNumber; every call shown here
        // passes null for it.
        String serialNumber = !TextUtils.isEmpty(txtCameraSerialNumber.getText()) ?
                txtCameraSerialNumber.getText().toString() : defaultSerialNumber;

        CameraService.getInstance().startCalibration(getContext(), svLiveVideoFeed, serialNumber, this);
    }

    private void toggleCalibrationDetail( boolean showDetail )
    {
        if( showDetail )
        {
            scrollView.setVisibility( View.VISIBLE );
            btnDetailToggle.setText( getString( R.string.hide_detail ) );
            btnDetailToggle.setTag( ACTION_TYPE_HIDE_DETAIL );
        }
        else
        {
            scrollView.setVisibility( View.GONE );
            btnDetailToggle.setText( getString( R.string.show_detail ) );
            btnDetailToggle.setTag( ACTION_TYPE_SHOW_DETAIL );
        }
    }

    private void stopCalibration()
    {
        Log.d( LOGGER_TAG, "stopCalibration" );
        CameraService.getInstance().stopCalibration(getContext());
    }

    private void flipCameraOrientation()
    {
        Log.d( LOGGER_TAG, "flipOrientation" );
        // Uses the serial stored on the current unit rather than the text field, so GlobalState
        // must hold a non-null unit here.
        CameraService.getInstance().doOrientationChangeAndResumeLiveFeed(
                GlobalState.getInstance().getContext(),
                GlobalState.getInstance().getUnit().cameraSerialNumber,
                svLiveVideoFeed, this);
    }

    /**
     * Appends the message as a new line, with no separator before the first one, then scrolls to
     * the end.
     */
    protected void updateDiagnosticText( String text )
    {
        String currentDiagnosticText = lmOutput.getText().toString();
        if( !currentDiagnosticText.isEmpty() ) { currentDiagnosticText += "\n"; }
        currentDiagnosticText += text;

        lmOutput.setText( currentDiagnosticText );

        scrollBottom();
    }

    private void scrollBottom()
    {
        // Targets the last child's bottom plus 27 pixels, and scrolls by that target minus the
        // bottom of the visible area. Example: child bottom 500 gives a target of 527; with
        // scrollY 100 and height 300 the delta is 127. A negative delta scrolls up.
        int lastChild = scrollView.getChildAt( scrollView.getChildCount()-1 ).getBottom();
        int bottom = lastChild + 27;
        int currentDelta = bottom - ( scrollView.getScrollY() + scrollView.getHeight() );

        scrollView.smoothScrollBy( 0, currentDelta );
    }
}
