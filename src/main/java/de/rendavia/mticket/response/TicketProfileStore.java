package de.rendavia.mticket.response;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Klasse zum Speichern und Laden des Profils.
 * 
 *
 */
public class TicketProfileStore {
	
	/**
	 * Der Schlüssel für das Speichern in der PreferenceStore.
	 */
	private final String profileKey="rmstickprof";

	/**
	 * Die Klassenmarkierung
	 */
	private static String classCode;
	/**
	 * Array für Typ des Reisenden
	 */
	private static String[] travellerTypes;
	/**
	 * Array für die Reduktionen des Reisenden
	 */
	private static String[] reductions;
	/**
	 * Der Benutzername
	 */
	private static String username;
	/**
	 * Das Passwort
	 */
	private static String password;
	/**
	 * Array für Alter des Reisenden
	 */
	private static String[] travellerAges;
	
	private TalnolorContext appContext;
	
	/**
	 * 
	 * @param appContext Der TalnolorContext
	 */
	public TicketProfileStore(TalnolorContext appContext) {
		this.appContext = appContext;
	}
	
	/**
	 * Diese Methode l&auml;dt die Profildaten aus der PreferenceStore.
	 * 
	 * @param init true setzt das Profil auf die Standardwerte, ohne gespeicherte Daten zu lesen
	 */
	public void loadProfile(boolean init) {
		// The profile fields are static, so every instance shares one profile. Loading and saving
		// lock on the class object so that a load and a save never interleave.
		synchronized (getClass()) {
			DataInputStream touis = null;
			ByteArrayInputStream byteStream = null;
			
			boolean valid = false;
			travellerTypes = new String [5];
			reductions = new String [5];
			travellerAges = new String[5];
			
			if (!init) {
				byte[] data;
					
				try {
					data = RecordStoreCache.open(appContext, profileKey).get(profileKey);
							
					if (data != null) {
						byteStream = new ByteArrayInputStream(data);
						touis = new DataInputStream(byteStream);
						// The record layout is the class code, five type/reduction pairs, the
						// username, an int password length, that many longs, and then optionally
						// five ages. saveProfile must write in exactly this order.
						classCode = touis.readUTF();
						
						for (int i=0;i<5;i++) {
							travellerTypes[i] = touis.readUTF();
							reductions[i] = touis.readUTF();
							travellerAges[i] = "-1";
						}
						// The stored username and password are read only to move the stream past
						// them and are then discarded. A loaded profile therefore always has empty
						// credentials.
						username = touis.readUTF();
						username = "";
						int passwordLen = touis.readInt();
						// A negative length throws here, and the outer catch then falls back to
						// the defaults.
						long[] passwordData = new long[passwordLen];
						for (int i = 0; i < passwordData.length; i++) {
							passwordData[i] = touis.readLong();
						}
						password = decodeChars(passwordData);
						password = ""; //Passwort wird nicht aus dem Profil übernommen
						// valid is set before the ages are read, so a record that ends after the
						// password still counts as loaded.
						valid = true;
						// Profile ohne Altersangaben bleiben gültig
						for (int i = 0; i < 5; i++) {
							// The first failed read stops the loop. The remaining travellers keep
							// the age "-1" set above.
							try {
								travellerAges[i] = touis.readUTF();
							}
							catch (Exception e) {
								break;
							}
						}							
					}
				}
				catch (Exception e) {
				}
				finally {
					if (touis != null)
						try {touis.close();} catch (Exception e) {}
					if (byteStream != null)
						try {byteStream.close();} catch (Exception e) {}
				}
			}

			// These defaults apply on init, on missing data and on any read error. Traveller 0
			// gets type "1", reduction "0" and age "30". The others get type "0" and age "-1".
			if (!valid) {
				classCode = "2";
				travellerTypes[0] = "1";
				reductions[0] = "0";
				travellerAges[0] ="30";
				for (int i = 1; i < 5; i++) {
					travellerTypes[i] = "0";
					reductions[i] = "0";
					travellerAges[i] ="-1";
				}
				username = "";
				password = "";
			}
		}
	}

	/**
	 * Diese Methode speichert die Profildaten in der PreferenceStore.
	 */
	public void saveProfile() {
		synchronized (getClass()) {
			ByteArrayOutputStream baos = null;
			DataOutputStream douos = null;
			
			try {
				baos = new ByteArrayOutputStream();
				douos = new DataOutputStream(baos);
				
				douos.writeUTF(classCode);
				for (int i=0;i<5;i++) {
					douos.writeUTF(travellerTypes[i]);
					douos.writeUTF(reductions[i]);
				}
						
				// An empty username and a zero-length password are always written, whatever the
				// fields hold, so credentials never reach the store.
				douos.writeUTF("");
				long[] passwordData = encodeChars("");
				douos.writeInt(passwordData.length);
				for (int i = 0; i < passwordData.length; i++) {
					douos.writeLong(passwordData[i]);
				}
				for (int i = 0; i < 5; i++) {
					douos.writeUTF(travellerAges[i]);
				}
				byte[] data = baos.toByteArray();
				// Any exception is swallowed. On failure nothing is stored and the in-memory
				// profile stays as it is.
				RecordStoreCache.open(appContext, profileKey).put(profileKey, data);
			} catch (Exception ioe) {
			} finally {
				if (douos != null)
					try {douos.close();} catch (Exception e) {}
				if (baos != null)
					try {baos.close();} catch (Exception e) {}
			}
		}
	}


	/**
	 * Liefert die Klassenmarkierung.
	 * 
	 * @return Klassenmarkierung.
	 */
	public String getClassCode() {
		synchronized (getClass()) {
			return classCode;
		}
	}

	/**
	 * Setzt die Klassenmarkierung.
	 * 
	 * @param classCode Die Klassenmarkierung
	 */
	public void setClassCode(String classCode) {
		synchronized (getClass()) {
			this.classCode = classCode;
		}
	}

	/**
	 * Liefert den Benutzernamen.
	 * 
	 * @return Der Benutzername
	 */
	public String getUsername() {
		synchronized (getClass()) {
			return username;
		}
	}

	/**
	 * Setzt den Benutzernamen.
	 * 
	 * @param username Der Benutzername
	 */
	public void setUsername(String username) {
		synchronized (getClass()) {
			this.username = username;
		}
	}

	/**
	 * Liefert das Passwort.
	 * 
	 * @return Das Passwort
	 */
	public String getPassword() {
		synchronized (getClass()) {
			return password;
		}
	}

	/**
	 * Setzt das Passwort.
	 * 
	 * @param password Das Passwort
	 */
	public void setPassword(String password) {
		synchronized (getClass()) {
			this.password = password;
		}
	}

	/**
	 * The index must be 0 to 4. loadProfile must have run first because it allocates the arrays.
	 */
	public String getTravellerType(int travellerIndex) {
		synchronized (getClass()) {
			return travellerTypes[travellerIndex];
		}
	}

	public void setTravellerType(int travellerIndex, String travellerType) {
		synchronized (getClass()) {
			travellerTypes[travellerIndex] = travellerType;
		}
	}

	public String getReduction(int travellerIndex) {
		synchronized (getClass()) {
			return reductions[travellerIndex];
		}
	}
	
	public boolean setReduction(int travellerIndex, String reduction) {
		synchronized (getClass()) {
			reductions[travellerIndex] = reduction;
			return true;
		}
	}
	

	public String getTravellerAge(int travellerIndex) {
		synchronized (getClass()) {
			return travellerAges[travellerIndex];
		}
	}

	public void setTravellerAge(int travellerIndex, String age) {
		synchronized (getClass()) {
			travellerAges[travellerIndex] = age;
		}
	}
	
	/**
	 * Each char is stored as its code plus its position, so "AB" becomes 65, 67. decodeChars
	 * subtracts the position again.
	 */
	private long[] encodeChars(String str) {
		char[] chars = str.toCharArray();
		long[] encodedChars = new long[chars.length];
		for (int i = 0; i < chars.length; i++) {
			encodedChars[i] = i + chars[i];
		}
		return encodedChars;
	}
	
	private String decodeChars(long[] encodedChars) {
		char[] chars = new char[encodedChars.length];
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (encodedChars[i] - i);
		}
		return new String(chars);
	}
	

	/**
	 * Zählt die Reisenden mit gesetztem Typ.
	 */
	public int countTravellers() {
		synchronized (getClass()) {
			int res = 0;
			for (int i = 0; i < 5; i++)
				if (this.getTravellerType(i) != null && !this.getTravellerType(i).equals("0")) {
					res++;
				}
			return res;
		}
	}
	
	/**
	 * Zählt die Reisenden mit gesetztem Typ und gesetzter Reduktion.
	 */
	public int countValidTravellers() {
		synchronized (getClass()) {
			int result = 0;
			for (int i = 0; i < 5; i++)
				if (!"0".equals(getTravellerType(i)) && !"0".equals(getReduction(i)))
					result++;
			return result;
		}
	}
	

	
	
}
