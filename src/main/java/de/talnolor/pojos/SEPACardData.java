/*
 * Extends BaseCardData with the account holder's names, BIC, IBAN and birthday, so it fits
 * StoredData's data field. Each field is exposed for Gson.
 */
package de.talnolor.pojos;

import com.google.gson.annotations.Expose;

public class SEPACardData extends BaseCardData {
	@Expose
	private String sepaLastName;
	@Expose
	private String sepaFirstName;
	@Expose
	private String sepaBic;
	/**
	 * Stored as given; this class does no format check or normalising.
	 */
	@Expose
	private String sepaIban;
	/**
	 * The birthday is split into three boxed Integers, so any part can be null when absent;
	 * nothing here checks that day, month and year form a real date.
	 */
	@Expose
	private Integer sepaBirthdayDay;
	@Expose
	private Integer sepaBirthdayMonth;
	@Expose
	private Integer sepaBirthdayYear;

	public String getSepaLastName() {
		return sepaLastName;
	}

	public void setSepaLastName(String sepaLastName) {
		this.sepaLastName = sepaLastName;
	}

	public String getSepaFirstName() {
		return sepaFirstName;
	}

	public void setSepaFirstName(String sepaFirstName) {
		this.sepaFirstName = sepaFirstName;
	}

	public String getSepaBic() {
		return sepaBic;
	}

	public void setSepaBic(String sepaBic) {
		this.sepaBic = sepaBic;
	}

	public String getSepaIban() {
		return sepaIban;
	}

	public void setSepaIban(String sepaIban) {
		this.sepaIban = sepaIban;
	}

	public Integer getSepaBirthdayDay() {
		return sepaBirthdayDay;
	}

	public void setSepaBirthdayDay(Integer sepaBirthdayDay) {
		this.sepaBirthdayDay = sepaBirthdayDay;
	}

	public Integer getSepaBirthdayMonth() {
		return sepaBirthdayMonth;
	}

	public void setSepaBirthdayMonth(Integer sepaBirthdayMonth) {
		this.sepaBirthdayMonth = sepaBirthdayMonth;
	}

	public Integer getSepaBirthdayYear() {
		return sepaBirthdayYear;
	}

	public void setSepaBirthdayYear(Integer sepaBirthdayYear) {
		this.sepaBirthdayYear = sepaBirthdayYear;
	}
}
