/*
 * Carries a camera type together with the Uris of a video, its acc and ins files, and a list of
 * route files. The nested Builder starts with camera type 0 and null Uris, and build copies its
 * current values into a new instance; the private constructor makes Builder the only way to create
 * one.
 */
package dalladex.lib;

import android.net.Uri;

import java.util.List;

public class FileCameraParams
{
    private int cameraType;
    public static class Builder
    {
        int cameraType = 0;
        private Uri video;
        private Uri acc;
        private Uri ins;
        private List<Uri> route;

        public Builder setCameraType(int cameraType)
        {
            this.cameraType= cameraType;
            return this;
        }

        public Builder video(Uri val)
        {
            video = val;
            return this;
        }

        public Builder acc(Uri val)
        {
            acc = val;
            return this;
        }

        public Builder ins(Uri val)
        {
            ins = val;
            return this;
        }

        public Builder route(List<Uri> val)
        {
            route = val;
            return this;
        }

        public FileCameraParams build()
        {
            return new FileCameraParams(this);
        }

    }

    /**
     * True only for camera type 2; the builder default of 0 gives false.
     */
    final boolean isCameraTypeTwo()
    {
        return cameraType == 2;
    }
    Uri videoUri;
    Uri accUri;
    Uri insUri;
    List<Uri> routeUris;
    private FileCameraParams(Builder builder)
    {
        videoUri = builder.video;
        accUri = builder.acc;
        insUri = builder.ins;
        // The builder's list object is stored as is, so later changes to it show here.
        routeUris = builder.route;
        cameraType = builder.cameraType;
    }
}
