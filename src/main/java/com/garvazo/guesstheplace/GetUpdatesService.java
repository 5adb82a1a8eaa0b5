package com.garvazo.guesstheplace;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Imports places from the "json" extra. onStartCommand sets context and db before onHandleIntent
 * runs on the worker thread.
 */
public class GetUpdatesService extends IntentService{
	
	Context context;
	String jsonExtra;
	DAO db;
	Cursor c;
	String siteUrl, plImageDir;
	
	public ImageLoader imgLoader;
	
	JSONArray entries = null;
	JSONObject json;
	JSONArray places = null;
	
	private NotificationManager nm;
	private ConnectionDetector cd;
	int mCount, mMax;
	RemoteViews contentView;
	Notification mNotification;

/**************************************************************************
************   Variables to check the SD Card availability   ***************
*******************************************************************************/

    	Boolean isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    	Handler mHandler = new Handler(); 
	
/*******************************************************************************/
	
	public GetUpdatesService() {
		super("getUpdatesService");
	}
	
	/**
	 * Closes the handler this service's DAO opened.
	 */
	@Override        
    public void onDestroy() {
    	db.closeDatabase();
    	super.onDestroy();
    	
    }

	// This method do the entire work
	@Override
	protected void onHandleIntent(Intent intent){
		
		Bundle extras = intent.getExtras();
		// With no extras, jsonExtra stays null and is passed on as is.
		if (extras != null) {
			jsonExtra = extras.getString("json");
		}
		
		
/*******************************************************************************
****************      Check Internet connection      ***************************
*******************************************************************************/

// Checking if there is Internet connection available
		cd = new ConnectionDetector( context);
		// Without a connection, only the message is shown and nothing is downloaded.
		if(!cd.isConnectingToInternet()){
			// Since there is no Internet connection, just notify the user with a message. A
			// service has no window for a dialog, so a toast is posted to the main thread.
			mHandler.post(new Runnable() {
	  			public void run() {
	  				Toast.makeText( context, context.getResources().getString(R.string.internetErrorDlgMessage), Toast.LENGTH_LONG).show();
	  			}
	  	     });

// Finishing the execution of service here.
		} else {
/*******************************************************************************
************   Prepare a Custom Notification to show the progress   ************
*******************************************************************************/
						
			String downloading= context.getResources().getString(R.string.downloadingInitializing);
			
		contentView = new RemoteViews(getPackageName(), R.layout.download_progress);
		contentView.setImageViewResource(R.id.status_icon, R.drawable.app_icon_medium);
		contentView.setTextViewText(R.id.status_text, downloading);
		// The maximum starts at 100; the loop later replaces it with the number of places.
		contentView.setProgressBar(R.id.status_progress, 100, 0, false);
		
		 
				 Intent notificationIntent = new Intent(context, SettingsActivity.class);
				 notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);				 
				 PendingIntent contentIntent = PendingIntent.getActivity(this.getApplicationContext(),
						 0, notificationIntent,  PendingIntent.FLAG_UPDATE_CURRENT);
	  
	         mNotification =
	            new NotificationCompat.Builder( context)
	                    .setTicker(context.getResources().getString(R.string.downloadingInitializing))
	                    .setSmallIcon(R.drawable.app_icon_sml)
	                    .setContentIntent(contentIntent)
	                    .build();
	         // The custom layout is set on the built notification so the progress views replace
	         // the default content.
	         mNotification.contentView = contentView;
	    
	         nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    
	        
	         // The progress and success notifications share id 1, so each update replaces the
	         // previous one.
	         nm.notify(1, mNotification); 
	         // getUpdates waits for its own thread, so onHandleIntent returns, and the service
	         // closes its database, only once the import finishes.
	         getUpdates(jsonExtra);
			}
	}
	    
	

		/*******************************************************************************
		***************** Initializing the service : Prepare variables  *****************
		********************************************************************************/

	@Override
	public int onStartCommand( Intent intent, int flags, int startId ) {
		
		// Runs on the main thread before super queues the intent, so these fields are ready before
		// onHandleIntent uses them.
		context = getApplicationContext();
	    if (db == null) {
	    	db = new DAO(context);
	    	db.open();
	    }
		siteUrl = context.getResources().getString(R.string.siteUrl);
		plImageDir = siteUrl + "global/uploads/places/";
		imgLoader = new ImageLoader(context);
		
		
		return super.onStartCommand(intent, flags, startId);
	}
	

/*****************************************************************************************	
****************     This method stores the places of the JSON data     *******************
******************************************************************************************/

	public void getUpdates(final String jsonData){		
		Thread t = new Thread(new Runnable() {
		    public void run() {
		    	mCount = 0;
		    	 		    	

		    	try {		    		
		    		// Init the JSON List into an Array to work with Data
		    		json = new JSONObject(jsonData);					
					places = json.getJSONArray("places");
					mMax = places.length();
					
					// Each entry's _plid is stored as pl_web_id. A non-numeric _plid throws
					// NumberFormatException, which the JSONException catch does not handle.
					for(int i = 0; i < places.length(); i++){
						JSONObject place = places.getJSONObject(i);	
						
						// Storing each json item in variable
						String _plid = place.getString("_plid");
						String pl_name = place.getString("pl_name");
						String pl_country = place.getString("pl_country");
						String pl_city = place.getString("pl_city");
						int pl_is_country = place.getInt("pl_is_country");
						String pl_image = place.getString("pl_image");
						String pl_wikipedia = place.getString("pl_wikipedia");

						db.addPlace(pl_name, pl_country, pl_city, pl_is_country, pl_image, pl_wikipedia, Integer.parseInt(_plid));
						
					
					// Show notification messages at the upper bar by the process of adding data
									
		            mCount++;
		             
		             // For example, 3 of 8 places gives 37%. The cast truncates, so 100% shows
		             // only on the last entry.
		             String progressText=context.getResources().getString(R.string.downloadingProgressBar)+" "+(int)((mCount /(double) mMax )*100)+"%";
	               

	                contentView.setTextViewText(R.id.status_text, progressText);	   
	               contentView.setProgressBar(R.id.status_progress, mMax, mCount, false);
	               mNotification.contentView = contentView;
	               nm.notify(1, mNotification);
					}
					
					// True once all entries are processed, also for an empty places array.
					if (mCount == mMax) {
						

						 
				         // Removes the progress notification before the success notice is posted.
				         nm.cancelAll();
				         
				         Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
	   			                R.drawable.app_icon_medium);	 
				     

				         
				         NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context)
				         .setTicker(context.getResources().getString(R.string.updateSuccess))
				         .setLargeIcon(largeIcon)
				         .setSmallIcon(R.drawable.app_icon_sml)
				         .setContentTitle("Guess The Place")
				         .setContentText(context.getResources().getString(R.string.updateSuccess))
				         .setAutoCancel(true);

		        
				         PendingIntent resultPendingIntent = PendingIntent.getActivity(GetUpdatesService.this.getApplicationContext(), 0, new Intent(),
                                 PendingIntent.FLAG_UPDATE_CURRENT);
				         mNotifyBuilder.setContentIntent(resultPendingIntent);
				         
				         NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				         mNotificationManager.notify(1, mNotifyBuilder.build());
				         
 
						 }

		    	} catch (JSONException e) {
					e.printStackTrace();
					nm.cancelAll();
				}    

		    } 

		  });

		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}


		 }
 
/*******************************************************************************
*************            Download Images Method         *************************
*******************************************************************************/
 
		 public String downloadImage(String urlS, String plImage, String plName){  
			 String fileName = "";
			//the put the pathname in a String variable
		    String path = (Environment.getExternalStorageDirectory()).getAbsolutePath()
                    + "/Guess The Place/"+plName+"/";
			    Log.d("path", path);
		    // RUN THIS LINE FOR CREATING THE DIRECTORY
		    new File(path).mkdirs();	 

		    try   
		    {	         
		      URL url = new URL(urlS);  
		      HttpURLConnection conn= (HttpURLConnection) url.openConnection();        
		      conn.setDoInput(true);
		      conn.connect();		           
		      InputStream is = conn.getInputStream();		            
		      Bitmap myBitmap  = BitmapFactory.decodeStream(is); 
		      is.close();
		      conn.disconnect();

		    // NOW WE COULD CREATE THE ACTUAL FILE
					    File myFile = new File(path, plImage+ ".png");
					   myFile.getParentFile().mkdirs();
					   myFile.createNewFile();
					    // THEN WE COULD WRITE THE IMAGE TO THE EXTERNAL STORAGE AS PNG
					    //FOLLOWING LINES TELL FROM WHERE TO READ AND WHERE TO STORE THE IMAGE

					    fileName = (plImage + ".png");		
					 FileOutputStream output = new FileOutputStream(path+fileName);
					 ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
					 // PNG is lossless, so the quality value 85 has no effect.
					 myBitmap.compress(Bitmap.CompressFormat.PNG, 85, bytearrayoutputstream);
					 output.write(bytearrayoutputstream.toByteArray());
					 output.close();

		    }   
		    catch (Exception e) { 
		    	e.printStackTrace();
		    	fileName = "";
		    }

		   
		    
		    return fileName;
		        
		        }		
 
 
}
