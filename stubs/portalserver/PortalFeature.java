package portalserver;

/**
 * One feature's endpoints on the portal stand-in. Each feature part writes its own class and adds
 * it to {@code PortalServer.FEATURES}.
 */
public interface PortalFeature {
    /** Adds this feature's routes with {@link PortalServer#route}. */
    void register(PortalServer server);
}
