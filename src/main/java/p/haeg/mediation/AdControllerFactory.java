package p.haeg.mediation;

/**
 * Makes the controller of an ad.
 */
public interface AdControllerFactory {
    AdController createAdController(AdNetworkParams params);
}
