package com.valtatec.sdk;

import android.content.Context;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.Collection;
import java.util.HashMap;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.service.RangedBeacon;
import org.altbeacon.beacon.startup.RegionBootstrap;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/** 
 * Entry point of the valtaTec SDK: sets up beacon scanning, regions and triggers.
 */
public class ValtatecManager   {

    
    //Settings SDK
    public static final String SDK_VERSION = "AN/v1.0.1";

    /**
     * Tag used for all log lines written by this class.
     */
    private static final String TAG = "ValtatecManager";

    // The scan period when the app is in the foreground
    public static final long DEFAULT_FOREGROUND_SCAN_PERIOD   = 1100;
    /**
     * A between-scan period of 0 runs 1100 ms scan cycles back to back while the app is in the
     * foreground.
     */
    public static final long DEFAULT_FOREGROUND_BETWEEN_SCAN_PERIOD  = 0;
    // The scan period when the app is in the background
    public static final long DEFAULT_BACKGROUND_SCAN_PERIOD   = 3000;
    /**
     * In the background a 3000 ms scan is followed by a 30000 ms pause, so one scan starts about
     * every 33 s.
     */
    public static final long DEFAULT_BACKGROUND_BETWEEN_SCAN_PERIOD  = 30000;

    /**
     * Result of verifyCapabilities; only CAP_OK means scanning can be used.
     */
    public static enum VerifiedCapability
    {
        CAP_OK,
        CAP_BLUETOOTH_DISABLED,
        CAP_SDK_TOO_OLD,
        CAP_BLUETOOTH_LE_NOT_AVAILABLE
    };
    
    //Globals for this class
    protected static ValtatecManager client = null;
   
    //Everything for this class
    public    Context    sContext;
    
    private BeaconManager beaconMgr = null;
    private RegionBootstrap regionBootstrap;
    private JSONObject curUser = null;
    
    /**
     * Constructor, stores the given context.
     */
    protected ValtatecManager(Context context) {
      sContext = context;
    }

    /**
     * Singleton
     *
     * @param context (its application context is used)
     * @return the single instance of the ValtatecManager
     */
    public static ValtatecManager getInstanceForApplication(Context context) {
        // Only the first call creates the instance; later calls return it and ignore their
        // context.
        if (client == null) {
        	Cos.log(TAG,"ibneaconManager instance creation");
            // The application context is stored so the singleton does not keep an Activity alive.
            client = new ValtatecManager(context.getApplicationContext());
        }
        return client;
    }

    /**
     * Returns null until getInstanceForApplication has run once.
     */
    public static ValtatecManager getSharedInstance() {
        return client;
    }
    
    public static Context getAppContext() {return (client!=null) ? client.sContext : null; } //Returns null instead of throwing when there is no instance yet.
    /**
     * Stays null until initialize has run on API 18 or higher.
     */
    public static BeaconManager getBeaconManager() { return (client!=null) ? client.beaconMgr : null; }
    public BeaconManager getBeaconMgr() { return this.beaconMgr; }
    public static JSONObject getCurUser() { return (client!=null) ? client.curUser : null; }


    /**
    * Initialize the SDK
    *
    * @param clientId (clientid of your valtaTec customer account)
    * @param ClientSecret (secret of your valtaTec customer account)
    */
    public void initialize(String clientId, String ClientSecret) {
        Log.w(TAG, "*** ValtaTec SDK ***");
        // Below API 18 this returns before ApiClient and beaconMgr are set up, so beaconMgr stays
        // null for the life of the instance.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Log.w(TAG, "Valtatec not supported prior to SDK 18.  Method invocation will be ignored");
            return;
        }

        // ApiClient must be ready before refresh or serviceConnect trigger any server call.
        ApiClient.init(clientId,ClientSecret,sContext);

        BeaconManager.setDebug(true);
        // Ranging samples older than 4000 ms no longer count toward a beacon's averaged distance.
        RangedBeacon.setSampleExpirationMilliseconds(4000);

        // Apply beacon manager settings
        //
        beaconMgr = BeaconManager.getInstanceForApplication(sContext);

        //Set default beacon parser
        beaconMgr.getBeaconParsers().add(new BeaconParser()
            .setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25"));

        //Bind to beaconManager
        //Only possible when the context itself is a BeaconConsumer.
        if ( BeaconConsumer.class.isInstance(sContext) ) {
          // sContext is an application context, so this bind only happens when the Application
          // class itself implements BeaconConsumer.
          Cos.log(TAG, "Bind consumer");
          beaconMgr.bind((BeaconConsumer) sContext);
        }

        // Loads the stored regions and beacons and resets in-region state. This must run before
        // serviceConnect, whose attachRegions(null) reads the loaded regions.
        RegionInfo.initRegions();
        Triggers.initTriggers();

        //Set scan times
        Cos.log(TAG, "Scanspeed Foreground: " + DEFAULT_FOREGROUND_SCAN_PERIOD + "/" + DEFAULT_FOREGROUND_BETWEEN_SCAN_PERIOD
            + " Background: "+ DEFAULT_BACKGROUND_SCAN_PERIOD + "/" +DEFAULT_BACKGROUND_BETWEEN_SCAN_PERIOD);

        // These are the resting values; didEnterRegion and didExitRegion switch the background
        // pair while inside a region.
        beaconMgr.setForegroundScanPeriod(DEFAULT_FOREGROUND_SCAN_PERIOD);
        beaconMgr.setForegroundBetweenScanPeriod(DEFAULT_FOREGROUND_BETWEEN_SCAN_PERIOD);
        beaconMgr.setBackgroundScanPeriod(DEFAULT_BACKGROUND_SCAN_PERIOD);
        beaconMgr.setBackgroundBetweenScanPeriod(DEFAULT_BACKGROUND_BETWEEN_SCAN_PERIOD);
    }


    /**
    * Attach a user to the SDK
    *
    * @param user (user properties)
    */
    public void attachUser(final HashMap<String, String> user) {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
        Log.w(TAG, "Valtatec not supported prior to SDK 18.  Method invocation will be ignored");
        return;
      }
      // Replaces any earlier user completely.
      curUser = new JSONObject(user);

      //Switch to beta if we detect this is a 'betauser', otherwise use production
      try {
        // A user without a "name" entry is not a beta user.
        if (user.get("name") == null || user.get("name").indexOf("betauser") < 0) {
          ApiClient.bProduction=true; //Disable Beta
        }
        else {
          ApiClient.bProduction=false; //Enable Beta
        }
      } catch (Exception e) {}
      
    }

    /**
     * Detach the current user
     */
    public void detachUser() {
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
    		Log.w(TAG, "Valtatec not supported prior to SDK 18.  Method invocation will be ignored");
    		return;
    	}
    	curUser = null;
    }
    
    /**
     * Refresh all information from the server
     */
    public void refresh() {
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
    		Log.w(TAG, "Valtatec not supported prior to SDK 18.  Method invocation will be ignored");
    		return;
    	}
    	// Starts a chain where each request runs only after the previous one succeeds: regions,
    	// then beacons, then device info, then triggers.
    	refreshRegions();
    }

    /**
     * Check whether this device can scan for beacons
     *
     * @return the capability state
     */
    public VerifiedCapability verifyCapabilities()
    {
      // Checked first because beaconMgr is null when initialize returned early below API 18.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
        return VerifiedCapability.CAP_SDK_TOO_OLD;
      try {
        // checkAvailability throws a RuntimeException when the device has no Bluetooth LE. A null
        // beaconMgr, when initialize was never called, lands in the same catch.
        if (!beaconMgr.checkAvailability() ) {
          return VerifiedCapability.CAP_BLUETOOTH_DISABLED;
        }
      } catch (RuntimeException e) {
        return VerifiedCapability.CAP_BLUETOOTH_LE_NOT_AVAILABLE;
      }
      return VerifiedCapability.CAP_OK;

    }

    /**
     * Check capabilities and show an alert when something is missing
     */
    public void verifyCapabilitiesAndShowMessage(Context context)
    {
      // CAP_OK matches no case, so no alert is shown.
      switch ( verifyCapabilities() )
      {
        case CAP_BLUETOOTH_DISABLED:
          Cos.showAlert(context, "Bluetooth not enabled", "Please enable bluetooth in settings and restart this application.");
          break;
        case CAP_BLUETOOTH_LE_NOT_AVAILABLE:
          Cos.showAlert(context,  "Bluetooth LE not available", "Sorry, this device does not support Bluetooth LE.");
          break;
        case CAP_SDK_TOO_OLD:
          Cos.showAlert(context, "Bluetooth locations not available", "Sorry, this device does not support Bluetooth LE with Beacons");
          break;
      }
    }

    /**
    * private: Refresh (all) regions
    */
    private void refreshRegions() {
      //Update all current ranges
      ApiClient.get("ibeacon/specs", null, new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
          try {		
            // A missing "ibeaconlist" key throws and is logged, which stops the chain before
            // beacons are refreshed.
            JSONArray specs=response.getJSONArray("ibeaconlist");
            // An empty list is ignored by RegionInfo, so the stored regions stay in effect.
            RegionInfo.registerRegionsFromServer(specs);
            //Refresh beacons
            refreshBeacons();

            //Refresh regions and beacones for ui purposes
            Cos.sendEventNotification("locationsupdate", null);
          } catch (Exception e) {
            Cos.log(TAG, "Error reading valtaTec regions: " + e);
          }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
          Cos.log(TAG, "Error calling valtaTec API: "+Integer.toString(statusCode));
        }
      });
      
    }

    /**
     * Refresh current user beacon definitions from server
     */
    private void refreshBeacons() {
      //Update all current beacon definitions
      ApiClient.get("ibeacon/beacons", null, new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
          try {				
            JSONArray specs=response.getJSONArray("ibeacons");
            RegionInfo.registerBeaconsFromServer(specs);
            // Device info is posted only after the beacon list has been stored.
            refreshDeviceInfo();
            Cos.sendEventNotification("beaconsupdate", null);
          } catch (Exception e) {
            Cos.log(TAG, "Error reading valtaTec beacons: " + e);
          }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
          Cos.log(TAG, "Error calling valtaTec API: "+Integer.toString(statusCode));
        }
      });
    }

    /**
     * Call server to register deviceinfo to a user
     */
    private void refreshDeviceInfo() {
    	
    	ApiClient.post("device/update", null, Cos.getDeviceInfo(), new AsyncHttpResponseHandler() {
    		@Override
    		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
    			Cos.log("Succesfully updated deviceinfo");
                // Triggers are fetched only after the device update succeeds.
                refreshTriggers();
    		}
    		@Override
    		public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
    			Cos.log("Error calling valtaTec API device/update: "+Integer.toString(statusCode));
    		}
    	});
    }

    /**
     * Call server to get active triggers
     *
     * The server delivers the current set of triggers, which are stored.
     */
    private void refreshTriggers() {
      //Update all current triggers
    	ApiClient.get("trigger/list", null, new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
          try {
        	Cos.log("Succesfully updated triggers");
            JSONArray specs=response.getJSONArray("triggerlist");
            // A missing "triggerlist" key throws and is logged, and the previous triggers stay
            // registered.
            Triggers.registerTriggersFromServer(specs);
          } catch (Exception e) {
            Cos.log(TAG, "Error reading valtaTec triggers: " + e);
          }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
          Cos.log(TAG, "Error calling valtaTec trigger/list API: "+Integer.toString(statusCode));
        }

      });
    }

    /**
     * Do the binding
     *
     */
    public void serviceConnect() {
        // Uses beaconMgr directly, so initialize must have completed on API 18 or higher first.
        beaconMgr.setMonitorNotifier(new MonitorNotifier() {
          @Override
          public void didEnterRegion(Region region) {
            // Inside a region the background timing uses the foreground values (1100/0), so
            // ranging reports proximity changes quickly.
            try {
              //Scan faster while inside a region
              beaconMgr.setBackgroundScanPeriod(DEFAULT_FOREGROUND_SCAN_PERIOD);
              beaconMgr.setBackgroundBetweenScanPeriod(DEFAULT_FOREGROUND_BETWEEN_SCAN_PERIOD);
              beaconMgr.startRangingBeaconsInRegion(region);

              // Ranging is started before the enter is recorded.
              RegionInfo.crossedRegion(region,true);
              Log.i(TAG, "Enterregion id=" + region.getUniqueId());

            } catch (RemoteException e) {
            }
          }

          @Override
          public void didExitRegion(Region region) {
            try { 
          	  // On exit, the 3000/30000 background timing is restored and ranging stops.
          	  beaconMgr.setBackgroundScanPeriod(DEFAULT_BACKGROUND_SCAN_PERIOD);
          	  beaconMgr.setBackgroundBetweenScanPeriod(DEFAULT_BACKGROUND_BETWEEN_SCAN_PERIOD);
              beaconMgr.stopRangingBeaconsInRegion(region);

              RegionInfo.crossedRegion(region,false);
              Log.i(TAG, "ExitRegion id="+region.getUniqueId());

            } catch (RemoteException e) { }
          }
          @Override
          public void didDetermineStateForRegion(int state, Region region) {
            // A state of 0 means outside the region; any other value means inside.
            if (state == MonitorNotifier.OUTSIDE) {
              Cos.log(TAG, "State became 0 for region id=" + region.getUniqueId());
            } else {
              Cos.log(TAG, "State became >0 for region id=" + region.getUniqueId());
            }
          }
        });
      
		   beaconMgr.setRangeNotifier(new RangeNotifier() {
			    @Override
			    public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) 
			    {
			    	// An empty range result changes nothing, so beacons that are no longer seen
			    	// keep their last stored proximity.
			    	if ( beacons.size() > 0 ) {

              for ( Beacon b : beacons ) {
                RegionInfo.beaconProxed(b);
              }
			    	}
			    }
		});
		    
		// Must come before attachRegions, because setRegionAttachment does nothing while
		// RegionInfo has no beaconMgr.
		RegionInfo.serviceConnected(beaconMgr);

        //Setup regions
        RegionInfo.attachRegions(null);

        // Forces background mode only when no mode was chosen yet, so an earlier choice is kept.
        if ( beaconMgr.isBackgroundModeUninitialized() ) {
          Cos.log(TAG,"setbackgroundmode TRUE");
          beaconMgr.setBackgroundMode(true);
        }
    }
}
