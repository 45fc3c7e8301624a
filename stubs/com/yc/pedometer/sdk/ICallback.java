// Stand-in for the band SDK's com.yc.pedometer.sdk.ICallback: listener for the band's answers: OnResult(result, status) for connection and command results.
package com.yc.pedometer.sdk;

public interface ICallback {
    void OnResult(boolean result, int status);
    void OnDataResult(boolean result, int status, byte[] data);
    void onCharacteristicWriteCallback(int status);
    void onIbeaconWriteCallback(boolean result, int ibeaconSetOrGet, int ibeaconType, String data);
    void onQueryDialModeCallback(boolean result, int screenWith, int screenHeight, int screenCount);
    void onControlDialCallback(boolean result, int leftRightHand, int dialType);
    void onSportsTimeCallback(boolean result, String calendar, int sportsTime, int timeType);
}
