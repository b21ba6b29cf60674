package cn.uc.gamesdk.open;

/**
 * Stand-in for the UC SDK's log levels.
 */
public enum UCLogLevel {
	DEBUG, ERROR
}
