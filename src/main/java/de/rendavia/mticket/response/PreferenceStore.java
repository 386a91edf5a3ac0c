package de.rendavia.mticket.response;

/**
 * Holds the weight sort factors that WeightSortLoader fetches; static calls such as getLong and
 * put are inherited from BasePreferences.
 */
public class PreferenceStore extends BasePreferences {
    int bikeMinutesFactor;
    int durationFactor;
    int durationFactorForSortedByTime;
    int footMinutesFactor;
    int minutesWithoutPriceFactor;
    int notUsableTimeFactor;
    int priceFactor;
    int priceFactorForSortedByPrice;
    int timeDifferenceFactor;
    int timeDifferenceFactorForSortedByTime;
    int transferFactor;
    int usableTimeFactor;

}
