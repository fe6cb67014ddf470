/*
 * Callbacks for displaying either an empty result, given a millisecond value, or a list of tracks.
 */
package com.aldetec.gps.view.device.track;

import com.aldetec.gps.model.TrackInfo;

import java.util.List;

public interface IDeviceTrackView {
    void showEmpty(long milliseconds);

    void showTracks(List<TrackInfo> tracks);
}
