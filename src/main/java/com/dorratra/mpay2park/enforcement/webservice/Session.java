package com.dorratra.mpay2park.enforcement.webservice;

/**
 * This class is singleton, allows to have a single object that can be created and accessed 
 * by different thread and fragments in the application.
 * We use it for saving the user data
 */
public class Session {
	
	/**
	 * Created eagerly when the class loads. All callers share this one object and its public
	 * fields.
	 */
	private final static Session INSTANCE = new Session();

	public String token;
	public String firstnameUser;
	public String lastnameUser;
	public String phoneNumber;
	public String login;
	public int organizationId;
	public boolean isEnableTicketing;
	

	/**
	 * Constructor. Make private as a singleton
	 */
	private Session(){
				
	}

	/**
	 * Return the reference to the object
	 * @return the instance of the session
	 */
	public static Session getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Removed the user data from the session 
	 */
	public void destroy(){
		// phoneNumber, login and organizationId are kept. A null token stops ParkingZonesUpdater
		// from sending requests.
		token = null;
		firstnameUser = null;
		lastnameUser = null;
		isEnableTicketing = false;
	}

}
