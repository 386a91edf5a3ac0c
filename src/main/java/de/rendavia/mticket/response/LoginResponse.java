/*
 * Holds the fields parsed from a login reply. Its status is derived from the validType string
 * rather than from the stored status, which is always 0.
 */
package de.rendavia.mticket.response;

class LoginResponse extends StatusResponse {

    private String validType;
    private String userToken;
    private String customerNumber;
    private int userId;
    private String username;
    private long serverTime;
    private long lockedUntil;

    /**
     * Failure shortcut: id -1, no username or customer number, and zero server time and lock time.
     */
    LoginResponse(String validType, String userToken) {
        this(validType, userToken, -1, null, null, 0, 0);
    }

    LoginResponse(String validType, String userToken, int userId, String username,
                  String customerNumber, long serverTime, long lockedUntil) {
        super(0);
        this.validType = validType;
        this.userToken = userToken;
        this.customerNumber = customerNumber;
        this.userId = userId;
        this.username = username;
        this.serverTime = serverTime;
        this.lockedUntil = lockedUntil;
    }

    String getValidType() {
        return validType;
    }

    String getUserToken() {
        return userToken;
    }

    int getUserId() {
        return userId;
    }

    String getUsername() {
        return username;
    }

    String getCustomerNumber() {
        return customerNumber;
    }

    public long getServerTime() {
        return serverTime;
    }

    public long getLockedUntil() {
        return lockedUntil;
    }

    @Override
    int getStatus() {
        // Maps validType: null, FALSE or any unknown string → 201; TRUE → 0; WARNING → 101;
        // PASSWORD_EXPIRED → 305; SOFTWARE_EXPIRED → 400; TEMPORARILY_LOCKED → 1600.
        int status = 201;
        if (getValidType() == null) {
            return status;
        }
        if (getValidType().equals("TRUE")) {
            status = 0;
        } else if (getValidType().equals("WARNING")) {
            status = 101;
        } else if (!getValidType().equals("FALSE")) {
            if (getValidType().equals("PASSWORD_EXPIRED")) {
                status = 305;
            } else if (getValidType().equals("SOFTWARE_EXPIRED")) {
                status = 400;
            } else if (getValidType().equals("TEMPORARILY_LOCKED")) {
                status = 1600;
            }
        }
        return status;
    }
}
