/*
 * Declares the card reader operations: open, lock and close, reading tracks into a Map, ejecting
 * or retaining the card, event registration and status queries. Most actions have a plain form and
 * an Ex form that takes a timeout.
 */
package cn.com.drabevia.ab.trade.core.device;

import java.io.IOException;
import java.util.Map;

public interface IAtmMoto {
	public static final String TYPE = "atm_moto"; //$NON-NLS-1$
	int MOTOOpenEx(int timeout) throws IOException;

	int MOTOOpen() throws IOException;

	int MOTOClose() throws IOException;

	int MOTOLockEx(int timeout) throws IOException;

	int MOTOLock() throws IOException;

	int MOTOUnlock() throws IOException;

	Map MOTOReadTrackEx(int timeout) throws IOException;

	Map MOTOReadTrack() throws IOException;

	int MOTOEjectEx(int timeout) throws IOException;

	int MOTOEject() throws IOException;

	int MOTORetainEx(int timeout) throws IOException;

	int MOTORetain() throws IOException;

	int MOTOResetRetainCount() throws IOException;

	/**
	 * Unlike most members, this and MOTODeviceStatus declare no checked exception, so callers need
	 * no try block for them.
	 */
	int MOTOCardInDevice();

	int MOTODeviceStatus();

	/**
	 * Declares the broader Exception rather than IOException, as MOTOGetCapabilities does, so
	 * callers must catch Exception.
	 */
	Map MOTOGetStatus() throws Exception;

	Map MOTOGetCapabilities() throws Exception;

	int MOTORegister(int allReg) throws IOException;

	int MOTODeregister(int dereg) throws IOException;

	/**
	 * Takes a long and an int and returns an int; it is one of only two members without the MOTO
	 * prefix.
	 */
	int lockUntilTriggered(long currMili, int curTrgCnt) throws IOException;

	int sendMessage() throws IOException;
}
