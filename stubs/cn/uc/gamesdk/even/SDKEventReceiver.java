package cn.uc.gamesdk.even;

/**
 * Stand-in for the UC SDK's event receiver: subclasses mark their handlers with @Subscribe.
 */
public abstract class SDKEventReceiver {
}
