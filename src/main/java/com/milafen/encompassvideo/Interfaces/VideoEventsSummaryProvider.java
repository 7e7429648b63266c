package com.milafen.encompassvideo.Interfaces;

import com.milafen.encompassvideo.ViewModel.VideoEventsSummaryViewModel;

/**
 * Interface that can be used to obtain the video events summary view model.
 */
public interface VideoEventsSummaryProvider {
    VideoEventsSummaryViewModel getVideoEventsSummaryViewModel();
}
