package app.velsalix;

import androidx.lifecycle.MutableLiveData;

import app.velsalix.model.PointsData;

/**
 * Holds the signed-in user's latest points. MainActivity sets them from PtDB/<uid>; the balance
 * screens observe them.
 */
public class PointsObserver {
    private final MutableLiveData<PointsData> newPointsData = new MutableLiveData<>();

    public MutableLiveData<PointsData> getNewPointsData() {
        return newPointsData;
    }
}
