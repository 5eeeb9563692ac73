package uk.co.cyterex.premierleague.gcm;

/**
 * Helper class providing methods and constants common to other classes in the
 * app.
 */
public final class CommonUtilities {

	/**
	 * Base URL of the Demo Server (such as http://my_host:8080/gcm-demo)
	 */
	public static final String SERVER_URL = "http://203.0.113.10:80";

	/**
	 * Google API project id registered to use GCM.
	 */
	public static final String SENDER_ID =  "YOUR_GCM_SENDER_ID";

	/**
	 * Tag used on log messages.
	 */
	static final String TAG = "GCMDemo";

	/**
	 * Intent used to display a message in the screen.
	 */
	public final static String[] DISPLAY_MESSAGE_ACTIONS = {"uk.co.cyterex.premierleague.gcm.DISPLAY_MESSAGE"};

	/**
	 * Intent's extra that contains the message to be displayed.
	 */
	public static final String EXTRA_MESSAGE = "message";

}
