/*
 * Fills the weight-sort factors of a PreferenceStore. It builds a URL from two server config
 * values, applies the language, fetches the document and parses it as JSON. Each of the twelve
 * factor fields is then taken from its JSON key, falling back to a server config default parsed as
 * an integer. The fetch is a synchronous call inside run, so the thread that runs this Runnable
 * waits for it.
 */
package de.rendavia.mticket.response;

import org.json.JSONObject;

/**
 * Gets weight sort configuration. If unavailable, set initial values.
 */
class WeightSortLoader implements Runnable {
    final PreferenceStore target;
    final TalnolorContext config;

    /**
     * @param target target where sort configuration should be stored
     * @param config configuration provider
     */
    WeightSortLoader(PreferenceStore target, TalnolorContext config) {
        this.target = target;
        this.config = config;
    }

    /**
     * Gets weight sort configuration. If unavailable, set initial values.
     */
    @Override
    public void run() {
        final ServerConfig serverConfig = this.config.getConfig();
        final UrlBuilder urlBuilder = new UrlBuilder(this.config.getConfig().getValue("URL_WEIGHT_SORT_SERVER"),
                this.config.getConfig().getValue("URL_WEIGHT_SORT_DOCUMENT"));

        // Starts as an empty object, so if the fetch or parse fails every optInt below returns its
        // server config default.
        JSONObject configuration = new JSONObject();

        // Any exception here, from the network or from the JSON parser, is swallowed and leaves
        // the configuration empty.
        try {
            final byte[] data = new TalnolorHttpClient(this.config).fetch(UrlBuilder.applyLanguage(this.config, urlBuilder.toUrl()));
            configuration = new JSONObject(StringUtils.bytesToString(data));

        } catch (Exception e) {
            // use default config if server is not reachable
        }

        // The default is parsed before optInt is called, even when the JSON has the key. So a
        // missing or non-numeric config value throws NumberFormatException either way. A JSON
        // value that cannot be read as a number falls back to the default.
        this.target.bikeMinutesFactor = configuration.optInt("bikeMinutesFactor", Integer.parseInt(serverConfig.getValue("WEIGHT_SORT_BIKE_MINUTES")));
        this.target.durationFactor = configuration.optInt("durationFactor", Integer.parseInt(serverConfig.getValue("WEIGHT_SORT_DURATION")));
        this.target.durationFactorForSortedByTime = configuration.optInt("durationFactorForSortedByTime", Integer.parseInt(serverConfig.getValue("WEIGHT_SORT_DURATION_FOR_SORTED_BY_TIME")));
        this.target.footMinutesFactor = configuration.optInt("footMinutesFactor", Integer.parseInt(serverConfig.getValue("WEIGTH_SORT_FOOT_MINUTES")));
        this.target.minutesWithoutPriceFactor = configuration.optInt("minutesWithoutPriceFactor", Integer.parseInt(serverConfig.getValue("WEIGHT_SORT_MINUTES_WITHOUT_PRICE")));
        this.target.notUsableTimeFactor = configuration.optInt("notUsableTimeFactor", Integer.parseInt(serverConfig.getValue("WEIGHT_SORT_NOT_USEABLE_TIME")));
        this.target.priceFactor = configuration.optInt("priceFactor", Integer.parseInt(serverConfig.getValue("WEIGHT_SORT_PRICE")));
        this.target.priceFactorForSortedByPrice = configuration.optInt("priceFactorForSortedByPrice", Integer.parseInt(serverConfig.getValue("WEIGHT_SORT_PRICE_FOR_SORTED_BY_PRICE")));
        this.target.timeDifferenceFactor = configuration.optInt("timeDifferenceFactor", Integer.parseInt(serverConfig.getValue("WEIGHT_SORT_TIME_DIFFERENCE")));
        this.target.timeDifferenceFactorForSortedByTime = configuration.optInt("timeDifferenceFactorForSortedByTime", Integer.parseInt(serverConfig.getValue("WEIGHT_SORT_TIME_DIFFERENCE_FOR_SORTED_BY_TIME")));
        this.target.transferFactor = configuration.optInt("transferFactor", Integer.parseInt(serverConfig.getValue("WEIGHT_SORT_TRANSFER")));
        this.target.usableTimeFactor = configuration.optInt("usableTimeFactor", Integer.parseInt(serverConfig.getValue("WEIGHT_SORT_USEABLE_TIME")));

    }
}
