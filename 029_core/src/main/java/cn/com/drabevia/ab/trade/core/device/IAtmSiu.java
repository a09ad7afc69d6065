/*
 * Declares the sensor and indicator unit operations: open, lock and close, driving the buzzer and
 * door indicator, driving the guide light, and reading status and capabilities. All control values
 * are shorts.
 */
package cn.com.drabevia.ab.trade.core.device;

import java.io.IOException;
import java.util.Map;

public interface IAtmSiu {
    String TYPE = "atm_siu"; //$NON-NLS-1$

    int SIUOpenEx(int timeout) throws IOException;

    int SIUOpen() throws IOException;

    int SIUClose() throws IOException;

    int SIULockEx(int timeout) throws IOException;

    int SIULock() throws IOException;

    int SIUUnlock() throws IOException;

    int SIUIndicatorsCtrlEx(short BuzzerCtrl, short DoorCtrl, int timeout) throws IOException;

    int SIUGuidLightCtrlEx(short GuideCtrl, short LightCtrl, int timeout) throws IOException;

    /**
     * Takes the door value first and the buzzer value second, the reverse of SIUIndicatorsCtrlEx,
     * so a swapped call still compiles.
     */
    int SIUIndicatorsCtrl(short DoorCtrl, short BuzzerCtrl) throws IOException;

    int SIUGuidLightCtrl(short GuideCtrl, short LightCtrl) throws IOException;

    Map SIUGetStatus() throws IOException;

    /**
     * Each capability parameter is a short array whose elements an implementation can fill in.
     * Unlike the other members, it declares no IOException.
     */
    int SIUGetCapabilities(short[] BuzzerLevel, short[] MaxVolumeLevel, short[] KeyLightLevel, short[] KeyLightColors, short[] HasDoorIndicator, short[] HasBuzzer, short[] HasGuidLight);

}
