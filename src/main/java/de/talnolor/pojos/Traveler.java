/*
 * Describes one traveler by age, card type and names, with value-based equality. The no-argument
 * constructor chains to age 30 and a null card type, and the copy constructor duplicates all four
 * fields of another Traveler.
 */
package de.talnolor.pojos;

import com.google.gson.annotations.Expose;

public class Traveler {

    public static final int DEFAULT_TRAVELLER_AGE = 30;
    public static final int DEFAULT_TRAVELLER_CLASS = 2;

    @Expose
    private String cardType;

    @Expose
    private int age;

    @Expose
    private String firstName;

    @Expose
    private String lastName;

    /**
     * Reads through the other traveler's getters, so passing null throws NullPointerException; the
     * Strings are shared references.
     */
    public Traveler(Traveler other) {
        this.age = other.getAge();
        this.cardType = other.getCardType();
        this.firstName = other.getFirstName();
        this.lastName = other.getLastName();
    }

    public Traveler() {
        this(DEFAULT_TRAVELLER_AGE);
    }

    public Traveler(int age) {
        this(age, null);
    }

    /**
     * Leaves firstName and lastName null until a setter fills them.
     */
    public Traveler(int age, String cardType) {
        this.age = age;
        this.cardType = cardType;
    }

    /**
     * @return the cardType
     */
    public String getCardType() {
        return this.cardType;
    }

    /**
     * @param cardType the cardType to set
     */
    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    /**
     * @return the age
     */
    public int getAge() {
        return this.age;
    }

    /**
     * @param age the age to set
     */
    public void setAge(int age) {
        this.age = age;
    }

    /**
     * @return the firstName
     */
    public String getFirstName() {
        return this.firstName;
    }

    /**
     * @param firstName the firstName to set
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * @return the lastName
     */
    public String getLastName() {
        return this.lastName;
    }

    /**
     * @param lastName the lastName to set
     */
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Equal when the ages match and each String field is either null on both sides or equal; a
     * null or non-Traveler argument gives false.
     */
    @Override
    public boolean equals(Object object) {
        boolean result = false;
        if (object instanceof Traveler) {
            Traveler value = (Traveler) object;
            result = this.getAge() == value.getAge()
                    && (this.getCardType() == null ? value.getCardType() == null : this.getCardType().equals(value.getCardType()))
                    && (this.getFirstName() == null ? value.getFirstName() == null : this.getFirstName().equals(value.getFirstName()))
                    && (this.getLastName() == null ? value.getLastName() == null : this.getLastName().equals(value.getLastName()));
        }
        return result;
    }

    /**
     * Combines the same four fields as equals with the usual 31 multiplier, so equal travelers
     * hash alike. Example: age 30 with all strings null gives ((30*31)*31)*31 = 893730. Every
     * field is mutable, so changing one after adding the traveler to a hash set changes its hash.
     */
    @Override
    public int hashCode() {
        int result = this.age;
        result = 31 * result + (this.cardType == null ? 0 : this.cardType.hashCode());
        result = 31 * result + (this.firstName == null ? 0 : this.firstName.hashCode());
        result = 31 * result + (this.lastName == null ? 0 : this.lastName.hashCode());
        return result;
    }

}
