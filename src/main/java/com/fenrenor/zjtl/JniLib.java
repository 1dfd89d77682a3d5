/*
 * Declares native entry points: send and receive commands, connect, close and reconnect the
 * socket, exit the game, and set the uid, music state and battle speed. Their bodies are in native
 * code.
 */
package com.fenrenor.zjtl;

public class JniLib {
	public static native void sendCommand(int command, String json, String method);

	public static native void exitgame();

	public static native void socketConnect(String ip, int port);

	public static native void socketCloseAndExit();

	public static native void socketClose();

	public static native void socketReconnect();
	
	public static native int recvCommand();
	
	public static native void setUid(int uid);
	
	public static native void setMusic(int music);
	
	public static native void setBattleSpeed(int speed);
	
	public static native void startBattle(int command, String json, String method);
}
