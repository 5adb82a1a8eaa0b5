/*
 * Runs one round of a place-guessing puzzle: it loads a place row by the "PlaceId" intent extra,
 * shows its photo, and lays out one answer space per character of the city or country name plus a
 * shuffled grid of letter tiles padded with random decoys. Tapping a tile fills the first open
 * space and tapping a filled space returns its tile; positionsArray links each placed tile's grid
 * index to its space index, and checkIfFinal grades the board once every non-blank space is
 * filled, scoring by the stored try count and then adding coins. Helps (share links, removing
 * decoys, revealing one letter, showing the solution) need enough coins the first time and keep
 * their used state in the DAO, and onCreate replays saved helps once the views exist. For
 * right-to-left languages the space rows are drawn rotated 180°, so click handlers translate
 * indices to the mirrored view. SharedPreferences counters drive a rating prompt, an update notice
 * and an interstitial ad every fifth graded board.
 */
package com.garvazo.guesstheplace;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.example.games.basegameutils.BaseGameActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;

public class GameActivity extends BaseGameActivity implements OnTouchListener {

	// Layouts
	RelativeLayout layout;
	/**
	 * Four rows of answer spaces; generateSpaces puts spaces 0–7 in the first row, 8–15 in the
	 * second, 16–23 in the third and 24–31 in the fourth.
	 */
	LinearLayout spacesGrid1;
	LinearLayout spacesGrid2;
	LinearLayout spacesGrid3;
	LinearLayout spacesGrid4;
	/**
	 * Letter tiles; a tile's grid child index is the same number as its index in lettersArray, and
	 * that number is what positionsArray stores.
	 */
	GridView lettersGrid;
	/**
	 * Help button columns, made visible only when the place isn't completed.
	 */
	LinearLayout leftHelps;
	LinearLayout rightHelps;
	
	// Dialogs
	CustomDialog dialog;
	View popupView;
	PopupWindow popupWindow;
	View popuplayout;
	
	// Others
	DAO db;
	/**
	 * Shared cursor: first the place row, later replaced by isHelpUsed and
	 * setButtonsStateForUsedHelps, each of which closes the cursor held before, so place columns
	 * can only be read from it during onCreate.
	 */
	Cursor c;
	SoundClass sou;
	LayoutInflater layoutInflater;
	int sWidth;
	int sHeight;
	/**
	 * Screen diagonal in inches from onCreate, reused by generateSpaces to size the spaces.
	 */
	double screenInches;
	ImageButton facebook;
	ImageButton twitter;
	ImageButton hide;
	ImageButton letter;
	ImageButton solution;
	/**
	 * Number of blank characters in the answer; blank spaces are never filled, so this is added to
	 * positionsArray.size() when deciding whether the board is full.
	 */
	int countSpaces;
	int coins;
	Button btnOk;
	private ImageLoader imgLoader;
	/**
	 * The help whose confirmation dialog getHelp opened.
	 */
	int globalViewId;
	Animation animBlink;
	Animation animShake;
	Animation animShakeLetter;
	int isLetterHelpOn = 0;
	/**
	 * Both arrays hold every answer character including blanks, so index i lines up with
	 * spaceViews[i].
	 */
	char [] alphabetSpacesArray;
	char [] alphabetLettersArray;
	/**
	 * One view per answer character: a blank's view is INVISIBLE with text " ", an empty space has
	 * text "", and "?" marks a pick target while the letter help is active.
	 */
	TextView [] spaceViews;
	Animation animZoomIn;
	Animation animZoomOut;
	private InterstitialAd interstitial;
	private ConnectionDetector cd;
	String marketLink;
	/**
	 * The MyPref file holds usingNum, playingNum, vibrate, placesNum and placesJSON.
	 */
	SharedPreferences mSharedPreferences;
	/**
	 * One editor reused for every write; each put here is followed by commit.
	 */
	SharedPreferences.Editor e;
	
	// Place data
	String placeId;
	TextView scoreTitle;
	TextView scoreValue;
	TextView coinsX;
	TextView coinsValue;
	ImageView plLargeImage;
	ImageView plImage;
	ImageView plLabel;
	/**
	 * Wrong full boards so far, saved through db.setTries; checkIfFinal only raises it while it is
	 * below 4.
	 */
	int plTries;
	String plName;
	String plCity;
	String plCountry;
	int plIsCountry;
	String plImageFile;
	String plImageDir;
	String plWikipedia;
	/**
	 * Index of the space revealed by the letter help, kept as text; "1000" means no letter has
	 * been revealed.
	 */
	String plLetter;
	String isPlCompleted;
	/**
	 * The answer: the country name when pl_is_country is 1, otherwise the city name.
	 */
	String quizText;
	String plSolution;
	String plImageSDCard;
	/**
	 * Points for solving, set by checkIfFinal from plTries.
	 */
	int plPoints;
	int plOrder;
	int plWebId;
	
	// Result
	int result;
	
	// Lists
	LettersAdapter leAdapter;
	/**
	 * Tile entries keyed by "letter" plus "is_real": "1" for an answer letter, "0" for a decoy.
	 */
	ArrayList<HashMap<String, String>> lettersArray;
	HashMap<String, String> lettersMap;
	ArrayList<HashMap<String, String>> spacesArray;
	HashMap<String, String> spacesMap;
	/**
	 * One entry per placed tile: letter_position is its grid index, space_position the space it
	 * fills.
	 */
	ArrayList<HashMap<String, String>> positionsArray;
	HashMap<String, String> positionsMap;
	
	// KEYS
	static final String KEY_NAME = "pl_name";
	static final String KEY_CITY = "pl_city";
	static final String KEY_IS_COUNTRY = "pl_is_country";
	static final String KEY_COUNTRY = "pl_country";
	static final String KEY_IMAGE = "pl_image";
	static final String KEY_WIKIPEDIA = "pl_wikipedia";
	static final String KEY_LETTER = "pl_letter";
	static final String KEY_COMPLETED = "pl_completed";
	static final String KEY_TRIES = "pl_tries";
	static final String KEY_ID = "_plid";
	/**
	 * These keys name entries of the in-memory tile, space and position maps rather than place-row
	 * columns.
	 */
	static final String KEY_LETTER_GAME = "letter";
	static final String KEY_SPACE_GAME = "space";
	static final String KEY_ORDER = "pl_order";
	static final String KEY_IMAGE_SDCARD = "pl_image_sdcard";
	static final String KEY_WEB_ID = "pl_web_id";
	static final String KEY_POINTS = "pl_points";
	static final String KEY_SPACE_POSITION = "space_position";
	static final String KEY_LETTER_POSITION = "letter_position";
    
	// Links
	String siteUrl;
	/**
	 * Last share link built by executeHelp.
	 */
	String urlToShare;
    
    /**
     * Builds the screen in a fixed order: layout by screen size, ads, DB, prefs, title bar, then
     * the place row. The puzzle and help buttons are set up only when the place exists and isn't
     * completed. setButtonsStateForUsedHelps runs last because it closes the place cursor c and
     * replaces it.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Get screen size
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		sWidth = dm.widthPixels;
		sHeight = dm.heightPixels;
		int dens = dm.densityDpi;
		// Pixels divided by dpi give inches per side and the diagonal follows by Pythagoras.
		// Example: 1080×1920 at 480 dpi gives 2.25 and 4.0 in, so sqrt(5.0625 + 16) ≈ 4.59 in.
		double wi = (double) sWidth / dens;
		double hi = (double) sHeight / dens;
		double x = Math.pow(wi, 2);
		double y = Math.pow(hi, 2);
		screenInches = Math.sqrt(x + y);
		
		// That 4.59 in, 1080 px wide screen gets the 4x layout; screens between 6.5 and 9 in get
		// 7x; every other screen, such as one of 5.5 in, gets the default layout.
		if (sWidth > 480 && screenInches >= 4 && screenInches <=  5){
        	setContentView(R.layout.activity_game_4x);
        } else if (screenInches > 6.5 && screenInches < 9){
        	setContentView(R.layout.activity_game_7x);
        } else {
        	setContentView(R.layout.activity_game);
        }
	    
	    dialog = new CustomDialog(GameActivity.this);
	    sou = new SoundClass(GameActivity.this);
	    cd = new ConnectionDetector(GameActivity.this);
	    
	    // Load image
		imgLoader = new ImageLoader(getApplicationContext());
		
		// Load ad
	    AdView mAdView = (AdView) findViewById(R.id.adView);
        // findViewById returns null when the chosen layout has no adView, and the banner is then
        // skipped.
        if (mAdView != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getResources().getString(R.string.adInterstitialUnitId));
        AdRequest adRequest = new AdRequest.Builder()
        .build();
        // The interstitial loads now so that showInterstitialAd can find it ready later.
        interstitial.loadAd(adRequest);
	    
	    // Start DB
	    db = new DAO(this);
	    // Opened here and closed in onDestroy; every later DAO call in this activity runs between
	    // the two.
	    db.open();
	    
	    // Place ID
	    siteUrl = getResources().getString(R.string.siteUrl);
	    placeId = getIntent().getStringExtra("PlaceId");
	    
	    // Market link
	    marketLink = "https://play.google.com/store/apps/details?id=" + getPackageName();
	    
	    // Shared Preferences
	    mSharedPreferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
	    e = mSharedPreferences.edit();
	    
	    // Check number of usings
	    if (mSharedPreferences.getInt("usingNum", 0) != 100){
	    	// Once usingNum equals 100 it is no longer raised or checked here.
	    	countUsingNumForRating();
	    }
	    
	    // Title bar
	    layout = (RelativeLayout) findViewById(R.id.titleBar);
	    
	    // RTL
	    String langDirection = getResources().getString(R.string.langDirection);
	    // For rtl, the children of the score and coins rows are collected, removed and re-added
	    // last-first, which reverses their order on screen.
	    if (langDirection.equals("rtl")){
	    	// Score
		    LinearLayout scoreLayout = (LinearLayout) layout.findViewById(R.id.scoreLayout);
		    
		    ArrayList<View> scoreLayoutToReverse = new ArrayList<View>();
		    for (int i = 0; i < scoreLayout.getChildCount(); i++) {
		        scoreLayoutToReverse.add(scoreLayout.getChildAt(i));
		    }
		    scoreLayout.removeAllViews();
		    for (int i = scoreLayoutToReverse.size()-1; i >= 0; i--) {
		        scoreLayout.addView(scoreLayoutToReverse.get(i));
		    }
	    	// Coins
		    LinearLayout coinsLayout = (LinearLayout) layout.findViewById(R.id.coinsLayout);
		    
		    ArrayList<View> coinsLayoutToReverse = new ArrayList<View>();
		    for (int i = 0; i < coinsLayout.getChildCount(); i++) {
		        coinsLayoutToReverse.add(coinsLayout.getChildAt(i));
		    }
		    coinsLayout.removeAllViews();
		    for (int i = coinsLayoutToReverse.size()-1; i >= 0; i--) {
		        coinsLayout.addView(coinsLayoutToReverse.get(i));
		    }
	    }
	    
	    // Get font
		Typeface font = Typeface.createFromAsset(this.getAssets(), "fonts/"+ getResources().getString(R.string.main_font));
		
		// Score
	    scoreTitle = (TextView) layout.findViewById(R.id.scoreTitle);
	    scoreTitle.setText(getResources().getString(R.string.score));
	    scoreTitle.setTypeface(font);
	    
	    if (langDirection.equals("rtl")){
		    // Align
		    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		    lp.setMargins(7, 0, 0, 0);
		    scoreTitle.setLayoutParams(lp);
	    }
	    
	    scoreValue = (TextView) layout.findViewById(R.id.scoreValue);
	    scoreValue.setTypeface(font);
	    // Score and coins come from the DB; getHelp later parses coinsValue's text as the current
	    // balance.
	    int totalScore = getTotalScoreNumber();
	    scoreValue.setText(String.valueOf(totalScore));
	    
	    // Coins
	    coinsX = (TextView) layout.findViewById(R.id.coinsX);
	    coinsX.setTypeface(font);
	    
	    coinsValue = (TextView) layout.findViewById(R.id.coinsValue);
	    coinsValue.setTypeface(font);
	    int totalCoins = getCoinsNumber();
	    coinsValue.setText(String.valueOf(totalCoins));
	    
	    // Buttons
	    facebook = (ImageButton) findViewById(R.id.facebook);
	    twitter = (ImageButton) findViewById(R.id.twitter);
	    hide = (ImageButton) findViewById(R.id.hide);
	    letter = (ImageButton) findViewById(R.id.letter);
	    solution = (ImageButton) findViewById(R.id.solution);
	    
	    // Grids
	    spacesGrid1 = (LinearLayout) findViewById(R.id.spacesGrid1);
	    spacesGrid2 = (LinearLayout) findViewById(R.id.spacesGrid2);
	    spacesGrid3 = (LinearLayout) findViewById(R.id.spacesGrid3);
	    spacesGrid4 = (LinearLayout) findViewById(R.id.spacesGrid4);
	    lettersGrid = (GridView) findViewById(R.id.lettersGrid);

	    // Labels
	    plLabel = (ImageView) findViewById(R.id.plLabel);
	    
	    // Place image
	    plImage = (ImageView) findViewById(R.id.place);
	    plLargeImage = (ImageView) findViewById(R.id.plLargeImage);
	    
	    // Helps
	    leftHelps = (LinearLayout) findViewById(R.id.leftHelps);
	    rightHelps = (LinearLayout) findViewById(R.id.rightHelps);
	    
	    // Columns are read straight away without moving the cursor, so this relies on getOnePlace
	    // returning it positioned on the row.
	    c = db.getOnePlace(placeId);
	    if (c.getCount() != 0){
	    	
	    	plTries = c.getInt(c.getColumnIndex(KEY_TRIES));
	    	plName = c.getString(c.getColumnIndex(KEY_NAME)).trim();
	    	plIsCountry = c.getInt(c.getColumnIndex(KEY_IS_COUNTRY));
	    	plImageFile = c.getString(c.getColumnIndex(KEY_IMAGE)).trim();
	    	plWikipedia = c.getString(c.getColumnIndex(KEY_WIKIPEDIA)).trim();    	
	    	plLetter = c.getString(c.getColumnIndex(KEY_LETTER));
	    	isPlCompleted = c.getString(c.getColumnIndex(KEY_COMPLETED));
	    	plImageSDCard = c.getString(c.getColumnIndex(KEY_IMAGE_SDCARD));
	    	plOrder = c.getInt(c.getColumnIndex(KEY_ORDER));
	    	plWebId = c.getInt(c.getColumnIndex(KEY_WEB_ID));
	    	
	    	// Get place number
	    	TextView title = (TextView) layout.findViewById(R.id.title) ;
	    	int plNumber = db.getPlaceNumber();
	    	title.setText(String.valueOf(plNumber));
	    	
	    	if (plIsCountry == 1){
	    		plCountry = c.getString(c.getColumnIndex(KEY_COUNTRY)).trim();
	    		plLabel.setImageResource(R.drawable.country_label_game);
	    		quizText = plCountry;
	    	} else {
	    		plCity = c.getString(c.getColumnIndex(KEY_CITY)).trim();
	    		plLabel.setImageResource(R.drawable.city_label_game);
	    		quizText = plCity;
	    	}
	    	
	    	// Keeps the answer for the solution help's dialog.
	    	plSolution = quizText;
	    	
	    	// A null or empty stored letter position becomes the "1000" marker, which the help
	    	// code tests with equals("1000").
	    	if (plLetter == null || plLetter.equals("")){
	    		plLetter = "1000";
	    	}
	    	
	    	// Set photo
	    	if (Integer.parseInt(plImageSDCard) == 0){
	    		// Load asset
		    	AssetManager assets = getAssets();
			    // pl_image_sdcard parsing to 0 means the photo is bundled under assets/places; any
			    // other number loads it from the site's uploads folder through ImageLoader into
			    // both image views.
			    InputStream istr = null;
				try {
					istr = assets.open("places/" + plImageFile);
				} catch (IOException e) {
					Log.e("assets", assets.toString());
					e.printStackTrace();
				}
			    Bitmap bm = BitmapFactory.decodeStream(istr);
			    if (istr != null){
			    	try {
			    		istr.close();
			    	} catch (IOException e) {
			    		e.printStackTrace();
			    	}
			    }
			    plImage.setImageBitmap(bm);
			    plLargeImage.setImageBitmap(bm);
	    	} else {
	    		// Load from site
	    		siteUrl = getResources().getString(R.string.siteUrl);
	    		plImageDir = siteUrl + "global/uploads/places/";
		    	imgLoader.DisplayImage(plImageDir + plImageFile, plImage);
		    	imgLoader.DisplayImage(plImageDir + plImageFile, plLargeImage);
	    	}
	    	
	    	// Start game
	    	if (!isPlCompleted.equals("1")){
	    		// Check internet connection
	    		if (plImage.getDrawable() == null && !cd.isConnectingToInternet()){
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(GameActivity.this);
					alertDialog.setTitle(getResources().getString(R.string.connectDlgTitle));
					alertDialog.setMessage(getResources().getString(R.string.connectDlgMessage));
					alertDialog.setPositiveButton(getResources().getString(R.string.connectDlgRefreshBtn),
					        new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int which) {
									Intent in = getIntent();
							    	in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							    	in.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
									finish();
									startActivity(in);
								}
					        });
					alertDialog.setNegativeButton(getResources().getString(R.string.connectDlgBackBtn),
							new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int which) {
					            	Intent i = new Intent(GameActivity.this, MainActivity.class);
							    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									finish();
									startActivity(i);
					            }
					        });
					alertDialog.show();
				}
				
	    		// generateLetters runs second and resets positionsArray, which the space and tile
	    		// handlers read.
	    		generateSpaces(quizText);
	    		generateLetters(quizText);
	    		
	    		// Each space was already rotated 180° in generateSpaces; rotating the rows too
	    		// leaves the letters upright but reverses their order within each row.
	    		if (langDirection.equals("rtl")){
		    		rotateSpacesGrids();
		    	}

			    // A zero-delay post defers restoring used helps until after onCreate returns; both
			    // restores work on lettersGrid children, which exist only once the grid has built
			    // them.
			    Handler handler = new Handler();
			    handler.postDelayed(new Runnable() {
			        public void run() {
			    	    executeSpaceHelpIfAlreadyUsed();
			    	    executeLettersHelpIfAlreadyUsed();
			        }  
			     }, 0);
			    
			    leftHelps.setVisibility(View.VISIBLE);
			    rightHelps.setVisibility(View.VISIBLE);
			    
			    // Click handlers
			    facebook.setOnClickListener(helpClickHandler);
			    // All five buttons share helpClickHandler, which debounces and then routes by view
			    // id.
			    twitter.setOnClickListener(helpClickHandler);
			    hide.setOnClickListener(helpClickHandler);
			    letter.setOnClickListener(helpClickHandler);
			    solution.setOnClickListener(helpClickHandler);
	    	}
	    }

	    // Back button
		ImageButton back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sou.playSound(R.raw.buttons);
				finish();
			}
		});
		
		// The large photo overlay opens with a zoom-in when the thumbnail is tapped and closes
		// when the overlay itself is tapped.
		final RelativeLayout largeImageLayout = (RelativeLayout) findViewById(R.id.plLargeImageLayout);
		
		plImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				largeImageLayout.setVisibility(View.VISIBLE);
				animZoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
	            largeImageLayout.setAnimation(animZoomIn);
			}
		});
		
		largeImageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				animZoomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_out);
	            largeImageLayout.startAnimation(animZoomOut);
				// The zoom-out plays on a view that is already gone; its animation is cleared when it ends.
				largeImageLayout.setVisibility(View.GONE);
				
				animZoomOut.setAnimationListener(new AnimationListener() {
		            @Override
		            public void onAnimationStart(Animation arg0) {
		            }
		          
		            @Override
		            public void onAnimationRepeat(Animation arg0) {
		            }
		          
		            @Override
		            public void onAnimationEnd(Animation arg0) {
		            	largeImageLayout.clearAnimation() ;
		            }
		        });
			}
		});
			
		// Runs for completed places too, so their used-help buttons also show their saved state.
		setButtonsStateForUsedHelps();
	}

    @Override
    protected void onResume() {  
        super.onResume();
        
        // A placesNum other than "0" announces new places once: the dialog gets placesJSON, and
        // the count is reset to "0" so the notice doesn't repeat on the next resume.
        if (!mSharedPreferences.getString("placesNum", "0").equals("0")){
	    	String title = String.format(getResources().getString(R.string.updatesDlg), mSharedPreferences.getString("placesNum", "0"));
	    	String placesJSON = mSharedPreferences.getString("placesJSON", "");
			
	    	dialog.showDialog(R.layout.blue_dialog, "updatesDlg", title, placesJSON);
	    	
	    	e.putString("placesNum", "0");
	        e.commit();
        }
    }

    @Override
    protected void onDestroy() {
        db.closeDatabase();
        super.onDestroy();
    }
    
    /**
     * Returns false, so no touch event passed here is consumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }
    
    /**
     * Creates one TextView per answer character, sized by screen bucket, and places them in rows
     * of eight. Example: "NEW YORK" gives eight views, all in spacesGrid1, with index 3 as the
     * invisible blank. A character at index 32 or later gets a view but is added to no row.
     */
    public void generateSpaces(String quizText){
    	alphabetSpacesArray = quizText.toCharArray();
    	spacesArray = new ArrayList<HashMap<String, String>>();
    	spaceViews = new TextView[quizText.length()];
    	
    	for (int i = 0; i < quizText.length(); i++){
    		spacesMap = new HashMap<String, String>();
    		spacesMap.put(KEY_SPACE_GAME, Character.toString(quizText.charAt(i)));
    		
    		spacesArray.add(spacesMap);

    		spaceViews[i] = new TextView(GameActivity.this);
    		
    		// Sizes in pixels, used when the screen size bucket is none of the four tested below.
    		int width = 60;
    		int height = 60;
    		int textSize = 40;
    		
    		// Check widths for different screens
        	Configuration config = getResources().getConfiguration();
        	
        	// Large screens in the 7x layout's range, 6.5 to 9 in, get 80 px spaces; other large
        	// screens get 55 px.
        	if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
    				Configuration.SCREENLAYOUT_SIZE_LARGE){
    			if (screenInches > 6.5 && screenInches < 9){
    				width = 80;
    				height = 80;
    				textSize = 40;
    			} else {
    				width = 55;
    				height = 55;
    				textSize = 32;
    			}
    		} else if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
    				Configuration.SCREENLAYOUT_SIZE_NORMAL){
    			// The same test that picks the 4x layout gives 80 px spaces; other normal screens
    			// get 30 px.
    			if (sWidth > 480 && screenInches >= 4 && screenInches <=  5){
    				width = 80;
    				height = 80;
        			textSize = 24;
    			} else {
    				width = 30;
    				height = 30;
    				textSize = 24;
    			}
    		} else if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
    				Configuration.SCREENLAYOUT_SIZE_SMALL){
    			width = 30;
    			height = 30;
    			textSize = 24;
    		} else if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
    				Configuration.SCREENLAYOUT_SIZE_XLARGE){
    			width = 100;
        		height = 96;
        		textSize = 56;
    		}
    		
    		// Configure space
    		spaceViews[i].setLayoutParams(new ViewGroup.LayoutParams(width, height));
    		spaceViews[i].setGravity(Gravity.CENTER);
    		spaceViews[i].setTextColor(Color.WHITE);
    		
    		// In RTL each space is turned 180° by itself so it reads upright once its row is
    		// turned as well.
    		String langDirection = getResources().getString(R.string.langDirection);
	    	if (langDirection.equals("rtl")){
    			rotateView(spaceViews[i]);
	    	}
    		
    		if (Character.toString(quizText.charAt(i)).equals(" ")){
    			// Blanks get a third of the cell width and are INVISIBLE with text " ".
    			// addLetters skips them, and checkIfFinal matches " " against the quiz's own
    			// blank.
    			spaceViews[i].setLayoutParams(new ViewGroup.LayoutParams(width/3, height));
    			spaceViews[i].setBackgroundColor(Color.TRANSPARENT);
    			spaceViews[i].setPadding(0, 0, 0, 0);
    			spaceViews[i].setVisibility(View.INVISIBLE);
    			spaceViews[i].setText(" ");
    		} else {
    			spaceViews[i].setBackgroundResource(R.drawable.letter_space);
        		spaceViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        		spaceViews[i].setTypeface(Typeface.DEFAULT_BOLD);
    		}
    		
    		// Eight spaces per row: index 8 opens spacesGrid2, 16 opens spacesGrid3 and 24 opens
    		// spacesGrid4.
    		if (i < 8){
				spacesGrid1.addView(spaceViews[i]);
    		} else if (i < 16){
				spacesGrid2.addView(spaceViews[i]);
    		} else if (i < 24){
				spacesGrid3.addView(spaceViews[i]);
    		} else if (i < 32){
    			spacesGrid4.addView(spaceViews[i]);
    		}

    		// Each view gets a handler bound to its own index; the handler's constructor
    		// translates it for RTL.
    		spaceViews[i].setOnClickListener(new spacesItemClickHandler(i));
    	}
    }

    /**
     * In RTL a space works on the index mirrored within its row of eight. With 6 spaces, the view
     * at index 0 acts on spaceViews[5].
     */
    private int mirroredInRow(int pos) {
    	// pos - pos % 8 is the row start and adding 7 gives its end, capped at the last index for
    	// a short final row; subtracting the column mirrors pos. With 12 spaces and pos 9: row
    	// start 8, end min(15, 11) = 11, result 11 - 1 = 10.
    	return Math.min(pos - pos % 8 + 7, spaceViews.length - 1) - pos % 8;
    }

    /**
     * Tapping a space returns its placed tile to the grid. Rotation animations move only what is
     * drawn, not the touch area, so in RTL the tap lands on the view whose unrotated slot is under
     * the finger, and the handler acts on the mirrored index instead.
     */
    public class spacesItemClickHandler implements View.OnClickListener {
    	private final int position;
    	
    	public spacesItemClickHandler(int pos) {	
    		String langDirection = getResources().getString(R.string.langDirection);
	    	if (langDirection.equals("rtl")){
	    		position = mirroredInRow(pos);
	    	} else {
	    		position = pos;
	    	}
    	}
    	
		@Override
		public void onClick(View v) {
			TextView spaceText = spaceViews[position];
			
			// Empty spaces and the space holding the revealed letter can't be cleared.
			if (spaceText.getText().equals("") || position == Integer.parseInt(plLetter)){
				return;
			}

			// Finds the mapping for this space, shows its tile again at the same grid index and
			// drops the mapping, so the space counts as empty again.
			for (int i = 0; i < positionsArray.size(); i++){
				if (positionsArray.get(i).get(KEY_SPACE_POSITION).equals(String.valueOf(position))){
					int itemPosition = Integer.parseInt(positionsArray.get(i).get(KEY_LETTER_POSITION));
					View selectedView = lettersGrid.getChildAt(itemPosition);

					// Show letter again
					selectedView.setVisibility(View.VISIBLE);
					// Remove letter from space
					spaceText.setText("");
					
					sou.playSound(R.raw.space);
					
					positionsArray.remove(i);
					break;
				}
			}
		}
	
	}

    /**
     * Builds the tiles: one real tile per non-blank answer character plus random alphabet decoys
     * up to 16 tiles, or answer length + 4 once the answer has 16 or more letters, then shuffles.
     * Example: "NEW YORK" has 7 letters, so 9 decoys bring it to 16; a 17-letter answer gets 4
     * decoys. An answer with no letters yields no tiles.
     */
    public void generateLetters(String quizText){
		final String alphabet = getResources().getString(R.string.alphabet);
		
		// Blank count: "NEW YORK" is 8 long and 7 without blanks, so 1.
		int spacesNum = quizText.length() - quizText.replace(" ", "").length();
    	countSpaces = spacesNum;
    	
    	// Taken before blanks are removed, so indices match spaceViews when checkIfFinal compares
    	// them.
    	alphabetLettersArray = quizText.toCharArray();
		
		lettersArray = new ArrayList<HashMap<String, String>>();

		lettersGrid.setOnTouchListener(new OnTouchListener() {
	        // Consuming ACTION_MOVE stops the grid from scrolling, which keeps
	        // getChildAt(position) pointing at the tile for adapter position position.
	        public boolean onTouch(View v, MotionEvent event) {
	        	// Disable scrolling
	            if (event.getAction() == MotionEvent.ACTION_MOVE) {
	                return true;
	            }
	            return false;
	        }
	    });
		
		quizText = quizText.replace(" ", "");
		
		int gridNum = 16;
		
		for (int i = 0; i < quizText.length(); i++){
			lettersMap = new HashMap<String, String>();

    		lettersMap.put(KEY_LETTER_GAME, Character.toString(quizText.charAt(i)));
    		lettersMap.put("is_real", "1");

    		lettersArray.add(lettersMap);
    		
    		// Decoys are added once, right after the last real letter.
    		if (i == quizText.length()-1){
    			if (quizText.length() >= gridNum){
    				gridNum = quizText.length() + 4;
    			}
    			
	    		for (int j = quizText.length(); j < gridNum; j++){
	                // Decoys may repeat each other or match answer letters; only is_real tells
	                // them apart.
	                Random randomizer = new Random();
					int randomlyPickedElement = randomizer.nextInt(alphabet.length());

					lettersMap = new HashMap<String, String>();
					lettersMap.put(KEY_LETTER_GAME, Character.toString(alphabet.charAt(randomlyPickedElement)));
	        		lettersMap.put("is_real", "0");
	        		lettersArray.add(lettersMap);
	    		}
    		}
		}
		
		// After the shuffle, list index, adapter position and grid child index are the same number
		// in all code below.
		Collections.shuffle(lettersArray);
		
		leAdapter = new LettersAdapter(this, lettersArray);
 
		lettersGrid.setAdapter(leAdapter);
		
		// positionsArray for letters & space positions
		positionsArray = new ArrayList<HashMap<String, String>>();
		// Click event for single list row
		lettersGrid.setOnItemClickListener(lettersItemClickHandler);
    }
    
    /**
     * Time of the last accepted help click, from SystemClock.elapsedRealtime.
     */
    private long mLastClickTime = 0;
    
    private OnItemClickListener lettersItemClickHandler = new OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        	// Ignores taps once every non-blank space holds a tile; the revealed letter counts
        	// because it is in positionsArray. With "NEW YORK", 8 <= 7 + 1 after seven tiles are
        	// placed.
        	if (spaceViews.length <= positionsArray.size() + countSpaces){
        		return;
        	}

    		// INVISIBLE rather than GONE keeps the tile's slot, so the other tiles keep their
    		// indices.
    		lettersGrid.getChildAt(position).setVisibility(View.INVISIBLE);
        	sou.playSound(R.raw.buttons);
        	addLetters(position);
        }
    };
    
    private View.OnClickListener helpClickHandler = new View.OnClickListener() {
        public void onClick(View v) {
        	// Ignore clicks within one second
        	if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }
            // elapsedRealtime counts from boot and doesn't follow wall-clock changes, so the
            // one-second gate holds even if the clock is reset.
            mLastClickTime = SystemClock.elapsedRealtime();

        	sou.playSound(R.raw.buttons);
        	getHelp(v.getId());
        }
    };
    
    /**
     * Writes the tapped tile's letter, uppercased, into the first open space in index order,
     * records the tile-to-space pair and checks the board.
     */
    private void addLetters(int position){
    	for (int i = 0; i < spaceViews.length; i++){
    		TextView spaceText = spaceViews[i];
    		// Skips blanks and filled spaces. A "?" left by the letter help counts as empty. With
    		// && binding tighter, this reads INVISIBLE || (text not "" and not "?").
    		if (spaceText.getVisibility() == View.INVISIBLE || !spaceText.getText().equals("") && !spaceText.getText().equals("?")){
    			continue;
    		}

    		spaceText.setText(lettersArray.get(position).get(KEY_LETTER_GAME).toUpperCase());
    		
    		positionsMap = new HashMap<String, String>();
    		positionsMap.put(KEY_LETTER_POSITION, String.valueOf(position));
    		positionsMap.put(KEY_SPACE_POSITION, String.valueOf(i));
    		
    		positionsArray.add(positionsMap);
    		
    		checkIfFinal();
    		break;
    	}
    }
    
    /**
     * Grades only when every space counts as filled. It walks the spaces in order: a match moves
     * on and reaching the last index means solved, while the first mismatch is a wrong answer.
     * Points drop by 20 per wrong try: 0 tries give 100, 2 give 60, 4 give 20. On a mismatch
     * plTries rises and is saved only while below 4; at 4 the count stays and result keeps its
     * previous value.
     */
    private void checkIfFinal(){
    	int countFilledSpaces = positionsArray.size() + countSpaces;

    	if (spaceViews.length == countFilledSpaces){
    		for (int i = 0; i < spaceViews.length; i++){
    			String answer = String.valueOf(alphabetLettersArray[i]).toUpperCase();
    			
    			if (spaceViews[i].getText().toString().equals(answer)){
    				if (i == spaceViews.length - 1){
    					plPoints = 0;
    					
    					switch (plTries) {
    					case 0:
    						plPoints = 100;
    						break;
    					case 1:
    						plPoints = 80;
    						break;
    					case 2:
    						plPoints = 60;
    						break;
    					case 3:
    						plPoints = 40;
    						break;
    					case 4:
    						plPoints = 20;
    						break;
    					}
    					
    					result = 1;
        	        } else {
    					continue;
    				}
    			} else {
    				if (plTries < 4){
    					plTries ++;
		        	    db.setTries(placeId, plTries);
    					result = 0;
    				}
    			}
            	isRight(result);
    			
    			break;
    		}
    	}
    }
    
    /**
     * A first-try solve (100 points) earns 2 coins, any other positive score 1 and zero earns
     * none; the display is then refreshed from the DB totals.
     */
    private void addCoins(){
    	coins = 0;
    	
    	if (plPoints == 100){
    		coins = 2;
    	} else if (plPoints > 0 && plPoints < 100){
    		coins = 1;
    	}
    	
    	db.addTotalCoins(coins);
    	
    	int totalCoins = getCoinsNumber();
	    coinsValue.setText(String.valueOf(totalCoins));
    }
    
    /**
     * Every graded board raises playingNum. A wrong answer vibrates for 500 ms and shakes the
     * photo area only when the vibrate pref (default 1) is on, then plays a sound and shows the
     * wrong dialog; a right one saves the place as completed with its points, adds coins and shows
     * the correct dialog with the place id.
     */
    private void isRight(int result){
    	e.putInt("playingNum", mSharedPreferences.getInt("playingNum", 0) + 1);
        e.commit();
        
    	if (result == 0){
    		// Vibrate
    		if (mSharedPreferences.getInt("vibrate", 1) == 1){
	    		Vibrator vv = (Vibrator) GameActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
	    		vv.vibrate(500);
	    		
	    	    animShake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
	    	    LinearLayout placeLayout = (LinearLayout) findViewById(R.id.placeLayout);
	    	    placeLayout.startAnimation(animShake);
    		}
    		sou.playSound(R.raw.wrong_crowd);
    		dialog.showDialog(R.layout.red_dialog, "wrongDlg", getResources().getString(R.string.wrongDlg), null);
    	} else {
    		sou.playSound(R.raw.right_crowd);
    		// Save to DB
    		db.setPlaceCompleted(placeId, plPoints);
    		addCoins();
    		dialog.showDialog(R.layout.correct_dialog, "correctDlg", getResources().getString(R.string.correctDlg), placeId);
    	}
    	
    	// Check number of playing clicks
        if (mSharedPreferences.getInt("playingNum", 0) >= 5){
        	// Every fifth graded board schedules the interstitial and resets the counter.
        	showInterstitialAd();
        	
        	e.putInt("playingNum", 0);
            e.commit();
        }
    }

    // For Google AdMob
    public void showInterstitialAd() {
        // Checks the ad 3 s later; one that hasn't loaded by then is skipped.
        Handler handler = new Handler();
	    
	    handler.postDelayed(new Runnable() {
	        public void run() {
	            if (interstitial.isLoaded()) {
	                interstitial.show();
	            }
	        }
	     }, 3000);
    }
    
    // Apply helps
	public void getHelp(int viewId){
    	// Get coins
		int availableCoins = Integer.parseInt(coinsValue.getText().toString());
		
		// If help is already used
		int isHelpUsed = isHelpUsed(viewId);
		
		// If not used check price and coins count
		boolean isNotEnoughFacebook = (viewId == R.id.facebook && availableCoins < 5);
		// A help already used runs again at no cost and without a dialog. Otherwise hide, letter
		// and the two share helps need 5 coins and the solution 10: with a balance of 7 the letter
		// help is offered but the solution shows the no-coins dialog. With enough coins the help
		// id is remembered and a confirmation dialog opens.
		boolean isNotEnoughTwitter = (viewId == R.id.twitter && availableCoins < 5);
		boolean isNotEnoughHide = (viewId == R.id.hide && availableCoins < 5);
		boolean isNotEnoughLetter = (viewId == R.id.letter && availableCoins < 5);
		boolean isNotEnoughSolution = (viewId == R.id.solution && availableCoins < 10);
		
    	String message = "";

		if (isHelpUsed == 1){
			// Execute the help directly
		    executeHelp(viewId);
		} else if (isNotEnoughFacebook || isNotEnoughTwitter || isNotEnoughHide || isNotEnoughLetter || isNotEnoughSolution){
			dialog.showDialog(R.layout.blue_dialog, "noCoinsDlg", getResources().getString(R.string.noCoinsDlg), null);
		} else {
	    	switch (viewId) {
			case R.id.facebook:
				message = getResources().getString(R.string.facebookHelpDlg);
				break;
			case R.id.twitter:
				message = getResources().getString(R.string.twitterHelpDlg);
				break;
			case R.id.hide:
				message = getResources().getString(R.string.hideHelpDlg);
				break;
			case R.id.letter:
				message = getResources().getString(R.string.letterHelpDlg);
				break;
			case R.id.solution:
				message = getResources().getString(R.string.solutionHelpDlg);
				break;
			}
			
			globalViewId = viewId;

			dialog.showDialog(R.layout.blue_dialog, "helpDlg", message, null);
		}
    }

	/**
	 * Re-queries this place's help flags into the shared cursor c, closing the one held before,
	 * and returns the flag for the given button, 1 when used. Returns 0 when there is no help row
	 * or the id isn't one of the five buttons.
	 */
	private int isHelpUsed(int viewId){
		c.close();
		c = db.getHelpState(placeId);
		if (c.getCount() != 0){
			switch (viewId) {
			case R.id.facebook:
				return c.getInt(c.getColumnIndex("he_facebook"));
			case R.id.twitter:
				return c.getInt(c.getColumnIndex("he_twitter"));
			case R.id.hide:
				return c.getInt(c.getColumnIndex("he_hide"));
			case R.id.letter:
				return c.getInt(c.getColumnIndex("he_letter"));
			case R.id.solution:
				return c.getInt(c.getColumnIndex("he_solution"));
			}
		}
		
		return 0;
	}
	
	/**
	 * Restores button looks from saved flags: a used hide help, and a used letter help with a
	 * stored position, are selected and disabled; used share helps are only dimmed to alpha 140 of
	 * 255 and stay clickable, since getHelp replays used helps for free.
	 */
	private void setButtonsStateForUsedHelps(){
		c.close();
		c = db.getHelpState(placeId);
		if (c.getCount() != 0){
			// Hide
			if (c.getInt(c.getColumnIndex("he_hide")) == 1){
				hide.setSelected(true);
				hide.setEnabled(false);
			}
			// Letter
			if (c.getInt(c.getColumnIndex("he_letter")) == 1 && !plLetter.equals("1000")){
				letter.setSelected(true);
				letter.setEnabled(false);
			}
			// Facebook
			if (c.getInt(c.getColumnIndex("he_facebook")) == 1){
				facebook.setAlpha(140);
			}
			// Twitter
			if (c.getInt(c.getColumnIndex("he_twitter")) == 1){
				twitter.setAlpha(140);
			}
		}
	}
	
	/**
	 * Marks the help used in the DB first, then applies it: the share helps open a browser intent
	 * with a link built from siteUrl and plWebId, hide removes the decoys, letter starts the
	 * reveal mode and solution shows the stored answer in a dialog.
	 */
	public void executeHelp(int viewId){
    	switch (viewId) {
		case R.id.facebook:
			db.updateHelpState(placeId, "he_facebook");
			
			urlToShare = siteUrl + "site/show_level/" + String.valueOf(plWebId);
			
			String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + urlToShare;

			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl)));
			break;
		case R.id.twitter:
			db.updateHelpState(placeId, "he_twitter");
			
			urlToShare = siteUrl + "site/show_place/" + String.valueOf(plWebId);
			
			// Only the tweet text is URL-encoded; it carries the message and the link together.
			String tweetUrl = String
				    .format("https://twitter.com/intent/tweet?text=%s",
				            urlEncode(getResources().getString(R.string.twitterHelpMessage) +" "+ urlToShare));

			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl)));
            break;
		case R.id.hide:
			db.updateHelpState(placeId, "he_hide");
			sou.playSound(R.raw.explosion);
    		
			animBlink = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);

			// Disabled right away, so the hide help can't be started twice on this screen.
			hide.setSelected(true);
			hide.setEnabled(false);
			
			// Each decoy tile is hidden; a decoy that sits in a space is first taken out, clearing
			// that space and removing its mapping.
			for (int i = 0; i < lettersArray.size(); i++){
				if (lettersArray.get(i).get("is_real").equals("0")){
					for (int n = 0; n < positionsArray.size(); n++){
						if (positionsArray.get(n).get(KEY_LETTER_POSITION).equals(String.valueOf(i))){
							// Remove letter and position
							String spacePosition = positionsArray.get(n).get(KEY_SPACE_POSITION);
							
							spaceViews[Integer.parseInt(spacePosition)].setText("");
							positionsArray.remove(n);
						}
					}
					
					lettersGrid.getChildAt(i).setAnimation(animBlink);
					lettersGrid.getChildAt(i).setVisibility(View.INVISIBLE);
				}
			}
			break;
		case R.id.letter:
			db.updateHelpState(placeId, "he_letter");
			
			animBlink = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
			
			isLetterHelpOn = 1;

			// In RTL the loop runs from the last index down, position = length - 1 - i; every
			// empty visible space gets a "?" either way.
			for (int i = 0; i < spaceViews.length; i++){
				int position;
				if (getResources().getString(R.string.langDirection).equals("rtl")){
		    		position = Math.abs(i - (spaceViews.length - 1));
		    	} else {
		    		position = i;
		    	}
				
				TextView spaceText = spaceViews[position];
				
			    // Only empty spaces become pick targets; blanks and filled spaces keep their
			    // handlers.
			    if (spaceText.getVisibility() == View.INVISIBLE || !spaceText.getText().equals("")){
					continue;
				}
			    
				spaceText.setText("?");
				
				final int pos = position;
				
				// Replaces the space's normal handler until stopLetterHelp restores it.
				spaceText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int correctPosition;
			    		if (getResources().getString(R.string.langDirection).equals("rtl")){
				    		// The revealed index is the tapped view's mirror, as in spacesItemClickHandler.
				    		correctPosition = mirroredInRow(pos);
				    	} else {
				    		correctPosition = pos;
				    	}
						
						// Acts only if the target still shows "?": it moves a real matching tile
						// onto the space through hideLetter, writes the answer letter in yellow,
						// stores the index as plLetter and in the DB, then ends the mode and
						// checks the board, since the reveal may fill the last open space.
						if (spaceViews[correctPosition].getText().equals("?")){
					    	letter.setSelected(true);
							letter.setEnabled(false);
							
							hideLetter(correctPosition);
							
							spaceViews[correctPosition].setText(String.valueOf(alphabetSpacesArray[correctPosition]).toUpperCase());
							spaceViews[correctPosition].setTextColor(Color.YELLOW);
							
							// Refresh coins
							coinsValue.setText(String.valueOf(getCoinsNumber()));
							
							// Save helper state to DB
						    db.addLetterHelpPos(placeId, String.valueOf(correctPosition));
						    plLetter = String.valueOf(correctPosition);
						    
						    // Stop letter help
						    stopLetterHelp();
						    checkIfFinal();
						}
					}
				});
				
				animShakeLetter = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake_letter);
				
				// While "?" targets are shown, tapping a tile only warns with a toast and, when
				// vibrate is on, a shake; the same listener is set again for each empty space.
				lettersGrid.setOnItemClickListener(new OnItemClickListener() {
			        @Override
			        public void onItemClick(AdapterView<?> parent, View viewItem,
			            int position, long id) {	        	
			        	Toast.makeText(GameActivity.this, getResources().getString(R.string.stopLetterHelp), Toast.LENGTH_LONG).show();
		        		
		        		if (mSharedPreferences.getInt("vibrate", 1) == 1){
		        			Vibrator vv = (Vibrator) GameActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
		        			vv.vibrate(500);
		        			
		        			animShake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
		        			lettersGrid.startAnimation(animShake);
		        		}
			        }
			    });
			}
			break;
		case R.id.solution:
			db.updateHelpState(placeId, "he_solution");
			dialog.showDialog(R.layout.red_dialog, "solutionDlg", plSolution, null);
			break;
		}		
	}
    
    /**
     * Attaches a real tile carrying the revealed letter to the given space. A visible matching
     * tile is preferred; if every matching real tile is already placed, the last one seen is
     * pulled out of a space where it is wrong and reassigned here. Example: answer "PARIS", reveal
     * index 0 while the only P tile sits in space 3: space 3 is cleared and the P tile is mapped
     * to space 0.
     */
    private void hideLetter(int position){
		int letterPosition = 0;
		boolean isLetter = false;
		String spaceLetter = String.valueOf(alphabetSpacesArray[position]).toUpperCase();

		for (int n = 0; n < lettersGrid.getChildCount(); n++){
			View selectedView = lettersGrid.getChildAt(n);
			
			TextView letterBtn = (TextView) selectedView.findViewById(R.id.letterButton);

			// Matches the tile's shown text against the uppercased answer letter and skips decoys
			// even when they show the same letter.
			if (letterBtn.getText().equals(spaceLetter) && lettersArray.get(n).get("is_real").equals("1")){
				if (selectedView.getVisibility() == View.INVISIBLE){
					letterPosition = n;
				} else {
					// Add position
					positionsMap = new HashMap<String, String>();
					positionsMap.put(KEY_LETTER_POSITION, String.valueOf(n));
					positionsMap.put(KEY_SPACE_POSITION, String.valueOf(position));
					positionsArray.add(positionsMap);
					
                    // Hide letter
                    selectedView.setAnimation(animBlink);
					selectedView.setVisibility(View.INVISIBLE);
					isLetter = true;
					break;
				}
			}
		}
		
		if (isLetter == false){
			for (int i = 0; i < positionsArray.size(); i++){
				// Get letter
				int itemPosition = Integer.parseInt(positionsArray.get(i).get(KEY_LETTER_POSITION));
				int itemIndex = Integer.parseInt(positionsArray.get(i).get(KEY_SPACE_POSITION));
				
				if (itemPosition == letterPosition){
					// Get letter
					String spaceChar = String.valueOf(alphabetSpacesArray[itemIndex]).toUpperCase();
					TextView spaceText = spaceViews[itemIndex];
					
					// A tile that already sits in a space where it is correct keeps that mapping.
					if (!spaceText.getText().equals(spaceChar)){
						spaceText.setText("");

	                    // Remove letter and index
						positionsArray.remove(i);
					}
				}
			}
			
            View selectedView = lettersGrid.getChildAt(letterPosition);
	        // Add position
			positionsMap = new HashMap<String, String>();
			positionsMap.put(KEY_LETTER_POSITION, String.valueOf(letterPosition));
			positionsMap.put(KEY_SPACE_POSITION, String.valueOf(position));
			positionsArray.add(positionsMap);
			
            // Hide letter
            selectedView.setAnimation(animBlink);
			selectedView.setVisibility(View.INVISIBLE);
		}
	}

    /**
     * Ends the reveal mode: leftover "?" marks are cleared, and every visible space and the grid
     * get their normal handlers back; the handler built here with index i mirrors it for RTL just
     * as in generateSpaces.
     */
    public void stopLetterHelp(){
    	isLetterHelpOn = 0;

		for (int i = 0; i < spaceViews.length; i++){
			TextView spaceText = spaceViews[i];
			
		    if (spaceText.getVisibility() == View.INVISIBLE){
				continue;
			}
		    
		    if (spaceText.getText().equals("?")){
				spaceText.setText("");
			}
		    
			spaceViews[i].setOnClickListener(new spacesItemClickHandler(i));
		}
		
		lettersGrid.setOnItemClickListener(lettersItemClickHandler);
    }
    
    /**
     * On reopening a place whose letter was revealed, writes that letter in yellow at the stored
     * index; once the grid has children, the first real tile with that letter is mapped to it and
     * set GONE. The mapping makes the space count as filled in the full-board checks.
     */
    public void executeSpaceHelpIfAlreadyUsed(){
    	// Check if letter help has been used
    	int isLetterUsed = isHelpUsed(R.id.letter);
    	if (isLetterUsed == 1 && !plLetter.equals("1000")){
    		final int availableLetter = Integer.parseInt(plLetter);
    		
    		// Get letter
    		TextView spaceText = spaceViews[availableLetter];
    		spaceText.setText(String.valueOf(alphabetSpacesArray[availableLetter]).toUpperCase());
			spaceText.setTextColor(Color.YELLOW);
    		
    		lettersGrid.post(new Runnable() {
                public void run() {
                	for (int n = 0; n < lettersGrid.getChildCount(); n++){
            			View selectedView = lettersGrid.getChildAt(n);
            			
            			TextView letterBtn = (TextView) selectedView.findViewById(R.id.letterButton);
            			
        				String spaceChar = String.valueOf(alphabetSpacesArray[availableLetter]).toUpperCase();

            			// Only the first matching real tile is taken; any other tile with the same
            			// letter stays available.
            			if (letterBtn.getText().equals(spaceChar) && lettersArray.get(n).get("is_real").equals("1")){
							// Add position
							positionsMap = new HashMap<String, String>();
							positionsMap.put(KEY_LETTER_POSITION, String.valueOf(n));
							positionsMap.put(KEY_SPACE_POSITION, String.valueOf(availableLetter));
							positionsArray.add(positionsMap);
							
            				// Disable letter
            				selectedView.setVisibility(View.GONE);
            				break;
            			}
            		}
                }
    		});
    	}
    }

    /**
     * On reopening a place after the hide help, hides every decoy tile again; each hide is posted
     * so it runs once the grid has children.
     */
    public void executeLettersHelpIfAlreadyUsed(){
    	// Check if hide letter has been used
    	int isHide = isHelpUsed(R.id.hide);
    	if (isHide == 1){
    		for (int gridCount = 0; gridCount < lettersArray.size(); gridCount++){
    			if (lettersArray.get(gridCount).get("is_real").equals("0")){
    				final int gridNum = gridCount;
    				lettersGrid.post(new Runnable() {
		                public void run() {
		        			lettersGrid.getChildAt(gridNum).setVisibility(View.INVISIBLE);
		                }
		    		});
    			}
    		}
    	}
    }
    
    private static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run; the checked exception is rethrown unchecked.
            Log.wtf("encoder error", "UTF-8 should always be supported", e);
            throw new RuntimeException("URLEncoder.encode() failed for " + s);
        }
    }
	
	public int getTotalScoreNumber(){    	
    	Cursor totalScore = db.getTotalScore();
    	// Reads total_score from the DAO cursor's current row without moving it.
    	return totalScore.getInt(totalScore.getColumnIndex("total_score"));
    }
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// Besides the default finish, reopens MainActivity with CLEAR_TOP, which drops activities
		// above an existing MainActivity instance, and with no transition animation.
		Intent in = new Intent(GameActivity.this, MainActivity.class);
		in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		in.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		startActivity(in);
		
	}

	public int getCoinsNumber(){
    	Cursor coinsCount = db.getCoinsCount();
    	// Balance is earned minus spent: 30 total and 15 used give 15.
    	return coinsCount.getInt(coinsCount.getColumnIndex("total_coins")) - coinsCount.getInt(coinsCount.getColumnIndex("used_coins"));
    }
    
    public void countUsingNumForRating(){
    	e.putInt("usingNum", mSharedPreferences.getInt("usingNum", 0) + 1);
        e.commit();
    	
    	// From the eighth counted opening onward, each one schedules a check 3 s later that shows
    	// the rating dialog with the store link when a connection is present.
    	if (mSharedPreferences.getInt("usingNum", 0) >= 8){
    		// Ask user to rate app
    		new Handler().postDelayed(new Runnable() {
    	   		public void run() {
			    	cd = new ConnectionDetector(GameActivity.this);
			        if (cd.isConnectingToInternet()){
				    	final String title = getResources().getString(R.string.rateDlg);
			    		
			    		dialog.showDialog(R.layout.blue_dialog, "rateDlg", title, marketLink);
			        }
    	   		}
    	    }, 3000);
    	}
    }

    public void rotateView(TextView l) {
   	    // A zero-length 180° turn about the view's centre; fillAfter keeps it drawn upside down,
   	    // while layout and touch areas stay unrotated.
   	    RotateAnimation animation =new RotateAnimation(0, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f); 
   	    animation.setDuration(0);
   	    animation.setFillAfter(true);
   	    l.startAnimation(animation);
   	 }
    
    public void rotateSpacesGrids(){
   	    // The same zero-length turn on each row; together with each space's own turn, letters read
   	    // upright while their order within a row is reversed.
   	    RotateAnimation animation =new RotateAnimation(0, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f); 
   	    animation.setDuration(0);
   	    animation.setFillAfter(true);
   	    spacesGrid1.startAnimation(animation);
   	    spacesGrid2.startAnimation(animation);
   	    spacesGrid3.startAnimation(animation);
   	    spacesGrid4.startAnimation(animation);
   	 }

	/**
	 * Overrides of BaseGameActivity's sign-in callbacks, left empty, so this screen does nothing
	 * on either result.
	 */
	@Override
	public void onSignInFailed() {
	}

	@Override
	public void onSignInSucceeded() {
	}
}
