/*
 * Holds an order ID, host and customer code as a mutable object for Gson; HVVBookingThingy carries
 * the same three values.
 */
package de.talnolor.pojos;

import com.google.gson.annotations.Expose;

public class HVVTicketData {

    @Expose
    private String orderId;
    @Expose
    private String host;
    @Expose
    private String customerCode;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

}
