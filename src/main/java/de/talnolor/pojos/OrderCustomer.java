/*
 * Holds the booking customer: salutation, name, address, email, customer number, the mrn flag and
 * the names of further travellers. The address exists twice, as separate street and number and as
 * a combined streetAndNumber. The combined value is only ever set, never derived, so the caller
 * must keep it consistent. mrns starts empty and has no setter, so names are added to the list
 * that getMrns returns.
 */
package de.talnolor.pojos;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * The customer who places a booking: name, address, email and customer number. mrn asks for the
 * names of the further travellers, listed in mrns.
 */
public class OrderCustomer {

    /**
     * "0" for male, "1" otherwise.
     */
    @Expose
    private String salutation;

    @Expose
    private String firstName;

    @Expose
    private String lastName;

    /**
     * Changing street or number does not update streetAndNumber, and the reverse is also true.
     */
    @Expose
    private String street;

    @Expose
    private String number;

    @Expose
    private String streetAndNumber;

    @Expose
    private String zipCode;

    @Expose
    private String city;

    @Expose
    private String country;

    @Expose
    private String email;

    /**
     * Write-only, like streetAndNumber.
     */
    @Expose
    private String customerNumber;

    /**
     * Only a flag: setting it does not fill mrns, and nothing here checks that the two agree.
     */
    @Expose
    private boolean mrn;

    /**
     * With no setter, this list object stays the same for the life of the customer, and
     * getMrns().add is the way to fill it.
     */
    @Expose
    private List<String> mrns = new ArrayList<>();

    public String getSalutation() {
        return salutation;
    }

    public void setSalutation(String salutation) {
        this.salutation = salutation;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setStreetAndNumber(String streetAndNumber) {
        this.streetAndNumber = streetAndNumber;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public void setMrn(boolean mrn) {
        this.mrn = mrn;
    }

    public List<String> getMrns() {
        return mrns;
    }
}
