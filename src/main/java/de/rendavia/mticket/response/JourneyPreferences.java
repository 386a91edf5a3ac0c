/*
 * Collects routing options: the changes, duration and price values, car cost settings, walking and
 * cycling limits, train tariff and reservation settings, the plane class, and a map of enabled
 * products. The package constructor seeds the product map from two resource arrays, and the JSON
 * constructor then overrides each group whose object is present; toJson writes the same layout
 * back. The bahncard and train tariff class setters also push their values into the owner's prefs
 * store and commit, and toJson reads the bahncard from that store. addRequestParams turns the
 * settings into query parameters for one product code.
 */
package de.rendavia.mticket.response;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;

import de.talnolor.android.qixxit.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds journey related preferences.
 */
public class JourneyPreferences {
    final UserProfile parent;

    private boolean bikeEnabled = true;
    private boolean carEnabled = true;

    /**
     * The changes, duration and price values have no range check; the JSON constructor defaults
     * each of them to 0.
     */
    private int changes;
    private int duration;
    private int price;

    /**
     * Car defaults that stay in force when the JSON has no car object; the JSON fallbacks for
     * individualCosts, vehicleClass and usableTimeFactor are 0, 2 and 10 instead.
     */
    private int costType = 0;
    private int individualCosts = 30;
    private int vehicleClass = 1;
    private int performance = 15000;
    private int motor = 105;
    /**
     * Kept as a count from 0 to 3; getRestTime multiplies it by 60.
     */
    private int restTime = 0;
    private int usableTimeFactor = 0;

    /**
     * Bahncard code after the swap done in the JSON constructor; setBahnCard copies it to slot 0
     * of the owner's prefs.
     */
    private int bahnCard = 0;
    private int trainTariffClass = 2;
    private String bahnBonusNr;
    private String planeTariffClass = "A";

    /**
     * Nullable reservation fields: null means not set, and toJson leaves out each field that is
     * null.
     */
    private Integer coachType;
    private Boolean reservationEnabled;
    private Integer location;
    private Integer area;

    private int footSpeed = 100;
    /**
     * Distances are kept at one thousandth of the JSON and request value, so 0.5 here is sent as
     * 500.
     */
    private double footMaxDistance = 0.5;

    private int bikeSpeed = 100;
    private double bikeMaxDistance = 2.0;

    /**
     * Keys are product codes, upper-case in memory; JSON keys are upper-cased on read and
     * lower-cased on write.
     */
    private Map<String, Boolean> products = new HashMap<>();

    /**
     * Adds one entry per resource key, defaulting to true; if the two arrays differ in length the
     * map stays empty.
     */
    JourneyPreferences(UserProfile parent) {
        super();
        this.parent = parent;

        Resources res = parent.context.getContext().getResources();
        TypedArray bstatus = res.obtainTypedArray(R.array.haf_prodfilter_toggle_status);
        String[] bkeys = res.getStringArray(R.array.haf_prodfilter_toggle_key);

        if (bkeys.length == bstatus.length()) {
            for (int i = 0; i < bkeys.length; i++) {
                products.put(bkeys[i], bstatus.getBoolean(i, true));
            }
        }

        // Recycled once read, so the TypedArray must not be touched afterwards.
        bstatus.recycle();
    }

    public JourneyPreferences(UserProfile parent, String json) {
        // Resource defaults come first, so JSON product entries override them rather than the
        // reverse.
        this(parent);

        try {
            // Any exception ends parsing silently: setters that already ran keep their values, and
            // the later groups keep their defaults.
            JSONObject options = new JSONObject(json);
            setChanges(options.optInt("changes", 0));
            setDuration(options.optInt("duration", 0));
            setPrice(options.optInt("price", 0));

            // Each option group is applied only when its object exists.
            JSONObject optCar = options.optJSONObject("car");
            if (optCar != null) {
                setCarEnabled(optCar.optBoolean("enabled", true));
                setCostType(optCar.optInt("costType", 0));
                setIndividualCosts(optCar.optInt("individualCosts", 0));
                setVehicleClass(optCar.optInt("vehicleClass", 2));
                setPerformance(optCar.optInt("performance", 15000));
                setMotor(optCar.optInt("motor", 105));
                // The JSON holds sixty times the stored count: 120 becomes 2, 90 becomes 1 by
                // integer division, and 300 becomes 5, which setRestTime resets to 0.
                setRestTime(optCar.optInt("restTime", 0) / 60);
                setUsableTimeFactor(optCar.optInt("usableTimeFactor", 10));
            }

            JSONObject optFoot = options.optJSONObject("foot");
            if (optFoot != null) {
                // When maxDistance is absent, the default of 1000 gives 1.0, not the field's
                // initial 0.5.
                setFootMaxDistance(optFoot.optDouble("maxDistance", 1000d) / 1000d);
                setFootSpeed(optFoot.optInt("speed", 100));
            }

            JSONObject optBike = options.optJSONObject("bike");
            if (optBike != null) {
                setBikeEnabled(optBike.optBoolean("enabled", true));
                // Thousandths in JSON, whole units in the field: 2500 becomes 2.5.
                setBikeMaxDistance(optBike.optDouble("maxDistance", 5000d) / 1000d);
                setBikeSpeed(optBike.optInt("speed", 100));
            }

            JSONObject optTrain = options.optJSONObject("train");
            if (optTrain != null) {
                setTrainTariffClass(optTrain.optInt("tariffClass", 2));
                int bahnCardType = optTrain.optInt("bahncard", 0);
                // Codes 1 and 2 are swapped, as are 3 and 4, while 0 and unknown codes give 0. The
                // mapping is its own inverse and toJson applies it again, so JSON 1 is stored as 2
                // and written back as 1.
                switch (bahnCardType) {
                    case 0:
                        bahnCardType = 0;
                        break;
                    case 1:
                        bahnCardType = 2;
                        break;
                    case 2:
                        bahnCardType = 1;
                        break;
                    case 3:
                        bahnCardType = 4;
                        break;
                    case 4:
                        bahnCardType = 3;
                        break;
                    default:
                        bahnCardType = 0;
                        break;
                }
                // Writes to the owner's prefs and commits, so parsing persists this value;
                // setTrainTariffClass above does the same by appending.
                setBahnCard(bahnCardType);
                // optString without a fallback gives an empty string when the key is missing, and
                // toJson then leaves the number out.
                setBahnBonusNr(optTrain.optString("bahnBonusNr"));

                JSONObject optSeatReservation = optTrain.optJSONObject("reservationPreferences");
                if (optSeatReservation != null) {
                    // The has checks leave an absent field null rather than 0.
                    if (optSeatReservation.has("coachType")) {
                        setCoachType(optSeatReservation.optInt("coachType"));
                    }
                    if (optSeatReservation.has("location")) {
                        setLocation(optSeatReservation.optInt("location"));
                    }
                    if (optSeatReservation.has("area")) {
                        setArea(optSeatReservation.optInt("area"));
                    }
                    if (optSeatReservation.has("enabled")) {
                        setReservationEnabled(optSeatReservation.optBoolean("enabled"));
                    } else {
                        // Without an explicit flag, reservation counts as enabled when at least
                        // one of coachType, area or location holds a value other than null or -1.
                        // For example, only area 3 gives true, and all three absent gives false.
                        setReservationEnabled(!(
                                (getCoachType() == null || getCoachType() == -1) && (getArea() == null || getArea() == -1) && (getLocation() == null || getLocation() == -1))
                        );
                    }
                }
            }

            JSONObject optPlane = options.optJSONObject("plane");
            if (optPlane != null) {
                setPlaneTariffClass(optPlane.optString("tariffClass", "A"));
            }

            JSONObject optProducts = options.optJSONObject("products");
            if (optProducts != null) {
                for (Iterator<String> iter = optProducts.keys(); iter.hasNext(); ) {
                    String key = iter.next();
                    // Keys are upper-cased so that they meet the resource keys seeded by the
                    // constructor.
                    products.put(key.toUpperCase(), optProducts.optBoolean(key));
                }
            }
        } catch (Exception e) {
        }
    }

    public int getBahnCard() {
        return bahnCard;
    }

    public void setBahnCard(int bahnCard) {
        this.bahnCard = bahnCard;
        // Slot 0 of the owner's prefs holds the bahncard, and toJson reads it from there.
        parent.prefs.setAt(0, "" + bahnCard);
        parent.prefs.commit();
    }

    public int getTrainTariffClass() {
        return trainTariffClass;
    }

    public void setTrainTariffClass(int trainTariffClass) {
        this.trainTariffClass = trainTariffClass;
        // This setter appends the value to the prefs store rather than writing a fixed slot, then
        // commits.
        parent.prefs.add("" + trainTariffClass);
        parent.prefs.commit();
    }

    public String getPlaneTariffClass() {
        return planeTariffClass;
    }

    public void setPlaneTariffClass(String planeTariffClass) {
        this.planeTariffClass = planeTariffClass;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getChanges() {
        return changes;
    }

    public void setChanges(int changes) {
        this.changes = changes;
    }

    public boolean isBikeEnabled() {
        return bikeEnabled;
    }

    public void setBikeEnabled(boolean bikeEnabled) {
        this.bikeEnabled = bikeEnabled;
    }

    public boolean isCarEnabled() {
        return carEnabled;
    }

    public void setCarEnabled(boolean carEnabled) {
        this.carEnabled = carEnabled;
    }

    public int getCostType() {
        return costType;
    }

    public void setCostType(int costType) {
        this.costType = costType;
    }

    public int getIndividualCosts() {
        return individualCosts;
    }

    public void setIndividualCosts(int individualCosts) {
        this.individualCosts = individualCosts;
    }

    public int getVehicleClass() {
        return vehicleClass;
    }

    public void setVehicleClass(int vehicleClass) {
        this.vehicleClass = vehicleClass;
    }

    public int getPerformance() {
        return performance;
    }

    public void setPerformance(int performance) {
        this.performance = performance;
    }

    public int getMotor() {
        return motor;
    }

    public void setMotor(int motor) {
        this.motor = motor;
    }

    public int getRestTime() {
        // Returns the stored count times 60, so 2 gives 120; this is the value sent in requests
        // and written to JSON.
        return restTime * 60;
    }

    public void setRestTime(int restTime) {
        // Values below 0 or above 3 become 0.
        this.restTime = restTime < 0 || restTime > 3 ? 0 : restTime;
    }

    public int getUsableTimeFactor() {
        return usableTimeFactor;
    }

    public void setUsableTimeFactor(int usableTimeFactor) {
        this.usableTimeFactor = usableTimeFactor;
    }

    public int getFootSpeed() {
        return footSpeed;
    }

    public void setFootSpeed(int footSpeed) {
        this.footSpeed = footSpeed;
    }

    public double getFootMaxDistance() {
        return footMaxDistance;
    }

    public void setFootMaxDistance(double footMaxDistance) {
        this.footMaxDistance = footMaxDistance;
    }

    public int getBikeSpeed() {
        return bikeSpeed;
    }

    public void setBikeSpeed(int bikeSpeed) {
        this.bikeSpeed = bikeSpeed;
    }

    public double getBikeMaxDistance() {
        return bikeMaxDistance;
    }

    public void setBikeMaxDistance(double bikeMaxDistance) {
        this.bikeMaxDistance = bikeMaxDistance;
    }

    public Map<String, Boolean> getProducts() {
        return products;
    }

    /**
     * The given map is kept by reference, so later changes to it show up here as well.
     */
    public void setProducts(Map<String, Boolean> products) {
        this.products = products;
    }

    public void setCoachType(Integer coachType) {
        this.coachType = coachType;
    }

    public Integer getCoachType() {
        return coachType;
    }

    public void setLocation(Integer location) {
        this.location = location;
    }

    public Integer getLocation() {
        return location;
    }

    public void setReservationEnabled(Boolean reservationEnabled) {
        this.reservationEnabled = reservationEnabled;
    }

    public Boolean getReservationEnabled() {
        return reservationEnabled;
    }

    public void setArea(Integer area) {
        this.area = area;
    }

    public Integer getArea() {
        return area;
    }

    public void setBahnBonusNr(String bahnBonusNr) {
        this.bahnBonusNr = bahnBonusNr;
    }

    public String getBahnBonusNr() {
        return bahnBonusNr;
    }

    public void addRequestParams(UrlBuilder url, String product) {
        // Without a logged-in cloud account, no parameters are added at all.
        if (!CloudAccount.isLoggedIn()) {
            return;
        }

        url.addParam("REQ0Tariff_Class", "" + getTrainTariffClass());

        // contains checks whether the product code occurs anywhere in this text, for example PR or
        // TAXI; the departure and destination foot limits get the same values.
        if ("PT, PR, BR, CAB, RF, MW, TAXI".contains(product)) {
            url.addParam("REQ0JourneyDep_Foot_speed", "" + getFootSpeed());
            url.addParam("REQ0JourneyDest_Foot_speed", "" + getFootSpeed());

            // The distance is scaled back by 1000 and truncated, so 1.25 gives 1250.
            url.addParam("REQ0JourneyDep_Foot_maxDist", "" + (int) (getFootMaxDistance() * 1000));
            url.addParam("REQ0JourneyDest_Foot_maxDist", "" + (int) (getFootMaxDistance() * 1000));
        }

        if ("FOOT, TAXI".contains(product)) {
            url.addParam("REQ0Total_Foot_speed", "" + getFootSpeed());
            url.addParam("REQ0Total_Foot_maxDist", "" + (int) (getFootMaxDistance() * 1000));
        }

        // TAXI occurs in every listed text, so it receives foot, car and bike parameters together.
        if ("CAR, TAXI".contains(product)) {
            url.addParam("REQ0Total_KissRideEdit", "" + getCostType());
            url.addParam("REQ0Total_KissRide_cost", "" + getIndividualCosts());
            url.addParam("REQ0Total_KissRideCarClass", "" + getVehicleClass());
            url.addParam("REQ0Total_KissRideTotalKm", "" + getPerformance());
            url.addParam("REQ0Total_KissRideMotorClass", "" + getMotor());
            url.addParam("restTime", "" + getRestTime());
            url.addParam("usableTimeFactor", "" + getUsableTimeFactor());
        }

        // PR gets the car values under the JourneyDep_ParkRide names, plus restTime and
        // usableTimeFactor as in the car block.
        if ("PR".equals(product)) {
            url.addParam("REQ0JourneyDep_ParkRideEdit", "" + getCostType());
            url.addParam("REQ0JourneyDep_ParkRide_cost", "" + getIndividualCosts());
            url.addParam("REQ0JourneyDep_ParkRideCarClass", "" + getVehicleClass());
            url.addParam("REQ0JourneyDep_ParkRideTotalKm", "" + getPerformance());
            url.addParam("REQ0JourneyDep_ParkRideMotorClass", "" + getMotor());
            url.addParam("restTime", "" + getRestTime());
            url.addParam("usableTimeFactor", "" + getUsableTimeFactor());
        }

        if ("BIKE, TAXI".contains(product)) {
            url.addParam("REQ0Total_Bike_speed", "" + getBikeSpeed());
            url.addParam("REQ0Total_Bike_maxDist", "" + (int) (getBikeMaxDistance() * 1000));
        }

        // BR puts the bike limits on the departure side, and CAB puts them on the destination
        // side.
        if ("BR".equals(product)) {
            url.addParam("REQ0JourneyDep_Bike_speed", "" + getBikeSpeed());
            url.addParam("REQ0JourneyDep_Bike_maxDist", "" + (int) (getBikeMaxDistance() * 1000));
        }

        if ("CAB".equals(product)) {
            url.addParam("REQ0JourneyDest_Bike_speed", "" + getBikeSpeed());
            url.addParam("REQ0JourneyDest_Bike_maxDist", "" + (int) (getBikeMaxDistance() * 1000));
        }

        // The plane class is sent as stored, which defaults to A.
        if ("FLO".equals(product)) {
            url.addParam("vtvFlightClass", getPlaneTariffClass());
        }
    }

    /**
     * Saving is handed entirely to the owning profile.
     */
    public void save() {
        parent.save();
    }

    public String toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("changes", getChanges());
            result.put("duration", getDuration());
            result.put("price", getPrice());

            JSONObject car = new JSONObject();
            car.put("enabled", isCarEnabled());
            car.put("costType", getCostType());
            car.put("individualCosts", getIndividualCosts());
            car.put("vehicleClass", getVehicleClass());
            car.put("performance", getPerformance());
            car.put("motor", getMotor());
            // getRestTime is already multiplied by 60, so the JSON constructor's division restores
            // the same count.
            car.put("restTime", getRestTime());
            car.put("usableTimeFactor", getUsableTimeFactor());
            result.put("car", car);

            JSONObject foot = new JSONObject();
            // Written as whole thousandths to match the division on read; any remainder below one
            // thousandth is dropped.
            foot.put("maxDistance", (int) (getFootMaxDistance() * 1000));
            foot.put("speed", getFootSpeed());
            result.put("foot", foot);

            JSONObject bike = new JSONObject();
            bike.put("enabled", isBikeEnabled());
            bike.put("maxDistance", (int) (getBikeMaxDistance() * 1000));
            bike.put("speed", getBikeSpeed());
            result.put("bike", bike);

            JSONObject train = new JSONObject();
            // The bahncard is read from the prefs store, not the field. The same swap of 1 with 2
            // and 3 with 4 restores the JSON code, and any other stored string gives 0.
            String bcStr = parent.prefs.getAt(0);
            String jbc = "0";
            if (bcStr.equals("0")) {
                jbc = "0";
            } else if (bcStr.equals("1")) {
                jbc = "2";
            } else if (bcStr.equals("2")) {
                jbc = "1";
            } else if (bcStr.equals("3")) {
                jbc = "4";
            } else if (bcStr.equals("4")) {
                jbc = "3";
            }
            train.put("bahncard", Integer.parseInt(jbc));
            train.put("tariffClass", getTrainTariffClass());

            // A null or empty bonus number is left out.
            if (!TextUtils.isEmpty(getBahnBonusNr())) {
                train.put("bahnBonusNr", getBahnBonusNr());
            }

            // The reservation block is written when any reservation field is set.
            if (getCoachType() != null || getLocation() != null || getArea() != null
                    || getReservationEnabled() != null) {
                JSONObject reservationPreferences = new JSONObject();

                if (getCoachType() != null) {
                    reservationPreferences.put("coachType", getCoachType());
                }

                if (getLocation() != null) {
                    reservationPreferences.put("location", getLocation());
                }

                if (getArea() != null) {
                    reservationPreferences.put("area", getArea());
                }

                if (getReservationEnabled() != null) {
                    reservationPreferences.put("enabled", getReservationEnabled());
                }

                train.put("reservationPreferences", reservationPreferences);
            }

            result.put("train", train);

            JSONObject plane = new JSONObject();
            plane.put("tariffClass", getPlaneTariffClass());
            result.put("plane", plane);

            JSONObject products = new JSONObject();
            for (Map.Entry<String, Boolean> e : this.products.entrySet()) {
                // Keys are lower-cased here, and the JSON constructor upper-cases them again.
                products.put(e.getKey().toLowerCase(), e.getValue());
            }
            result.put("products", products);

        } catch (JSONException e) {
            // no-op
        }
        // On JSONException, the part built so far is returned.
        return result.toString();
    }
}
