/*
 * Acts as the central controller of a trip-tracking client. It builds and switches screens, checks
 * the account forms, sends HTTP requests through one throttled loader and parses each XML reply in
 * accept(Object, Object), where a reply is told apart by comparing its source with the request
 * field that sent it. A background thread, started at the end of the constructor, renews the
 * session before it times out and reports the GPS position for the current trip. Session id, user
 * id and timeout are static and shared, and most replies that carry a session element refresh
 * them. The static URL prefixes must be set before construction, because the constructor joins
 * them into the per-action URLs.
 */
package unnamed;

import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ActionListener implements ResultListener,  KeyHandler, WidgetListener, Runnable  {
	/**
	 * Starts at 3, becomes 0 in onGpsFix and 3 again in onGpsLost. Screens created later read it
	 * to learn that a position is already available, because they missed the earlier onGpsFix
	 * call.
	 */
	public int state = 3;
	private String tripName = null;
	/**
	 * Holds the trips from the last trip-list reply. findTrip searches it by name and deleteTrip
	 * by id, and the trip list screen is built from it.
	 */
	private Vector trips = new Vector();
	private TripsScreen tripsScreen = null;
	/**
	 * These prefixes are shared by all instances and must be assigned before the constructor runs,
	 * which copies them into the action URLs. A prefix still null at that point becomes the text
	 * "null" through string concatenation.
	 */
	public static String homeUrl = null;
	public static String siteName = null;
	public static String sessionUrl = null;
	public static String appUrl = null;
	public static String supportUrl = null;
	public static String mediaUrl = null;
	public static String downloadUrl = null;
	public static long buildVersion = 0;
	public static long lastRefresh = 0;
    public UserInfo userInfo = new UserInfo();
    /**
     * The trip that positions, photos and postcards are sent for; it stays null until the user
     * creates or picks one. lastTrip holds the trip from the last-trip reply or the latest created
     * one, and onTripAction can adopt it as current.
     */
    public Notice currentTrip = null;
    public Notice lastTrip = null;
    /**
     * Device-clock timestamps in milliseconds: lastTrackSent when a position request is queued,
     * lastSent when the server acknowledges one, and lastErrorTime when a reply lacks an ok
     * element.
     */
    public long lastTrackSent = 0;
    public long lastSent = 0;
    public long lastErrorTime = 0;
    public TextStyle textStyle = new TextStyle( 64, 0, 1, 0xff000000, 0, 0);
    public String signInUrl;
    public String signUpUrl;
    public String passwordUrl;
    public String commentUrl;
    public String photoUrl;
    private String lastTripUrl;
	private String tripsUrl;
	private String selectTripUrl;
	private String updateTripUrl;
	private String createTripUrl;
	private String postcardUrl;
	public String locationUrl;
	public String cancelUrl;
	private ThrottledDataLoader dataLoader;
	public Theme theme = new Theme();
    /**
     * sessionId is appended to every session URL. userId is read from the preference store at
     * startup, and the background loop uses it to renew the session silently.
     */
    private static String sessionId = "";
    private static String userId = "" ;

    /**
     * Each reply is routed by identity: accept compares its source with these fields. A field is
     * replaced by a new request right before submission and starts as an unsubmitted placeholder.
     * A reply whose source is an older, replaced request matches no field and is only reported as
     * unknown.
     */
    private DataLoadRequest postcardRequest = new DataLoadRequest("");
	private DataLoadRequest authRequest = null; // null once its reply (or timeout) is handled
	private DataLoadRequest locationRequest = new DataLoadRequest("");
	private DataLoadRequest lastTripRequest = new DataLoadRequest("");
	private DataLoadRequest refreshTripsRequest = new DataLoadRequest("");
	private DataLoadRequest selectTripRequest = new DataLoadRequest("");
	private DataLoadRequest updateTripRequest = new DataLoadRequest("");
	private DataLoadRequest createTripRequest = new DataLoadRequest("");
	private DataLoadRequest changeDetailsRequest = new DataLoadRequest("");
	private DataLoadRequest passwordRequest = new DataLoadRequest("");
	private DataLoadRequest cancelRequest = new DataLoadRequest("");
	private PrefStore soundStore = null;
	private PrefStore reliveStore;
	public StateMonitor mon;
	private PhotoStore photoStore;
	private PhotoUploader photoUploader;
	private IntXY layoutPoint = new IntXY();
	private ThemeStyles themeStyles = new ThemeStyles();
	/**
	 * Time the last session id arrived. It starts at class load, so the first renewal check counts
	 * from then. With the default timeout of 600000 ms, renewal is due 0.75 × 600000 = 450000 ms
	 * (7.5 minutes) after it.
	 */
	private static long lastSignIn = System.currentTimeMillis();
	private static long sessionTimeoutMs = 600000; // default timeout
    /**
     * Long.MIN_VALUE marks that no GPS time has been taken yet, so currentTime falls back to the
     * device clock.
     */
    private long serverTimeOffset = Long.MIN_VALUE;
    public boolean soundEnabled = false;
    /**
     * True while a background renewal is in flight. It keeps the wait screen and timeout message
     * away, and accept resets it when the reply is handled.
     */
    private boolean silentSignIn = false;

    private SettingsScreen2 settingsScreen2 = null;
    private StartMenu startMenu = null;
    private CameraScreen cameraScreen = null;
    private MapScreen mapScreen = null;
    private SettingsScreen settingsScreen = null;
    private TrackingScreen trackingScreen = null;
    private ShareTripScreen shareTripScreen = null;
    private PostcardForm postcardScreen = null;
    private  WaitScreen waitScreen = null;
    private MessagePanel messagePanel = null;
    private LoginScreen loginScreen = null;
    private RegistrationForm registrationScreen = null;
    private SignUpScreen signUpScreen = null;
    private SignInScreen signInScreen = null;
    private PasswordSendScreen passwordSendScreen = null;
    private FormScreen tripNameForm = null;
    /**
     * Position last compared in the run loop. It starts at the origin, so the first real position
     * read is far enough from it to be sent.
     */
    private ProjectedPoint lastPosition =  new ProjectedPoint( 0.0, 0.0, 1);

    /**
     * Builds the action URLs from the static prefixes, loads the stored user id and sound setting,
     * creates the photo uploader and the first screens, and raises mainMenu's progress as it goes.
     * It ends by starting the thread that runs run(), so every field that thread reads is set
     * before it starts.
     */
    public ActionListener( MainMenu mainMenu) throws Throwable {
    	super();

		// set string consts
    	photoUrl = appUrl + "actionType=" + "22";
    	locationUrl = appUrl + "actionType=" + "24";
    	signUpUrl = new StringBuffer().append(appUrl).append("actionType=").append("25").toString();
    	passwordUrl = appUrl + "actionType=" + "23";
    	signInUrl = appUrl + "actionType=" + "28";
    	commentUrl = appUrl + "actionType=" + "29";
    	lastTripUrl = sessionUrl + "actionType=" + "34" + "&sessionId=";
    	cancelUrl = sessionUrl + "actionType=" + "37" + "&sessionId=";
    	tripsUrl = sessionUrl + "actionType=" + "11" + "&sessionId=";
    	updateTripUrl = sessionUrl + "actionType=" + "15" + "&sessionId=";
    	selectTripUrl = sessionUrl + "actionType=" + "16" + "&sessionId=";
    	createTripUrl = sessionUrl + "actionType=" + "12" + "&sessionId=";
    	postcardUrl = sessionUrl + "actionType=" + "13" + "&sessionId=";

    	// The store is closed again right away, and saveUserId reopens it when a sign-in reply
    	// brings an id. If reading fails, userId keeps its earlier value, which is empty at first
    	// start.
    	try {
            reliveStore = new PrefStore("relive");
            userId = reliveStore.getString("userid");
    		reliveStore.close();
    	} catch (Throwable e) {
    		e.printStackTrace();
    	}
        // The sound flag persists across runs. If the store cannot be read, sound is turned off
        // instead.
        try {
            soundStore = new PrefStore("Sound");
            setSoundEnabled( soundStore.getBoolean("status"));
        } catch (Throwable e) {
			e.printStackTrace();
        	setSoundEnabled( false );        	        	
        }
        photoStore = new PhotoStore("relive_images");
		// getHttpClient creates the throttled loader here, so the uploader and all later requests
		// share that one loader's client.
		photoUploader = new PhotoUploader(getHttpClient(), sessionUrl, photoStore);
        // Initialize other UI widgets

        theme.normalStyle.setFont(32,0,1);
        theme.italicStyle.setFont(32,0,1);
        theme.plainStyle.setFont(32,0,1);
        theme.setStyleMode(1);

        // These values only move the progress shown on mainMenu while startup goes on.
        mainMenu.loadProgress = 35;
        mainMenu.loadProgress = 40;
        mainMenu.loadProgress = 55;
        
		try {
			getCameraScreen();
	        // The trip form holds two inputs: id 20 for the name, at most 35 characters, and id 21
	        // for the description, at most 255. handleInput moves from 20 to 21 and creates the
	        // trip when 21 is finished.
	        if (tripNameForm == null) {
	        	Vector list = new Vector(1,1);
	        	list.addElement(new TextFieldSpec("New Trip",themeStyles.titleStyle, 2));
	        	list.addElement(new TextFieldSpec("Please give your trip a name:", themeStyles.itemStyle, 2));
	        	ItemSpec tripText = new ItemSpec("", "", theme, 20);
	        	tripText.limit = 35;
	        	list.addElement(tripText);
	        	list.addElement(new TextFieldSpec("Examples:", themeStyles.backgroundStyle, 0));
	        	list.addElement(new TextFieldSpec("'Honeymoon', 'wondering around town', 'Paris 2006'",themeStyles.focusStyle, 0));
	        	list.addElement(new TextFieldSpec(" ", themeStyles.itemStyle, 2));
	        	list.addElement(new TextFieldSpec("Description of your trip :", themeStyles.itemStyle, 2));
	        	ItemSpec txtSpec = new ItemSpec("", "", theme, 21);
	        	txtSpec.limit = 255;
	        	list.addElement(txtSpec);
	        	list.addElement(new TextFieldSpec("Examples:", themeStyles.backgroundStyle, 0));
	        	list.addElement(new TextFieldSpec("'Just landed', 'Day 26',... '",themeStyles.focusStyle, 0));
	      	    tripNameForm = new FormScreen(list, "Ok", "Cancel", getMainImage(), this);
	            tripNameForm.listener = this;
	        }
		} catch (Throwable e) {
			e.printStackTrace();
		}

        mainMenu.loadProgress = 70;
        mainMenu.loadProgress = 81;

        try {
			// Creates the tracking screen early, not recording, so later calls find it ready.
			getTrackingScreen(false);

		} catch (Throwable e) {
			e.printStackTrace();
		}
        mainMenu.loadProgress = 92;
        // The loop needs the URLs, stores and loader set above, which is why it is started last.
        Threads.newThread(this).start();

    }


	/**
	 * Checks the registration form in order (first and last name, user name, password, email),
	 * stops at the first failure with a dialog on that form, and otherwise queues the change with
	 * a 30000 timeout. The reply is handled in the changeDetailsRequest branch of accept.
	 */
	public final void submitChangeDetails() {
    	try {

            // Only a form that was opened before can be submitted. A missing form is logged and
            // nothing is sent.
            if (registrationScreen == null) {
            	Log.info("doChangeDetails", "SignUp screen is null !");
            	return;
            }

            if (!getRegistrationScreen().isFirstNameValid() || !getRegistrationScreen().isLastNameValid()) {
            	getRegistrationScreen().showDialog("Error", "Fill both first and last name.");
            	return;
            }

            if (!getRegistrationScreen().isUserNameValid()) {
            	getRegistrationScreen().showDialog("Bad user name", "The user name must be between 4 to 12 characters length");
            	return;
            }

            if (!getRegistrationScreen().isPasswordValid()) {
            	getRegistrationScreen().showDialog("Bad password", "The password must be between 4 to 12 characters length");
            	return;
            }

            if (!getRegistrationScreen().isEmailValid()) {
            	getRegistrationScreen().showDialog("Bad E-mail address", "The typed E-mail address is invalid" );
            	return;
            }
            showWait("Change details","Changing details. Please wait..." );
            // A fresh request object is made so accept can recognise this reply by identity.
            changeDetailsRequest = new DataLoadRequest(registrationScreen.buildUrl());
            getDataLoader().submit(changeDetailsRequest , this , 30000);

		} catch (Throwable e) {
			e.printStackTrace();
            showRegistrationMessage("Error","Faild to send change request. Please try again." );
		}

	}

	/**
	 * Shared image for forms, wait and info screens, fetched through ImageCache.
	 */
	public static Image getMainImage() {
		return ImageCache.getImage("/main.png");
	}

	/**
	 * open Trips Or AccountScreen.
	 */
	public final void openTripsOrAccount() {
		try {
			if (userInfo == null || userInfo.userName == null) {

                // A stored id shorter than 4 characters, including the empty id left by logout,
                // counts as no account, and the start menu asks the user to sign in. Any longer id
                // signs in with only that id and shows the wait screen.
                if ( userId == null || userId.length() < 4) {
                	showAccountMessage("My account","Please sign in with your details or sign up if you haven't yet" );
                } else  {
                	signIn( userId);
                }
	    		return;
	    	} else {
                // Signed in but no trip chosen: the tracking screen's menu is shown with a hint
                // instead of the trip hub.
                if (currentTrip == null) {
                    showTripsMessage("My trip", "To start using reLive! please create a new trip or use one of your existing trips" );
	    			return;
	    		} else {
	    			showTripSelection();
	    		}
	    	}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

    private void openSignUp() {

        showSignUp( true);
    }

	/**
	 * Creates the sign-up screen once and keeps it, so typed text survives between visits. Passing
	 * false only makes sure the screen exists.
	 */
	private void showSignUp( boolean show) {
        if (signUpScreen == null) {
            signUpScreen = new SignUpScreen( this );
        }
        if (show) {
        	show(signUpScreen);
        }
	}

    private void openSignIn(){
        showSignIn( true);
    }

	private void showSignIn(boolean show) {
        if (signInScreen == null) {
            signInScreen = new SignInScreen(this);
        }
        if (show) {
        	show(signInScreen);
        }

	}

    private LoginScreen getLoginScreen() {
        if (loginScreen == null ) {
            loginScreen = new LoginScreen( this );
        }
        return loginScreen;
    }

	/**
	 * Reopens the store the constructor closed, writes the id and closes it again. A failure is
	 * printed and reported remotely, but the id in memory is kept.
	 */
	private void saveUserId(String userId) {
	    try {
	    	reliveStore.open("relive");
	    	reliveStore.putString("userid", userId);
	    	reliveStore.close();
		} catch (Throwable e) {
			e.printStackTrace();
	    	RemoteLogger.report("Controller", "setUser FAILD");
		}
	}


    /**
     * The HTTP client is the shared loader's dataSource, so this also creates the loader on first
     * use.
     */
    public final HttpClient getHttpClient() {
    	return getDataLoader().dataSource;
    }

	/**
	 * Creates the loader on first use. The constructor's getHttpClient call makes that happen
	 * during startup.
	 */
	public final ThrottledDataLoader getDataLoader() {
		if (dataLoader == null) {
			dataLoader = new ThrottledDataLoader();
		}
		return dataLoader;
	}

    /**
     * Putting the compare point back at the origin makes the next loop pass treat any real
     * position as moved, so a newly chosen trip gets a position report on that pass.
     */
    private void resetLastPosition() {
		lastPosition.set( 0,0, 1);
    }

	/**
	 * Starts the resource loader and the location monitor, then loops forever with a 5000 ms
	 * sleep, renewing the session and sending the position. An exception that escapes the loop is
	 * printed and ends the thread.
	 */
	public final  void run() {
    	try {
			// resource preloader
			ResourceLoader loader = new ResourceLoader();
			TaskRunner.enqueue(loader);
	   		// The monitor reports to this object. Projection, accuracy limit and heading filter
	   		// are set before start, and then the task runner is started with it.
	   		mon = new StateMonitor();
			mon.output = this;
	    	mon.setProjection(1);
			mon.setAccuracyLimit(200.0);
	        mon.filters.add( new HeadingTracker());
	   		mon.start();
	    	TaskRunner.start(mon);
		} catch (Throwable e) {
			e.printStackTrace();
		}
    	long lastCheck = 0;
      	
    	try {


    	while ( true) {
            // lets re-log in if session ended
            if ( (lastSignIn + (0.75 * sessionTimeoutMs)) < System.currentTimeMillis() )
            {
            	// Only a user id stored by an earlier sign-in can renew the session. An empty id
            	// skips it, so a user who never signed in is not signed in here. No renewal is sent
            	// while a sign-in waits for its reply, so a slow reply is not replaced by the next pass.
            	if (authRequest == null && userId != null && userId.length() > 0 )
            	{
            		// Marking the sign-in silent keeps the wait screen away and makes accept
            		// return once the session element is read, without reloading user data or
            		// trips.
            		silentSignIn = true;
            		signIn( userId);
            	}
            }
            // send the position when it moved far enough since the last report
            ProjectedPoint position;
            // The position is read only when the monitor exists and is active and more than 5000
            // ms have passed. The assignment inside the condition runs only after those checks
            // pass, because && stops at the first false part. A send needs a distance of at least
            // 0.0004 from the compare point by ProjectedPoint.distanceBetween.
            if (mon != null && mon.isActive() && System.currentTimeMillis() - lastCheck > 5000
            		&& ProjectedPoint.distanceBetween(position = mon.getFix().position, lastPosition ) >= 0.0004) {
            	sendCoordinates(position);
            	// The compare point moves even when sendCoordinates sends nothing because no trip
            	// is chosen, so that movement is not reported later.
            	lastPosition.copyFrom(position);
            	lastCheck = System.currentTimeMillis();
            }
          	try {
				// The loop wakes every 5000 ms, so a renewal or a position report can lag by up to
				// that long.
				Thread.sleep( 5000);
			} catch (Throwable e) {
				e.printStackTrace();
			}
   		}

    	} catch (Throwable e) {
    		e.printStackTrace();
    	}

    }

	/**
	 * Shows a message on the trip list screen. It relies on tripsScreen having been built by an
	 * earlier trip-list reply; any exception is only printed.
	 */
	private void showTripsInfo(String title, String text) {
		try {

			tripsScreen.showInfo(title , text);
			show( tripsScreen);

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens or renews a session with only the stored user id. accept clears authRequest when the
	 * reply arrives, and the run loop waits for that before it tries again.
	 */
	private void signIn( String userId ) {

		try {
            if (!silentSignIn) {
            	showWait("Signing in","Signing in to reLive! service. Please wait..." );
            }
            // The id is URL-encoded so every character in it survives the query string.
            String url = signInUrl + "&userId=" + Threads.urlEncode( userId );
            authRequest = new DataLoadRequest(url);
            getDataLoader().submit(authRequest , this , 30000);

		} catch (Throwable e) {
			e.printStackTrace();
			showAccountError();
		}
	}

	/**
	 * Checks the sign-in form, copies user name and password into userInfo, selects the first
	 * start-menu item and queues the request. The reply goes through the same authRequest branch
	 * of accept that handles sign-up and silent renewal.
	 */
	public final void doSignIn() {
		try {
            if (signInScreen == null) {
            	Log.info("doSignIn", "SignIn screen is null !");
            	return;
            }

            if (!signInScreen.isUserNameValid())
            {
            	signInScreen.showDialog("Bad username", "The username must be between 4 to 12 characters length");
            	return;
            }

            if (!signInScreen.isPasswordValid())
            {
            	signInScreen.showDialog("Bad password", "The password must be between 4 to 12 characters length");
            	return;
            }
			userInfo.userName = signInScreen.getUserName();
			userInfo.password = signInScreen.getPassword();

					showWait("Signing in","Signing in to reLive! service. Please wait..." );
					getStartMenu().selectIndex( 0 );
                    // Overwriting authRequest means a reply to any earlier sign-in no longer
                    // matches and is reported as unknown.
                    authRequest = new DataLoadRequest(signInScreen.buildUrl());
                    getDataLoader().submit(authRequest , this , 30000);

		} catch (Throwable e) {
			e.printStackTrace();
			showAccountError();
		}
	}

	/**
	 * Checks the fields in the same order as submitChangeDetails. On success the credentials are
	 * kept in userInfo before the reply arrives, and the start menu is set to its second item.
	 */
	public final void doSignUp() {
		try {

            // check that nothings is empty

            if (signUpScreen == null) {
            	Log.info("Controller.doSignUp", " screen is null !");
            	return;
            }

            if (!signUpScreen.isFirstNameValid() || !signUpScreen.isLastNameValid()) {
            	signUpScreen.showDialog("Error", "Fill both first and last name.");
            	return;
            }

            if (!signUpScreen.isUserNameValid()) {
            	signUpScreen.showDialog("Bad user name", "The user name must be between 4 to 12 characters length");
            	return;
            }

            if (!signUpScreen.isPasswordValid()) {
            	signUpScreen.showDialog("Bad password", "The password must be between 4 to 12 characters length");
            	return;
            }

            if (!signUpScreen.isEmailValid()) {
            	signUpScreen.showDialog("Bad E-mail address", "The typed E-mail address is invalid" );
            	return;
            }
			userInfo.userName = signUpScreen.getUserName();
			userInfo.password = signUpScreen.getPassword();

					showWait("Signing up","Signing up to reLive! service. Please wait..." );
					getStartMenu().selectIndex( 1 );
                    authRequest = new DataLoadRequest(signUpScreen.buildUrl());
                    getDataLoader().submit(authRequest , this , 30000);

		} catch (Throwable e) {
			e.printStackTrace();
			showAccountError();
		}

	}


	/**
	 * A getFilledState of -1 shows the missing-details dialog and 1 the one-field-only dialog. Any
	 * other value goes on to the length and email checks. The reply is handled in the
	 * passwordRequest branch of accept.
	 */
	private void doSendPassword() {
		try {
            // check that nothings is empty

            if (passwordSendScreen == null) {
            	Log.info("dosendPasswordRequest", "passwordSend screen is null !");
            	return;
            }

            int fieldIndex = passwordSendScreen.getFilledState();

            if (fieldIndex == -1) {
            	passwordSendScreen.showDialog("Missing details", "Please provide user name or email address");
            	return;
            } else if (fieldIndex == 1) {
                	passwordSendScreen.showDialog("Invalid input", "Please fill only one of the fields: user name or email address");
                	return;

            }

            if (!passwordSendScreen.canSubmit()) {
            	passwordSendScreen.showDialog("Invalid use", "The user name must be between 4 to 12 characters length");
            	return;
            }

            if (!passwordSendScreen.isValidEmail()) {
            	passwordSendScreen.showDialog("Invalid email", "The email address is invalid" );
            	return;
            }
			userInfo.userName = passwordSendScreen.getUserName();
			userInfo.email = passwordSendScreen.getEmail();

					showWait("Send Password","Sending password to your email. Please wait..." );
					getStartMenu().selectIndex( 1 );
                    passwordRequest = new DataLoadRequest(passwordSendScreen.buildUrl());
                    getDataLoader().submit(passwordRequest , this , 30000);

		} catch (Throwable e) {
			e.printStackTrace();
			showAccountError();
		}


	}

	/**
	 * Queues the postcard text for the current trip with the clock-adjusted time and the device
	 * time, so currentTrip must be set first. The postcardRequest branch of accept shows success
	 * or a retry panel.
	 */
	public final void sendMessage( String messageText) {


        postcardRequest = new DataLoadRequest( postcardUrl + Threads.urlEncode( getSessionId() )
        		+ "&tripId=" + Threads.urlEncode( currentTrip.id )
        		+ "&messageText=" + Threads.urlEncode( messageText) + "&time=" + currentTime() + "&localTime=" + System.currentTimeMillis());
        getDataLoader().submit(postcardRequest , this , 30000);


	}

    /**
     * Stops the location monitor if it was created. The run loop keeps running but only reports
     * while the monitor is active.
     */
    public final void pauseTracking() {
        if ( mon != null) {
            mon.stop();
        }

    }

    public final void resumeTracking() {
        if (mon != null) {
            mon.start();
        }
    }
	/**
	 * Single reply handler for every request. It compares src with each request field by identity,
	 * reads the XML reply with a pull reader, and updates the session, user data or trips before
	 * showing the next screen. In most branches a null result means a timeout; any exception
	 * thrown while parsing is printed and ends the handler.
	 */
	public final void accept(Object src, Object result) {
		try {
			// authRequest is cleared before anything else, so the run loop may send a new renewal
			// even if parsing below fails.
			if (src == authRequest) {
				authRequest = null;

				// A null result or null data counts as a timeout. No session or user data is
				// changed. A silent renewal shows nothing and ends, so the loop tries again.
				if (result == null || ((ByteData)result).data == null) {
					if (!silentSignIn) {
						showAccountMessage("Sorry", "Signing request timeout. Plese try again.");
					}
					silentSignIn = false;
					RemoteLogger.report("SignIn ", "TimeOut !.");
					return;
				}
				// The bytes are decoded with the platform's default charset.
				String buf = new String( ((ByteData)result).data );

	        	XmlPullReader in = new XmlPullReader(buf);
				while (!in.isAtEnd()) {
					in.advance();
					// A session element may carry a timeout attribute. Its text becomes the new
					// session id, and setSessionId also restarts the renewal clock. A timeout that
					// is not a number throws and ends the handler through the outer catch.
					if (in.state == 1 && in.currentText().startsWith("session")) {
						if (in.getAttribute("timeout") != null && in.getAttribute("timeout").length() > 0) {
							setSessionTimeout( Long.parseLong( in.getAttribute("timeout")));
						}
						in.advance();
	                    if (in.currentText() != null && !in.currentText().equals("")) {
	                    	 setSessionId (in.currentText());
	                    }
						in.advance();
						// A silent renewal stops right after the session, so user data in the same
						// reply is not read.
						if (silentSignIn)
						{
							silentSignIn = false;
							return;
						}
					} else if (in.state == 1 && in.currentText().startsWith("data")) {
					    	// The data block is read until its closing state-3 "data" token. Error
					    	// causes and billing prompts end the handler early, while param
					    	// elements fill userInfo.
					    	RemoteLogger.report("SignIn ", "read data.");
						while( !(in.state == 3 && in.currentText().startsWith("data"))) {
							in.advance();
								if (in.state == 1 && in.currentText().startsWith("error")) {
									// Analyse error details
									while( !(in.state == 3 && in.currentText().startsWith("error"))) {
										in.advance();
										if (in.state == 1 && in.currentText().startsWith("cause")) {
											 // Type 10018 and type 20001 have fixed texts; for any
											 // other cause type, the cause's own text is shown as
											 // it is.
											 if (in.getAttribute("type").equals("10018")) {
								                 in.advance();
												 showAccountMessage("Sorry", "User name or email already exists.");
												 return;
											 }
											 else if (in.getAttribute("type").equals("20001")) {
								                 in.advance();
												 showAccountMessage("Connection Problem", "The service is currently not available. Please try again later");
												 return;
											 } else {
									         	 in.advance();
									         	 showAccountMessage("Sorry", in.currentText());
									         	 return;
											 }

										}
									}
									continue;
								} else if (in.state == 1 && in.currentText().startsWith("param")) {
									// The name attribute picks the userInfo field, and the value
									// is the text of the token after it.
									String current = in.getAttribute("name");
									// Fields that are read but not stored are skipped by advancing
									// past their text.
									if (current.equals("firstName")) {
										in.advance();
										userInfo.firstName = in.currentText();
									} else if (current.equals("lastName")) {
										in.advance();
										userInfo.lastName = in.currentText();
									} else if (current.equals("userName")) {
										in.advance();
										userInfo.userName = in.currentText();
									} else if (current.equals("password")) {
										in.advance();
										userInfo.password = in.currentText();
									} else if (current.equals("email")) {
										in.advance();
										userInfo.email = in.currentText();
									} else if (current.equals("phoneNumber")) {
										in.advance();
										in.currentText();
									} else if (current.equals("birthday")) {
										in.advance();
										in.currentText();
									} else if (current.equals("country")) {
										in.advance();
										in.currentText();
									} else if (current.equals("gender")) {
										in.advance();
										in.currentText();
									} else if (current.equals("children")) {
										in.advance();
										in.currentText();
									} else if (current.equals("smoking")) {
										in.advance();
										in.currentText();
									} else if (current.equals("userId")) {
										in.advance();
					                    userId = in.currentText();
									}
								} else if (in.state == 1 && in.currentText().startsWith("billing")) {
									String status = in.getAttribute("status");
									if ("4".equals(status)) { // pending
										showAccountMessage("Awaiting Payment", "Your payment is in pending status. Please try again later ");
										continue;

									} else {
										// For other statuses the next token must be a url element
										// for the billing prompt to show and the handler to end;
										// otherwise reading goes on.
										in.advance();
										if(in.state == 1 && in.currentText().startsWith("url")) {
											in.advance();
											BillingPrompt.show(status, in.currentText());
											return;
										}
									}
								}

						}
						// After a full data block the display name is joined from first and last
						// name, so "First" and "Last" give "First Last". The user id from the
						// reply is stored, and the last trip is requested.
						if (!silentSignIn)
						{
							userInfo.name = userInfo.firstName + " " + userInfo.lastName;
							saveUserId( userId );
		                	loadLastTrip();
		                	return;
						}

	                 }

	         }

			return;
			} else if (src == locationRequest) {
				// A null result is ignored: lastSent and lastErrorTime stay as they were.
				if (result != null) {
					String buf = new String( ((ByteData)result).data );
		        	XmlPullReader in = new XmlPullReader(buf);

					// Tokens are read up to the data element, picking up a session id on the way.
					// If the reply ends first, the handler returns without recording success or
					// error.
					do {
						if (in.isAtEnd()) {
							return;
						}
						in.advance();
						if (in.state == 1 && in.currentText().startsWith("session")) {
							in.advance();
		                    if (in.currentText() != null && !in.currentText().equals("")) {
		                    	 setSessionId( in.currentText());
		                    }
							in.advance();
						}
					} while (!(in.state == 1 && in.currentText().startsWith("data")));
					// Success means an ok element appears anywhere in the reply, matched
					// case-insensitively. Otherwise the reply is reported after sanitize replaces
					// quotes, slashes and angle brackets.
					if ( buf.toLowerCase().indexOf("<ok/>") == -1 ) {
						Log.info("queryCompleted", "Error transmitting:" + buf);
						lastErrorTime = System.currentTimeMillis();
						RemoteLogger.report("Coordinates ", "sent error! " + sanitize(buf));
					} else {
						lastSent  = System.currentTimeMillis();
					}

				}
				return;

			} else if (src == createTripRequest) {

				try {

					// Only the first trip in the reply is used. It becomes both current and last
					// trip, the compare point is reset so the next loop pass sends a position, and
					// an info screen leads back to the trip hub.
					if (result == null) {
						showTripsMessage("Sorry", "Conection was timeout, Please try again.");
						return;
					}
					String buf = new String( ((ByteData)result).data );

		        	XmlPullReader in = new XmlPullReader(buf);
					while (!in.isAtEnd()) {
						in.advance();
						if (in.state == 1 && in.currentText().startsWith("session")) {
							in.advance();
		                    if (in.currentText() != null && !in.currentText().equals("")) {
		                    	 setSessionId( in.currentText());
		                    }
							in.advance();
						}
						if (in.state == 1 && in.currentText().startsWith("data")) {
							while( !(in.state == 3 && in.currentText().startsWith("data"))) {
								in.advance();
								if (in.state == 1 && in.currentText().startsWith("error")) {
									// Analyse error details
									while( !(in.state == 3 && in.currentText().startsWith("error"))) {
										in.advance();
										if (in.state == 1 && in.currentText().startsWith("cause")) {
											 in.advance();
											 showTripsMessage("Sorry", in.currentText());
											 return;
										}
									}
								} else  if (in.state == 1 && in.currentText().startsWith("trip")) {
									String name = "";
									String description = "";
									String dateRange = "";
									long time = 0;
									String id = in.getAttribute("id");
									while( !(in.state == 3 && in.currentText().startsWith("name"))) {
										in.advance();
										if (in.state == 1 && in.currentText().startsWith("name")) {
											in.advance();
											name = in.currentText();
										}
									}
									while( !(in.state == 3 && in.currentText().startsWith("description"))) {
										in.advance();
										if (in.state == 1 && in.currentText().startsWith("description")) {
											in.advance();
											description = in.currentText();
										}
									}
									// Unlike the list parsers, these scans also stop at a token
									// equal to "data", so a trip without end or date_range leaves
									// time at 0 and the range empty.
									while( !(in.state == 3 && in.currentText().startsWith("end")) && !in.currentText().equals("data")) {
										in.advance();
										if (in.state == 1 && in.currentText().startsWith("end")) {
											in.advance();
											 if (in.state == 2 && in.currentText().startsWith("point")) {
												 try {
													 time = Long.parseLong( in.getAttribute("time"));
												 } catch (Throwable e) {
													e.printStackTrace();

													 // A missing or non-numeric time attribute is stored
													 // as Long.MIN_VALUE, not 0, so a trip with a bad end
													 // time can be told from one with no end element.
													 time = Long.MIN_VALUE;
												 }
											 }
										}
									}
									while( !(in.state == 3 && in.currentText().startsWith("date_range")) && !in.currentText().equals("data")) {
										in.advance();
										if (in.state == 1 && in.currentText().startsWith("date_range")) {
											in.advance();
											dateRange = in.currentText();
										}
									}
									// Notice takes name, id, description, time and date range in
									// that order.
									currentTrip = new Notice(name, id, description, time, dateRange);
									lastTrip = currentTrip;
									// Selecting the hub's first item means the info screen's OK
									// leads to the photo action.
									getSettingsScreen2().selectIndex( 0 );
									resetLastPosition();

									InfoScreen infoScreen = new InfoScreen("New trip", "New trip created successfuly!\nLogin to\n" + siteName +"\nto see your trips",
											"OK",  getSettingsScreen2(), getMainImage() );
									show(infoScreen);

									return;
							    }
							}
						}
	                 }
				} catch (Throwable e) {
					e.printStackTrace();
	    			// A parsing failure falls back to openTripsOrAccount, which routes by sign-in
	    			// and trip state.
	    			openTripsOrAccount();
				}

				return;
			} else if (src == refreshTripsRequest) {

				// The old list is cleared before the reply is checked, so even a timeout leaves
				// trips empty.
				trips.removeAllElements();
				try {

					if (result == null) {
						showTripsMessage("Sorry", "Conection was timeout, Please try again.");
						return;
					}
					String buf = new String( ((ByteData)result).data );

		        	XmlPullReader in = new XmlPullReader(buf);
					while (!in.isAtEnd()) {
						in.advance();
						if (in.state == 1 && in.currentText().startsWith("session")) {
							in.advance();
		                    if (in.currentText() != null && !in.currentText().equals("")) {
		                    	 setSessionId( in.currentText());
		                    }
							in.advance();
						}
						if (in.state == 1 && in.currentText().startsWith("data")) {
							while( !(in.state == 3 && in.currentText().startsWith("data"))) {
								in.advance();
								if (in.state == 1 && in.currentText().startsWith("error")) {
									// Analyse error details
									while( !(in.state == 3 && in.currentText().startsWith("error"))) {
										in.advance();
										if (in.state == 1 && in.currentText().startsWith("cause")) {
											 in.advance();
											 showTripsMessage("Sorry", in.currentText());
											 return;
										}
									}
								} else  if (in.state == 1 && in.currentText().startsWith("trip")) {
									String name = "";
									String description = "";
									String dateRange = "";
									long time = 0;
									String id = in.getAttribute("id");
									while( !(in.state == 3 && in.currentText().startsWith("name"))) {
										in.advance();
										if (in.state == 1 && in.currentText().startsWith("name")) {
											in.advance();
											name = in.currentText();
										}
									}
									while( !(in.state == 3 && in.currentText().startsWith("description"))) {
										in.advance();
										if (in.state == 1 && in.currentText().startsWith("description")) {
											in.advance();
											description = in.currentText();
										}
									}
									// The end and date_range scans also stop at the next "trip"
									// token, so a trip without those elements leaves time at 0 and
									// dateRange empty.
									while( !(in.state == 3 && in.currentText().startsWith("end")) && !in.currentText().startsWith("trip")) {
										in.advance();
										if (in.state == 1 && in.currentText().startsWith("end")) {
											in.advance();
											 if (in.state == 2 && in.currentText().startsWith("point")) {
												 try {
													 time = Long.parseLong( in.getAttribute("time"));
												 } catch (Throwable e) {
													e.printStackTrace();

													 time = Long.MIN_VALUE;
												 }
											 }
										}
									}
									while( !(in.state == 3 && in.currentText().startsWith("date_range")) && !in.currentText().startsWith("trip")) {
										in.advance();
										if (in.state == 1 && in.currentText().startsWith("date_range")) {
											in.advance();
											dateRange = in.currentText();
										}
									}
									// Each trip is inserted at the front, so a reply listing A, B,
									// C gives C, B, A in trips and on the screen.
									trips.insertElementAt( new Notice(name, id, description, time, dateRange), 0);
							    }
							}
						}
	                 }
					if (trips.size() > 0) {
						// The screen is built once and its list is emptied on later replies. The
						// buttons are then rebuilt from trips.
						if (tripsScreen == null) {
							tripsScreen = new TripsScreen( this, trips, this);
						} else {
							tripsScreen.tripList.clear();
						}
						// Each button's text is the trip description and the date range, joined by
						// a newline. For example, "Day 26" with range "May" gives "Day 26\nMay".
						// An empty description gives just the range. The trip name is the button
						// key that findTrip later matches.
						for (int i = 0; i < trips.size(); i++) {
							// Every button gets the same start point through the shared
							// layoutPoint: the list's x and a y of 60.
							layoutPoint.set(tripsScreen.tripList.getBounds().x, 60);
							String message = ((Notice)trips.elementAt(i)).description;
							if (message!= null && message.length() > 0) {
								message += "\n";
							} else {
								message = "";
							}
							if (((Notice)trips.elementAt(i)).dateRange != null && ((Notice)trips.elementAt(i)).dateRange.length() > 0) {
								message += ((Notice)trips.elementAt(i)).dateRange;
							}
							MenuButton item = new MenuButton(tripsScreen, ((Notice)trips.elementAt(i)).name,  message, null, textStyle, ImageCache.getImage("/trips_small16.png"),layoutPoint);
				        	tripsScreen.tripList.addItem( item);
				        }
		        		show(tripsScreen);


		        		return;

					} else {
						// An empty list, including a reply that carried only a session, shows the
						// no-trips message on the tracking screen.
						showTripsMessage("No existing trips", "You have not created trips yet. Please create a new trip to use");
						return;
					}
				} catch (Throwable e) {
					e.printStackTrace();
	    			openTripsOrAccount();
				}

				return;
			} else if (src == lastTripRequest) {

				// Each trip element overwrites lastTrip, so the last one listed wins. If none is
				// present, lastTrip keeps its earlier value.
				try {
					if (result == null) {
						showTripsMessage("Sorry", "Conection was timeout, Please try again.");
						return;
					}
					String buf = new String( ((ByteData)result).data );

		        	XmlPullReader in = new XmlPullReader(buf);
					while (!in.isAtEnd()) {
						in.advance();
						if (in.state == 1 && in.currentText().startsWith("session")) {
							in.advance();
		                    if (in.currentText() != null && !in.currentText().equals("")) {
		                    	 setSessionId( in.currentText());
		                    }
							in.advance();
						}
						if (in.state == 1 && in.currentText().startsWith("data")) {
							while( !(in.state == 3 && in.currentText().startsWith("data"))) {
								in.advance();
								if (in.state == 1 && in.currentText().startsWith("error")) {
									// Analyse error details
									while( !(in.state == 3 && in.currentText().startsWith("error"))) {
										in.advance();
										if (in.state == 1 && in.currentText().startsWith("cause")) {
											 in.advance();
											 // A server error here shows no text; the user is
											 // routed as if no trip had been loaded.
											 openTripsOrAccount();
											 return;
										}
									}
								} else  if (in.state == 1 && in.currentText().startsWith("trip")) {
									String name = "";
									String description = "";
									String dateRange = "";
									long time = 0;
									String id = in.getAttribute("id");
									while( !(in.state == 3 && in.currentText().startsWith("name"))) {
										in.advance();
										if (in.state == 1 && in.currentText().startsWith("name")) {
											in.advance();
											name = in.currentText();
										}
									}
									while( !(in.state == 3 && in.currentText().startsWith("description"))) {
										in.advance();
										if (in.state == 1 && in.currentText().startsWith("description")) {
											in.advance();
											description = in.currentText();
										}
									}
									while( !(in.state == 3 && in.currentText().startsWith("end")) && !in.currentText().startsWith("trip")) {
										in.advance();
										if (in.state == 1 && in.currentText().startsWith("end")) {
											in.advance();
											 if (in.state == 2 && in.currentText().startsWith("point")) {
												 try {
													 time = Long.parseLong( in.getAttribute("time"));
												 } catch (Throwable e) {
													e.printStackTrace();

													 time = Long.MIN_VALUE;
												 }
											 }
										}
									}
									while( !(in.state == 3 && in.currentText().startsWith("date_range")) && !in.currentText().startsWith("trip")) {
										in.advance();
										if (in.state == 1 && in.currentText().startsWith("date_range")) {
											in.advance();
											dateRange = in.currentText();
										}
									}
									lastTrip = new Notice(name, id, description, time, dateRange);
							    }
							}
						}
	                 }
					// With a last trip known, openTripsOrAccount routes the user. Right after
					// sign-in no current trip is chosen yet, so it shows the tracking menu with
					// its hint.
					if (lastTrip != null) {
		        		openTripsOrAccount();
		        		return;
					} else {
						showTripsMessage("No existing trips", "You have not created trips yet. Please create a new trip to use");
						return;
					}
				} catch (Throwable e) {
					e.printStackTrace();
	    			openTripsOrAccount();
				}

				return;
			} else if (src == postcardRequest) {

				try {
					 // Success needs an ok element in the reply, matched case-insensitively. A
					 // timeout and a failed reply both offer a retry panel, and handleCommand maps
					 // its Yes to the postcard form.
					 if (result != null && ((ByteData) result).data != null) {
						 String buf = new String( ((ByteData)result).data );
						 if (buf.toLowerCase().indexOf("<ok/>") != -1) {
				        	InfoScreen infoScreen = new InfoScreen("Postcard sent!", "Successfuly sent your postcard!",
				        			"OK",
				    			getSettingsScreen2(), getMainImage() );
				        	show(infoScreen);
						 } else {
							  messagePanel = new MessagePanel("Postcard was not sent", "Could not send postcard. Would you like to retry?",
									  "Yes", "No", getMainImage(), this);
							  show(messagePanel);
						 }
					 } else {
			        	   messagePanel = new MessagePanel("Postcard was not sent", "Could not send postcard. Would you like to retry?",
			        			   "Yes", "No", getMainImage(), this);
			        	   show(messagePanel);

					 }
				} catch (Throwable e) {
					e.printStackTrace();
	    			openTripsOrAccount();
				}

				return;
			} else if (src == updateTripRequest) {

					// The outcome is decided at the first token inside data. An error shows its
					// cause; otherwise a case-sensitive search for an ok element in the whole
					// reply chooses between reloading the list and a failure message.
					if (result == null || ((ByteData)result).data == null) {
						showTripsInfo("Sorry", "Request time out. \nPlease try again.");
						return;
					}
					String buf = new String( ((ByteData)result).data );
		        	XmlPullReader in = new XmlPullReader(buf);
					while (!in.isAtEnd()) {
						in.advance();
						if (in.state == 1 && in.currentText().startsWith("session")) {
							if (in.getAttribute("timeout") != null && in.getAttribute("timeout").length() > 0) {
								setSessionTimeout( Long.parseLong( in.getAttribute("timeout")));
							}
							in.advance();
		                    if (in.currentText() != null && !in.currentText().equals("")) {
		                    	 setSessionId( in.currentText());
		                    }
						}
						if (in.state == 1 && in.currentText().startsWith("data")) {
							while( !(in.state == 3 && in.currentText().startsWith("data"))) {
								in.advance();
								if (in.state == 1 && in.currentText().startsWith("error")) {
									// Analyse error details
									while( !(in.state == 3 && in.currentText().startsWith("error"))) {
										in.advance();
										if (in.state == 1 && in.currentText().startsWith("cause")) {
											 in.advance();
											 showTripsInfo("Sorry", in.currentText());
											 return;
										}
									}
								} else  if (buf.indexOf("<ok/>") != -1) {
									// Reloading requests the trip list again, so the renamed trip
									// shows with its new text.
									tripsScreen.hideAllDialogs();
									reloadTrips();
									return;
								} else {
									showTripsInfo("Sorry", "Faild to change details, please try again.");
									return;
								}
							}
	                 }
					}

				return;
			} else if (src == changeDetailsRequest) {

					if (result == null || ((ByteData)result).data == null) {
						showRegistrationMessage("Sorry", "Request time out. \nPlease try again.");
						return;
					}
					String buf = new String( ((ByteData)result).data );
		        	XmlPullReader in = new XmlPullReader(buf);
					while (!in.isAtEnd()) {
						in.advance();
						if (in.state == 1 && in.currentText().startsWith("session")) {
							if (in.getAttribute("timeout") != null && in.getAttribute("timeout").length() > 0) {
								setSessionTimeout( Long.parseLong( in.getAttribute("timeout")));
							}
							in.advance();
		                    if (in.currentText() != null && !in.currentText().equals("")) {
                               setSessionId( in.currentText());
		                    }
						}
						if (in.state == 1 && in.currentText().startsWith("data")) {
							while( !(in.state == 3 && in.currentText().startsWith("data"))) {
								in.advance();
								if (in.state == 1 && in.currentText().startsWith("error")) {
									// Analyse error details
									while( !(in.state == 3 && in.currentText().startsWith("error"))) {
										in.advance();
										if (in.state == 1 && in.currentText().startsWith("cause")) {
											 in.advance();
											 showRegistrationMessage("Sorry", in.currentText());
											 return;
										}
									}
								} else  if (buf.indexOf("<ok/>") == -1) {
									showRegistrationMessage("Sorry", "Faild to change details, please try again.");
									return;
								} else {
									// On success userInfo is refreshed from the form, not from the
									// reply. Items 0 and 1 are first and last name, followed by
									// user name, password and email.
									userInfo.firstName = getRegistrationScreen().findItem(0).getText();
									userInfo.lastName = getRegistrationScreen().findItem(1).getText();
									userInfo.name = userInfo.firstName + " " + userInfo.lastName;
									userInfo.userName = getRegistrationScreen().getUserName();
									userInfo.password = getRegistrationScreen().getPasswordText();
									userInfo.email = getRegistrationScreen().getEmailText();
									// show information screen;
									InfoScreen infoScreen = new InfoScreen( "Succsesful",  "Details successfuly changed!",
											"OK",  getSettingsScreen(), getMainImage() );
									show(infoScreen);
									return;
								}

							}
	                 }
					}

				return;
			} else if (src == passwordRequest) {

					// Passing true shows the message on the start menu and clears the password
					// form. Passing false keeps the user on the password form with a dialog.
					if (result == null || ((ByteData)result).data == null) {
						showMessageDialog("Sorry", "Service is not available. \nPlease try again later", true);
						return;
					}
					String buf = new String( ((ByteData)result).data );

		        	XmlPullReader in = new XmlPullReader(buf);
					while (!in.isAtEnd()) {
						in.advance();
						if (in.state == 1 && in.currentText().startsWith("session")) {
							if (in.getAttribute("timeout") != null && in.getAttribute("timeout").length() > 0) {
								setSessionTimeout( Long.parseLong( in.getAttribute("timeout")));
							}
							in.advance();
						}
						if (in.state == 1 && in.currentText().startsWith("data")) {
							while( !(in.state == 3 && in.currentText().startsWith("data"))) {
								in.advance();
								if (in.state == 1 && in.currentText().startsWith("error")) {
									// Analyse error details
									while( !(in.state == 3 && in.currentText().startsWith("error"))) {
										in.advance();
										if (in.state == 1 && in.currentText().startsWith("cause")) {
											 in.advance();
											 showMessageDialog("Sorry", in.currentText(), false);
											 return;
										}
									}
								} else  if (buf.indexOf("<ok/>") == -1) {
									showMessageDialog("Sorry", "Failed to send your user and password to your email, please try again later.",
											false);
									return;
								} else {
									showMessageDialog("For your information", "Your user name and password were sent to your email address",
											true);
									return;
								}

							}
	                 }
					}

				return;
			} else if (src == cancelRequest) {

					if (result == null || ((ByteData)result).data == null) {
						showAlert("Error", "Service is not available. \nPlease try again later", true);
						return;
					}
					String buf = new String( ((ByteData)result).data );

		        	XmlPullReader in = new XmlPullReader(buf);
					while (!in.isAtEnd()) {
						in.advance();
						if (in.state == 1 && in.currentText().startsWith("session")) {
							if (in.getAttribute("timeout") != null && in.getAttribute("timeout").length() > 0) {
								setSessionTimeout( Long.parseLong( in.getAttribute("timeout")));
							}
							in.advance();
						}
						if (in.state == 1 && in.currentText().startsWith("data")) {
							while( !(in.state == 3 && in.currentText().startsWith("data"))) {
								in.advance();
								if (in.state == 1 && in.currentText().startsWith("error")) {
									// Analyse error details
									while( !(in.state == 3 && in.currentText().startsWith("error"))) {
										in.advance();
										if (in.state == 1 && in.currentText().startsWith("cause")) {
											// Cause type 10002 shows the session-ended text; any
											// other cause shows its own text on the account menu.
											if (in.getAttribute("type").equals("10002")) {
								                 // session time out
								                 in.advance();
												 showAlert("Error", "Your session has ended\n or you are not subscribed to the service", false);
												 return;
											 } else {
									         	 in.advance();
									         	 showAccountMessage("Error", in.currentText());
									         	 return;
											 }

										}
									}
								} else if ( in.state == 1 && in.currentText().startsWith("billing")) {
									String status = in.getAttribute("status");
									// Billing status 2 or 3 reports no subscription and adds the
									// reply's url when one follows. Status -1 reports a failure,
									// and any other status is taken as canceled.
									if ("2".equals(status) || "3".equals(status)) {
										in.advance();
										String message = "Your are not subscribed to the service. ";
										if (in.state == 1 && in.currentText().startsWith("url")) {
											in.advance();
											String url = in.currentText();
											if (url != null) {
												message += "\nYou can verify your subscription status at:  " + url;
											}

										}
										showAccountMessage("Cancel Service", message);
										return;
									} else if ( "-1".equals(status)) {
										showAlert("Error", "Failed to  cancel service. Please try again later.", false);
										return;
									} else  {
										showAlert("For your information", "Your Service has been canceled",  true);
										return;
									}
							    }
							}
	                 }
					}

				return;
			} else  {
				// Replies that match none of the request fields above end here and are only
				// reported.
				RemoteLogger.report("Controller", "queryComplete() -> Unknown service_response! ");
				return;

			}

	} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * The type is the id of the input field that finished: 0-3 are sign-up fields, 5-6 are sign-in
	 * fields, 20 is the trip name (it moves on to the description, 21, which creates the trip), 9 is
	 * the postcard, and 7-8 are share fields. A null value on 9, 7 or 8 sends nothing. Other ids are ignored.
	 */
	public final void handleInput(String value, int type) {
             try {
                  if (type == 0  ||
                          type == 1 || type == 2 ||
                          type == 3 ) {
                      doSignUp();
                  } else if (type == 5 || type == 6) {
                      RemoteLogger.report( "Controller", "textInputComplite()->doSignIn() id = " + type);
                      doSignIn();
                  } else if (type == 20) {
                	  	tripNameForm.selectNext();
                  } else if (type == 21) {
                	  	// The name comes from field 20 of the form, whatever value holds, and
                	  	// createTrip reads the description from field 21.
                	  	startNewTrip(tripNameForm.findItem(20).getText());
                  } else if (type == 9 ) {
                	   if ( value != null ) {
                		   postcardScreen.sendPostcard();
                	   }

                  } else if (type == 7 || type == 8) {
                	  if ( value != null ) {
                		   getShareTripScreen().shareTrip();
                	   }
                  }

			} catch (Throwable e) {
            	e.printStackTrace();
            	showAccountError();
			}
	}

	/**
	 * The lazy getters are synchronized, so the background thread and UI callbacks create each
	 * screen only once. If a constructor fails, the error is printed and null is returned.
	 */
	private synchronized StartMenu getStartMenu() {
  		try {
  			if (startMenu == null) {
  				startMenu = new StartMenu( this );
  			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

        return startMenu;

	}


	private synchronized RegistrationForm getRegistrationScreen() {
		try {
			if (registrationScreen == null) {
				registrationScreen = new RegistrationForm( this );
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}

        return registrationScreen;

	}

	private synchronized PasswordSendScreen getPasswordSendScreen() {
		try {
    		if (passwordSendScreen == null) {
            		passwordSendScreen = new PasswordSendScreen( this );
            }
        } catch (Throwable e) {
            Log.error("Controlloer.getPasswordSendScreen", "failed to get screen", e);
        }
        return passwordSendScreen;

	}

	/**
	 * A screen created after a position was already reported missed onGpsFix, so state 0 tells it
	 * right away. ensureTrackingScreen does the same for the tracking screen.
	 */
	private synchronized CameraScreen getCameraScreen() {
		try {
    		if (cameraScreen == null) {
                	cameraScreen = new CameraScreen(this);
                	if (state == 0) {
                		cameraScreen.onGpsOk();
                	}
            }
        } catch (Throwable e) {
        	e.printStackTrace();
        	RemoteLogger.report("Controler-> create CameraScreen:: ", e);
        	
        }
        return cameraScreen;
	}

	private synchronized MapScreen getMapScreen() {
		try {
    		if (mapScreen == null) {
    			mapScreen = new MapScreen( this );

            }
        } catch (Throwable e) {
        	e.printStackTrace();
        }
        return mapScreen;
	}

	public final synchronized SettingsScreen getSettingsScreen() {
		try {
    		if (settingsScreen == null) {
                	settingsScreen = new SettingsScreen(this);
                }
        } catch (Throwable e) {
        	e.printStackTrace();
        }
        return settingsScreen;
	}

	/**
	 * Also sets recording mode on every call, so callers pass whether a current trip exists.
	 */
	private synchronized TrackingScreen getTrackingScreen( boolean recording) {
		ensureTrackingScreen();
		trackingScreen.setRecording( recording);

        return trackingScreen;

	}

	private synchronized TrackingScreen ensureTrackingScreen() {

		if (trackingScreen == null) {
			try {
				trackingScreen = new TrackingScreen( this );
				if (state == 0) {
					trackingScreen.onGpsFix();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}

		}

        return trackingScreen;

	}
	/**
	 * Fields 7 and 8 hold the friend's name and e-mail. Finishing either one calls shareTrip
	 * through handleInput.
	 */
	private synchronized ShareTripScreen getShareTripScreen() {
		if (shareTripScreen == null) {
			try {
			  	Vector list = new Vector(7,1);
			  	list.addElement(new TextFieldSpec("Share my trip with",themeStyles.titleStyle, 2));
			  	list.addElement(new TextFieldSpec("Friend name:", themeStyles.itemStyle, 2));
			  	list.addElement(new ItemSpec(null, "Friend name", theme, 7));
			  	list.addElement(new TextFieldSpec("Examples:", themeStyles.backgroundStyle, 0));
			  	list.addElement(new TextFieldSpec("\"Billy\", \"mom\", \"Paul\"",themeStyles.focusStyle, 0));
			  	list.addElement(new TextFieldSpec("Friend's e-mail address:", themeStyles.itemStyle, 2));
	        	list.addElement(new ItemSpec(null, "example@example.com", theme, 8));


			  	shareTripScreen = new ShareTripScreen(list, this);
			  	shareTripScreen.listener = this;

			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
        return shareTripScreen;

	}

	/**
	 * Field 9 holds the postcard text, at most 100 characters. The example line uses the user's
	 * display name as known when the form is first built.
	 */
	private synchronized PostcardForm getPostcardScreen() {
		if (postcardScreen == null) {
			try {
			  	Vector list = new Vector(1,1);
			  	list.addElement(new TextFieldSpec("Write notes",themeStyles.titleStyle, 2));
	        	list.addElement(new TextFieldSpec("Fill in your postcard:", themeStyles.itemStyle, 2));
	        	ItemSpec item = new ItemSpec(null, "Enter your postcard text here", theme, 9);
	        	item.limit = 100;
	        	list.addElement(item);
	        	list.addElement(new TextFieldSpec("Example:",themeStyles.backgroundStyle, 0));
	        	list.addElement(new TextFieldSpec("Hi everybody! I am missing you all. "+ 
	           	 ( userInfo != null ? userInfo.name : "Friend"),
						themeStyles.focusStyle, 0));


			  	postcardScreen = new PostcardForm(list, this);
			  	postcardScreen.listener = this;

			} catch (Throwable e) {
        		e.printStackTrace();
			}
		}
        return postcardScreen;

	}

	public final synchronized SettingsScreen2 getSettingsScreen2() {
		if (settingsScreen2 == null) {
    		try {
           		settingsScreen2 = new SettingsScreen2(this);
               } catch (Throwable e) {
               	e.printStackTrace();
               }
		}
		return settingsScreen2;
	}

	/**
	 * Runs the item chosen on the tracking screen: 0 opens the trip name form, 1 requests the trip
	 * list, and 2 continues with the current trip or adopts the last trip first.
	 */
	public final void onTripAction() {
		switch( getTrackingScreen((currentTrip != null)).selectedIndex )  {
			case 0:
				// trip name
				try {
			        if (tripNameForm == null) {
			        	Vector list = new Vector(1,1);
			        	list.addElement(new TextFieldSpec("Trip name",themeStyles.titleStyle, 2));
			        	list.addElement(new TextFieldSpec("Please give your trip a name:", themeStyles.itemStyle, 2));
			        	ItemSpec tripText = new ItemSpec("", "", theme, 20);
			        	tripText.limit = 35;
			        	list.addElement(tripText);
			        	list.addElement(new TextFieldSpec("Examples:", themeStyles.backgroundStyle, 0));
			        	list.addElement(new TextFieldSpec("'Honeymoon', 'wondering around town', 'Paris 2006'",themeStyles.focusStyle, 0));
			      	    tripNameForm = new FormScreen(list, "Ok", "Cancel", getMainImage(), this);
			            tripNameForm.listener = this;
			        }
		          show( tripNameForm);
		        } catch (Throwable e) {
		        	e.printStackTrace();
		        }
			break;
			case 1:
				// trip select
				try {
					reloadTrips();
				} catch (Throwable e) {
		        	e.printStackTrace();
				}
				break;
			case 2:
				// start trip
				try {
					if (currentTrip != null) {
						showTripSelection();
			    		return;
			    	} else {
			    		// Adopting lastTrip makes openTripsOrAccount go straight to the trip hub
			    		// when the user is signed in.
			    		if (lastTrip!= null) {
			    			currentTrip = lastTrip;
			    		}
			    		openTripsOrAccount();
			    		return;
			    	}

				} catch (Throwable e) {
		        	e.printStackTrace();
				}
			break;
			default:
		}
	}

    public final void onAccountAction() {
		// Item 0 opens sign-up and item 1 sign-in; any other selection does nothing.
		switch( getStartMenu().selectedIndex) {
		case 0:
			openSignUp();
			break;
		case 1:
			openSignIn();
			return;
		default:
			return;
		}

	}

	/**
	 * Runs the hub item: 0 camera, 1 postcard with cleared text, 2 share form, 3 map only while
	 * the monitor is active, 4 back to the tracking menu.
	 */
	public final synchronized  void onMenuAction() {
		try {
        					switch ( getSettingsScreen2().selectedIndex) {
		        				case 0:
		        					// take photo
		        					try {

		        						// The camera is started and set to mode 0 before its
		        						// screen is shown.
		        						getCameraScreen().startCamera();
		        						getCameraScreen().setMode(0);
		        			            show(getCameraScreen());
		        					} catch (Throwable e) {
		        						e.printStackTrace();
		        					}
		        				break;
		        				case 1:
		        					// post card
		        					try {

		        						getPostcardScreen().clearText();
				        			    show(getPostcardScreen());
		        					} catch (Throwable e) {
		        						e.printStackTrace();
		        					}
		        				break;
		        				case 2:
		        					// share trip;
		        					try {

		        						show(getShareTripScreen());
		        					} catch (Throwable e) {
		        						e.printStackTrace();
		        					}
		        				break;
		        				case 3:
		        							// show map

	        								if (mon== null || !mon.isActive()) {
	        		        					getSettingsScreen2().showMessage("No location available", "Your GPS signal is low or not available at all. The map will be available again once the GPS signal is Ok. ");
	        		        				   	return;
	        								}

	        								try {
	        									getMapScreen().loadMap( );
	        			        				show(getMapScreen());
	        								} catch (Throwable e) {
	        									e.printStackTrace();
	        								}
		        				break;
		        				case 4:
		        					try {

		        						getTrackingScreen((currentTrip != null)).selectIndex(0);
		        						show(getTrackingScreen((currentTrip != null)));
		        					} catch (Throwable e) {
		        						e.printStackTrace();
		        					}
		        					return;



		        				default:
		        					;

                        }
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * An unselected hub (-1) gets its first item selected. Otherwise the current selection is
	 * applied again before the hub is shown.
	 */
	public final void showTripSelection( ) {
		int index = getSettingsScreen2().selectedIndex;
		if (index == -1) {
			getSettingsScreen2().selectIndex(0);
		} else {
			getSettingsScreen2().selectIndex(index);
		}
   		show( getSettingsScreen2());
	}

	public final void showTrips() {
        show(getLoginScreen());
	}

    public final void showRegistration() {
        	// Fields are cleared first and then filled from userInfo by position 0 to 4, so the
        	// form shows what the app last stored.
        	getRegistrationScreen().clearFields();
            // the user's details, in the order of the form's fields
            String[] details = {userInfo.firstName, userInfo.lastName, userInfo.userName, userInfo.password, userInfo.email};
            for (int i = 0; i < details.length; i++) {
            	getRegistrationScreen().findItem(i).setText(details[i]);
            }
            show(getRegistrationScreen());
    }

    /**
     * Clears the form before the dialog, so after a failed change the user types the details
     * again.
     */
    private void showRegistrationMessage(String title, String message) {
        getRegistrationScreen().clearFields();
        getRegistrationScreen().showDialog(title, message);
        show(getRegistrationScreen());
    }

    /**
     * Passing true shows the message on the start menu and clears the password form. Passing false
     * shows it as a dialog on the password form itself.
     */
    private void showMessageDialog( String title,  String message,  boolean showMessageScreen ) {
            if ( showMessageScreen ) {
            	getPasswordSendScreen().clearFields();
            	getStartMenu().showMessage(title ,  message);
            	show(getStartMenu());
            } else {
            	getPasswordSendScreen().showDialog( title,  message);
            	show(getPasswordSendScreen());
            }
    }

    /**
     * Closes any settings dialog and shows the message on the start menu.
     */
    private void showAlert( String title,  String message,  boolean showMessageScreen ) {
    	 getSettingsScreen().hideDialogs();
      	 getStartMenu().showMessage(title ,  message);
      	 show(getStartMenu());
   	}

	public final void showAccountError( ) {
		getStartMenu().selectIndex(1);
		show(getStartMenu());
	}

	/**
	 * The start menu is shown before the message is set, so the message appears on the screen
	 * already displayed, with the sign-in item selected.
	 */
	private void showAccountMessage( String title,  String message) {
		getStartMenu().selectIndex(1);
		show(getStartMenu());
		getStartMenu().showMessage(title, message);
	}

    private void showTripMenu() {
		getTrackingScreen((currentTrip != null)).selectIndex(1);
		show(getTrackingScreen((currentTrip != null)));
    }

	/**
	 * One wait screen is reused for every request, and its texts are replaced on each call.
	 */
	public final void showWait(String title, String message) {
		try {
    		if (waitScreen == null) {
      		waitScreen = new WaitScreen(" ", " ", getMainImage());
            }
    		waitScreen.setTexts( title, message);
			show(waitScreen);
        } catch (Throwable e) {
        	e.printStackTrace();
        }
	}

	/**
	 * Shows the message on the tracking screen with its first item selected.
	 */
	private void showTripsMessage( String title,  String message) {
		getTrackingScreen((currentTrip != null)).selectIndex(0);
		show(getTrackingScreen((currentTrip != null)));
		getTrackingScreen((currentTrip != null)).showMessage(title, message);
	}

	/**
	 * Hosts the given screen inside the settings screen and shows that. False means an exception
	 * occurred.
	 */
	public final boolean showScreen(BaseScreen screen) {
        try {

	        getSettingsScreen().setCurrent(screen);
	        show(getSettingsScreen());

        } catch (Throwable e) {
        	e.printStackTrace();

        	return false;
        }
		return true;

	}

    /**
     * Every screen change passes through here. Forms get focus on their first field, and then both
     * the display and the repaint thread switch to the screen.
     */
    public static void show(BaseScreen screen) {
    	RemoteLogger.report("Controller", "setCurrent(SmartCanvas) = " + screen);

        if ( screen instanceof FormScreen ) {
        	((FormScreen)screen).focusFirst();
        }
        DisplayManager.setCurrent( screen);
        RepaintThread.getInstance().setScreen( screen);
    }

    /**
     * Example: a GPS time of 1000500 read at device time 1000000 stores 500, and currentTime then
     * adds 500 to the device clock.
     */
    private void setClockOffset(long msServerOffset) {
        //Accept time from server and set the offset of our clock.
        serverTimeOffset = msServerOffset - System.currentTimeMillis();
    }

    private long currentTime() {
        // Returns current time accounting for server offset.
        // Default to System.currentTimeMillis() if server time has not been sent or synched.
        if (serverTimeOffset != Long.MIN_VALUE) {
           return System.currentTimeMillis() + serverTimeOffset;
        }
        return System.currentTimeMillis();
    }

    /**
     * Uploads a named photo for the current trip with the clock-adjusted time, the device time and
     * the session id. Nothing happens while there is no uploader.
     */
    public final void savePhoto( byte[] image, String mediaName) {
    	try {
    		if (photoUploader != null) {
    			// tripId, photoName, time, localTime photoPart
    			String tripId = currentTrip.id;
    			long time = currentTime();
    			long localTime = System.currentTimeMillis();
    			photoUploader.upload( tripId, mediaName, time, localTime, image, getSessionId());
    		}
		} catch (Throwable e) {
			e.printStackTrace();
		}
    }

    /**
     * Names the upload after the formatted current date, with slashes, spaces and colons replaced
     * by underscores. A formatted value "a/b c:d" becomes "relivea_b_c_d.jpg".
     */
    public final void savePhoto( byte[] image) {
    	try {
    		if (photoUploader != null) {
    			DateFormatter formatter = new DateFormatter();
    			Date date = new Date( System.currentTimeMillis());
    			String dateStr = formatter.format( date);
    			dateStr = dateStr.replace('/', '_');
    			dateStr = dateStr.replace(' ', '_');
    			dateStr = dateStr.replace(':', '_');
    			photoUploader.upload( "relive"+dateStr+".jpg", image);

    		}
		} catch (Throwable e) {
			e.printStackTrace();
			
		}
    }

 	/**
 	 * Sends only when a trip is chosen. The URL carries the trip id, the projected x and y, the
 	 * session id and both clock values. If building or queuing fails, lastSent is set anyway.
 	 */
 	private void sendCoordinates(ProjectedPoint position) {

     	try {
	     	if (userInfo != null && currentTrip != null) {

				lastTrackSent = System.currentTimeMillis();
	     		String urlStr = sessionUrl + "actionType=1" +
	     					"&tripId=" + Threads.urlEncode( currentTrip.id ) +
	     					"&x=" + position.x + "&y=" + position.y +
	     					"&sessionId=" + Threads.urlEncode( getSessionId()) +
	     					"&time=" + currentTime() + "&localTime=" + System.currentTimeMillis();

	     		locationRequest = new DataLoadRequest( urlStr );
	     		getDataLoader().submit(locationRequest , this , 30000);
	     	}

        } catch (Throwable e) {
        	e.printStackTrace();
	     	lastSent  = System.currentTimeMillis();
        }

	}
   /**
    * The description comes from field 21 of the trip form, and both texts are URL-encoded.
    */
   private void createTrip( String tripName) {
   		try {
   			showWait("New trip", "Please wait while creating new trip");
	 		String urlStr = createTripUrl + Threads.urlEncode( getSessionId() ) + "&tripName=" + Threads.urlEncode( tripName )
	 				+ "&description=" + Threads.urlEncode( tripNameForm.findItem(21).getText() );
			createTripRequest = new DataLoadRequest( urlStr );
	 		getDataLoader().submit(createTripRequest , this , 30000);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs after a full sign-in. The reply sets lastTrip in accept and then routes through
	 * openTripsOrAccount.
	 */
	private void loadLastTrip() {

    	try {
    		showWait("Getting trips list", "Please wait while getting a list of your trips" );

	 		lastTripRequest = new DataLoadRequest( lastTripUrl + Threads.urlEncode( getSessionId()) );
	 		getDataLoader().submit(lastTripRequest , this , 30000);

		} catch (Throwable e) {
        	e.printStackTrace();
     		openTripsOrAccount();
		}

	}
    /**
     * Sends the session and user id; the reply is handled in the cancelRequest branch of accept.
     */
    public final void cancelService() {

    	try {
    		showWait("Cancel Service", "Please wait while sending canceling you service" );
	 		cancelRequest = new DataLoadRequest( cancelUrl + Threads.urlEncode( getSessionId()) + "&userId=" + Threads.urlEncode( getUserId()) );
	 		getDataLoader().submit(cancelRequest , this , 30000);
		} catch (Throwable e) {
        	e.printStackTrace();
     		openTripsOrAccount();
		}
    }

	/**
	 * The reply rebuilds trips and the trip list screen in the refreshTripsRequest branch of
	 * accept.
	 */
	private void reloadTrips() {
    	try {
    		showWait("Getting trips list", "Please wait while getting a list of your trips" );
	 		refreshTripsRequest = new DataLoadRequest( tripsUrl + Threads.urlEncode( getSessionId() ) );
	 		getDataLoader().submit(refreshTripsRequest , this , 30000);
		} catch (Throwable e) {
        	e.printStackTrace();
     		openTripsOrAccount();
		}
	}

	/**
	 * Queues the selection without showing a wait screen.
	 */
	public final void selectTrip( String tripId  ) {
    	try {

	 		String urlStr = selectTripUrl + Threads.urlEncode( getSessionId() ) + "&tripId=" + Threads.urlEncode( tripId );
	 		selectTripRequest = new DataLoadRequest( urlStr );
	 		getDataLoader().submit(selectTripRequest , this , 30000);

		} catch (Throwable e) {
        	e.printStackTrace();
		}
	}

 	/**
 	 * A null description is sent as empty text. On success the reply leads to a fresh trip list.
 	 */
 	public final void updateTrip( String tripId, String tripName, String description  ) {
    	try {
    		if (description == null) {
    			description = "";
    		}
    		showWait( "Getting trips list", "Please wait while getting a list of your trips" );
	 		String urlStr = updateTripUrl + Threads.urlEncode( getSessionId() ) + "&tripId=" + Threads.urlEncode( tripId ) +
	 				"&tripName=" + Threads.urlEncode( tripName ) + "&description=" + Threads.urlEncode( description);

	 		updateTripRequest = new DataLoadRequest( urlStr );
	 		getDataLoader().submit(updateTripRequest , this , 30000);


		} catch (Throwable e) {
        	e.printStackTrace();
		}
	}

    /**
     * Removes the trip locally (also as last or current trip) and asks the server to delete it (action 14); the
     * reply is not read.
     */
    public final void deleteTrip(String tripId) {
    	try {
    		// Walking backwards keeps indices valid while removing, so every entry with this id is
    		// removed.
    		for (int i = trips.size() - 1; i >= 0; i--) {
    			if (tripId.equals(((Notice)trips.elementAt(i)).id)) {
    				trips.removeElementAt(i);
    			}
    		}
    		if (lastTrip != null && tripId.equals(lastTrip.id)) {
    			lastTrip = null;
    		}
    		if (currentTrip != null && tripId.equals(currentTrip.id)) {
    			currentTrip = null;
    		}
    		getDataLoader().submit(new DataLoadRequest(sessionUrl + "actionType=14&sessionId=" + Threads.urlEncode(getSessionId())
    				+ "&tripId=" + Threads.urlEncode(tripId)), null);
		} catch (Throwable e) {
        	e.printStackTrace();
		}
    }

    /**
     * Clears both trips so routing treats the user as having none.
     */
    public final void handleNoTrips() {
    	currentTrip = lastTrip = null;
    	showTripsMessage("No existing trips", "You have not created trips yet. Please create a new trip to use");
    }

    /**
     * Handles a tapped trip button. The button text is matched against trip names, the compare
     * point is reset so the new trip gets a position on the next pass, and routing shows the hub.
     * A name that matches nothing leaves currentTrip null.
     */
    public final void accept( Widget controller) {
    	currentTrip = findTrip( ((MenuButton)controller).text);
    	resetLastPosition();
     	openTripsOrAccount();
    }

    /**
     * Matches the button text against each trip's shown name. It returns
     * null when there are no trips or nothing matches, and text must not be null while the list
     * has trips.
     */
    public final Notice findTrip( String text) {
    	if (trips != null && trips.size() > 0) {
    		for (int i = 0; i < trips.size(); i++) {
    			if (text.equals(((Notice)trips.elementAt(i)).name)) {
    				return ((Notice)trips.elementAt(i));
    			}
    		}
    	}
    	return null;
    }

    /**
     * Routes a command to the screen that owns the widget, checked in a fixed order. While that
     * screen shows a dialog, only type 11 acts (it hides the dialog) and every command is
     * consumed. It returns false when no screen owns the widget or no case matches, such as type 4
     * on the sign-in screen.
     */
    public final boolean handleCommand( Widget2 widget, int type ) {
        if (tripsScreen != null && tripsScreen.accepts(widget)) {
            switch( type ) {
                case 3:
                case 4:
                    // Types 3 and 4 both choose the selected trip through accept(Widget).
                    accept( tripsScreen.tripList.getSelected() );
                    return true;
                case 5:
                    tripsScreen.showOptions();
                    return true;
                case 6:
                    if (currentTrip == null) {
                        openTripsOrAccount();
                    } else {
                        showTripMenu();
                    }
                    return true;
                // 11 removes the selected trip and closes the dialogs; 12 dismisses the delete
                // dialog.
                case 11:
                    tripsScreen.removeSelectedTrip();
                    tripsScreen.hideAllDialogs();
                    return true;
                case 12:
                    tripsScreen.hideDeleteDialog();
                    return true;
            }

        } else if (signUpScreen != null && signUpScreen.accepts( widget ) ) {
            	if (signUpScreen.isDialogShown()) {
            		if (type == 11) {
                		signUpScreen.hideDialog();
                	}
               	  	return true;
                } else {
    			    switch( type ) {
		    			    case 0:
		    			    	doSignUp();
		    			        return true;
		    			    case 1:
		    			    case 12:
		    			    	showAccountError();
		    		            return true;
    			    }
                }
        } else if (signInScreen != null && signInScreen.accepts( widget ) ) {
        	if (signInScreen.isDialogShown()) {
        		if (type == 11) {
            		signInScreen.hideDialog();
            	}
           	  	return true;
            } else {

			    switch( type ) {
			    case 0:
			        doSignIn();
			        signInScreen.clearFields();
			        return true;
			    case 1:
			    case 12:
			    	showAccountError();
			    	signInScreen.clearFields();
		            return true;
			    case 4:
			        if (widget instanceof LinkWidget && ((LinkWidget)widget).selected) {
				            signInScreen.clearFields();
				            openPasswordSend();
			        }
			        break;
			    }
            }
        } else if (passwordSendScreen != null && passwordSendScreen.accepts( widget ) ) {
        	if (passwordSendScreen.isDialogShown()) {
        		if (type == 11) {
            		passwordSendScreen.hideDialog();
            	}
           	  	return true;
            } else {

			    switch( type ) {
			    case 0:
			        doSendPassword();
			        signInScreen.clearFields();
			        return true;
			    case 1:
			    case 12:
		            openSignIn();

		            passwordSendScreen.clearFields();
		            return true;
			    }
            }
        } else if ( registrationScreen != null && registrationScreen.accepts( widget ) ) {
        	if (registrationScreen.isDialogShown()) {
        		if (type == 11) {
            		registrationScreen.hideDialog();
            	}
           	  	return true;
            } else {

			    switch( type ) {
			    case 0:
			    		submitChangeDetails();
			            return true;
			    case 1:
			    case 12:
			            show(getSettingsScreen());
			            return true;
			    }
            }
        } else {

	        // On the retry panel, 0 (Yes) reopens the postcard form without clearing its text and
	        // 1 (No) returns to the hub.
	        if (messagePanel != null && messagePanel.hasWidget(widget)) {
	            if (type == 0) {
	                show(getPostcardScreen());
	            } else if (type == 1) {
	                showTripSelection();
	            }
	            return true;
	        }

         // Type 0 on the trip form creates the trip from field 20, as finishing the description
         // field does.
         if (tripNameForm != null &&  tripNameForm.accepts(widget)) {
    		if (tripNameForm.isDialogShown()) {
    			if (type == 11) {
        			tripNameForm.hideDialog();
        		}
        		return true;
    		  } else {
            	  switch( type ) {
    		    case 0:
    		    	startNewTrip(tripNameForm.findItem(20).getText());
    		        return true;
    		    case 1:
    		    case 12:
    		    	showTripMenu();
    		        return true;
    		    case 11:
    		    	tripNameForm.hideDialog();
    		        return true;
    		    }
    		}

    	}


      }
      return false;
   }

    /**
     * Back from the postcard form goes to the trip hub, and back from the hub to the trip menu.
     * While a native text editor shows (a sign-up field confirmed) nothing is done: the input
     * field brings its form back itself.
     */
    public final void goBack() {
        Object current = DisplayManager.getCurrent();
        if (current == postcardScreen) {
            showTripSelection();
        } else if (current == settingsScreen2) {
            showTripMenu();
        }
    }

    private void openPasswordSend() {
                if (passwordSendScreen == null) {
                    passwordSendScreen = new PasswordSendScreen(this);
                }
                show(passwordSendScreen);
    }

    /**
     * Applies the flag to the player and writes it to the store at once, so it is restored at the
     * next start.
     */
    public final void setSoundEnabled(boolean on) {
        soundEnabled = on;
        SoundPlayer.setEnabled(on);
        soundStore.open("Sound");
        soundStore.putBoolean("status", on);
        soundStore.close();
    }

    /**
     * A null or empty name shows a dialog on the form and sends nothing.
     */
    private void startNewTrip(String tripName )
    {
    	if( tripName != null && tripName.length() > 0 )
	    {
	    	this.tripName = tripName;
	        createTrip(this.tripName);
	    }
	    else
	    {
	        tripNameForm.showDialog("Bad trip name", "Trip name can not be empty." );
	    }
	}


	/**
	 * Switches to state 0, informs each existing screen, toggles map following, and takes the
	 * monitor's time as the reference for currentTime.
	 */
	public final void onGpsFix() {
		state = 0;

		getSettingsScreen2().onGpsFix();
		if (cameraScreen != null ) {
			cameraScreen.onGpsOk();
		}
		if (trackingScreen != null) {
			trackingScreen.onGpsFix();
		}
		if (mapScreen!= null) {
			getMapScreen().toggleFollow();
		}
        setClockOffset(mon.getFix().timeMillis);

	}



	/**
	 * Returns to state 3 and plays a warning sound. The clock offset from the last reading is
	 * kept.
	 */
	public final void onGpsLost() {
		state = 3;
		getSettingsScreen2().onGpsLost();
		if (cameraScreen != null ) {
			cameraScreen.onGpsLow();
		}
		if (trackingScreen != null) {
			trackingScreen.onGpsLost();
		}
		if (mapScreen!= null) {
			getMapScreen().toggleFollow();
		}
		SoundPlayer.play("/gps_low.wav");
	}


    /**
     * Deleting the store and emptying userId stops the run loop's silent renewals, which need a
     * non-empty id. The session id itself is left as it is.
     */
    public final void logout() {
		// soft logout
		PrefStore.delete("relive");
		userInfo.clear();
		currentTrip = null;
		userId = "";
		if (signUpScreen != null) {
			signUpScreen.clearFields();
		}
	}


	public static void setSessionTimeout( long millis) {
		sessionTimeoutMs = millis;
	}

	/**
	 * Each new id restarts the renewal clock, so any reply with a session element puts off the
	 * next silent sign-in.
	 */
	public static void setSessionId(String id) {
		sessionId = id;
		lastSignIn = System.currentTimeMillis();
	}

	public static String getSessionId() {
		return sessionId;
	}

	public static String getUserId() {
		return userId;
	}

	/**
	 * Replaces quotes, slashes and angle brackets with underscores, so "<err/>" becomes "_err__".
	 */
	private static String sanitize( String message) {
		return message.replace('"', '_').replace('/', '_').replace('<', '_').replace('>', '_');
	}

	/**
	 * Appends a distId taken from the App-Distributer application property when that property is
	 * not blank, then asks the platform to open the address. Failures are only printed.
	 */
	public static void openBrowser() {
		String url = "http://app.example/?appId=YOUR_APP_ID";

    	StringBuffer urlBuffer= new StringBuffer(url);
    	String appcode = DisplayManager.getMidlet().getAppProperty("App-Distributer");
      	if (appcode != null && appcode.trim().length() > 0) {
    		urlBuffer.append("&distId=").append(appcode);
    		url = urlBuffer.toString();
      	}
		try {
			DisplayManager.getMidlet().platformRequest(url);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
