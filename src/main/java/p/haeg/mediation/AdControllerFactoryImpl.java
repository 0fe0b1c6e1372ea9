/*
 * Builds a BannerAdapterAmazon from the given params for every request, whatever format the params
 * describe.
 */
package p.haeg.mediation;

public class AdControllerFactoryImpl implements AdControllerFactory {

    @Override
    public AdController createAdController(AdNetworkParams params) {
        return new BannerAdapterAmazon(params);
    }

}
