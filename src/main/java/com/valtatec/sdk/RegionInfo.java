package com.valtatec.sdk;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All state is static and shared. initRegions must run first, because the arrays are null before
 * it does.
 */
public class RegionInfo {
  private static final String TAG = "ValtatecRegion";
  private static JSONArray inbLocations=null;
  private static JSONArray inbBeacons=null;
  private static JSONArray inRegions=null;
  private static JSONArray proxEvents=null;
  private static JSONArray curBeacons=null;
  private static BeaconManager beaconMgr=null;
  /**
   * Set by the first attach made with a beaconMgr; updateRegions uses it to choose between
   * attaching everything and diffing by rid.
   */
  private static Boolean didAttach = false;

  public static void initRegions() {
	inbLocations = Cos.readJsonArray("regions");
	inbBeacons = Cos.readJsonArray("beacons");
	inRegions = new JSONArray();
	proxEvents = new JSONArray();
	curBeacons = new JSONArray();
  }

  public static void serviceConnected(BeaconManager beacMgr) {
  
	beaconMgr = beacMgr;
  }

  public static void registerRegionsFromServer(JSONArray regions) {
	//Store regions in file
	if ( (regions!=null) && (regions instanceof JSONArray) && (regions.length()>0)) {
	  // A null or empty server list is ignored, so the stored regions remain.
	  Cos.writeJsonArray("regions", regions);

	  // Must run before inbLocations is replaced, because the diff compares the old list against
	  // the new one.
	  updateRegions(regions);
	  inbLocations = regions;
	}
  }

  public static void registerBeaconsFromServer(JSONArray beacons) {
	//Store beacons in file
	if ( (beacons!=null) && (beacons instanceof JSONArray) && (beacons.length()>0)) {
	  // A null or empty server list is ignored, so the stored beacons remain.
	  Cos.writeJsonArray("beacons", beacons);
	  inbBeacons = beacons;
	  Cos.log("updated beacons " + beacons.toString());
	}
  }

  public static void crossedRegion(Region region, Boolean entered) {
	// Regions are matched by unique id against the "rid" field; an unknown rid is ignored.
	String rid = region.getUniqueId();
	//Get the region object
	JSONObject location = Cos.findObjectInJsonArray(inbLocations, "rid", rid);
	//If region unknown, ignore this
	if ( location == null ) {
	  Cos.log(TAG, "crossedRegion not found, ignore " + region);
	  return;
	}
	try {
	  //Create a proxevent
	  JSONObject prox = new JSONObject();
	  prox.put("time", Cos.unixtime());
	  prox.put("rid",rid);

	  // inRegions holds the regions the user is currently inside. A repeated enter, or an exit
	  // without an enter, is only logged.
	  JSONObject crit = Cos.findObjectInJsonArray(inRegions, "rid", rid);

	  // If the user was *not* in this region
	  if ( crit == null ) {
		// Entered a new region
		if ( entered ) {
		  Cos.log( TAG, "Entered region rid="+rid);

		  inRegions.put(location);
		  prox.put("io","i");
		  proxEvents.put(prox);
		  // Posts every queued event, including beacon proximity events collected since the last
		  // successful post.
		  proxNfy();

		  //Exec triggers
		  Triggers.execTrigger("R",prox);

		  //send notification to UI
		  Cos.sendEventNotification("enterregion", location);

		}  else {
		  //Unexpected: exit without a previous enter
		  Cos.log( TAG, "Exited region, but not in rid="+rid);
		}

		// If the user *was* in this region
	  } else {
		// Exited the region
		if ( !entered ) {
		  // Besides the exit event, current beacons are cleared, so after re-entry every beacon
		  // reports its proximity as new.
		  Cos.log( TAG, "Exited region rid="+rid);

		  //Remove object from regions
		  inRegions = Cos.removeObjectFromJsonArray(inRegions, "rid", rid);
		  prox.put("io","o");

		  //Add and post event
		  proxEvents.put(prox);
		  proxNfy();

		  //Exectrigger
		  Triggers.execTrigger("r",prox);

		  //send notification to UI
		  Cos.sendEventNotification("exitregion", location);

		  //empty the current beacons since we *come out* the region
		  curBeacons = new JSONArray();
		} else {
		  //Unexpected: enter while already inside
		  Cos.log( TAG, "Entered region, but already in rid="+rid);
		}
	  }
	} catch (Exception e) {
	}
  }

  /**
   * Handle a ranged beacon: report and trigger on proximity changes
   * @param beacon
   */
  public static void beaconProxed(Beacon beacon) {
	//First create a new found object
	JSONObject beac = new JSONObject();
	//Get proximity
	String prox = Cos.getBeaconProx(beacon);

	try {
	  // The parser layout yields three identifiers, read as uuid, major and minor.
	  String uuid = beacon.getId1().toString();
	  String major = beacon.getId2().toString();
	  String minor = beacon.getId3().toString();
	  beac.put("uuid",uuid);
	  beac.put("major",major);
	  beac.put("minor",minor);

	  //Find object in the existing beacons
	  JSONObject foundbeac = Cos.findJsonObjectInJsonArray(curBeacons, beac);

	  //If newly proxed, add to curbeacons and report to server
	  if ((foundbeac==null) || (!(foundbeac.get("prox").toString().equals(prox)))) {
		Cos.log( TAG, "New proximity " + prox + " for beacon: " + beacon);
		//Send event, but not for proximity "U"
		if ( !prox.equals("U") ) {
		  // Proximity "U" is neither posted nor triggered, but it is still stored below.
		  JSONObject proxevt = new JSONObject();
		  proxevt.put("time",Cos.unixtime());
		  proxevt.put("uuid",uuid);
		  proxevt.put("maj",major);
		  proxevt.put("min",minor);
		  proxevt.put("prox",prox);
		  proxevt.put("io","i");
		  //Add a prox event
		  proxEvents.put(proxevt);
		  //Execute triggers
		  Triggers.execTrigger(prox,beac);
		}

		//Execute backward triggers, if previous exists and != prox
		if ( foundbeac!=null ) {
		  //From immediate to near OR From immediate to unspecific
		  if ( foundbeac.get("prox").toString().equals("I") && !prox.equals("I") )
			Triggers.execTrigger("i",beac);
		  //From near to far or unspecific
		  if ( foundbeac.get("prox").toString().equals("N") && !prox.equals("I") && !prox.equals("N")) {
			//Execute leavebeacontrigger
			Triggers.execTrigger("n", beac);
		  }
		  //From far to gone or From far to unspecific
		  if ( foundbeac.get("prox").toString().equals("F") && prox.equals("U"))
			Triggers.execTrigger("f",beac);
		  //Remove previous object
		  curBeacons = Cos.removeJsonObjectFromJsonArray(curBeacons, beac);
		}
		//Add object to curbeacons before we notify UI
		beac.put("prox",prox);
		// Stored with its new proximity after the old entry was removed, so each beacon keeps its
		// last proximity for the next comparison.
		curBeacons.put(beac);

		//Notify the UI
		Cos.sendEventNotification("proximity",beac);
	  }

	} catch (Exception e) {

	}
  }

  /**
   * Send the collected prox events to the server
   */
  public static void proxNfy() {
	//Post all collected prox events
	ApiClient.postsync("proxnfy", null, proxEvents, new JsonHttpResponseHandler() {

	  // The queue is cleared only on success; after a failure the events stay and are sent again
	  // with the next proxNfy.
	  @Override
	  public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		try {
		  //Empty prox events
		  proxEvents = new JSONArray();
		  Cos.log("Succesfully send ProxEvents");
		} catch (Exception e) {
		}
	  }
	  @Override
	  public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		Cos.log( TAG, "Error calling valtaTec API: "+Integer.toString(statusCode));
	  }
	});
  }

  /**
   * Start or stop monitoring a region
   * @param region
   * @param attach
   */
  public static void setRegionAttachment(JSONObject region, Boolean attach) {
	// Without beaconMgr this call does nothing and didAttach stays false.
	if ( beaconMgr!=null ) {
	  if (attach) didAttach=true;
	  try {
		// Minor is passed as null, so the region matches every minor under this uuid and major.
		String uuid = region.get("uuid").toString().toUpperCase();
		String major = region.optString("major", null);
		String rid = region.get("rid").toString();
		Region reg = new Region(
			rid,
			Identifier.parse(uuid),
			(major != null) ? Identifier.parse(major) : null,
			null
		);
		//Notify the beacon to monitor for entering into/ exiting out of this region
		if (attach)
		  beaconMgr.startMonitoringBeaconsInRegion(reg);
		else
		  beaconMgr.stopMonitoringBeaconsInRegion(reg);

		Cos.log( TAG, (attach ? "Attached" : "detached") + " region " + region );
	  }
	  catch (Exception e) {
		e.printStackTrace();
	  }
	}
  }
  /**
   * Attach the given regions, or the known regions when null
   * @param newregions
   */
  public static void attachRegions(JSONArray newregions) {
	// Null means attaching the stored regions, which needs initRegions to have run.
	if (newregions==null) newregions=inbLocations;
	//Loop all regions, setting attachments
	for (int q = 0; q < newregions.length(); q++) {
	  try {
		JSONObject region = newregions.getJSONObject(q);
		setRegionAttachment(region,true);
		Cos.log( TAG, "Attached: " + region );
	  } catch (Exception e) {
	  }
	}
  }
  /**
   * Detach all known regions
   */
  public static void detachRegions() {
	//Loop all regions, removing attachments
	for (int q = 0; q < inbLocations.length(); q++) {
	  try {
		JSONObject region = inbLocations.getJSONObject(q);
		setRegionAttachment(region,false);
	  } catch (Exception e) {
	  }
	}
  }
  /**
   * Attach new regions and detach the ones no longer present
   * @param newregions
   */
  public static void updateRegions(JSONArray newregions) {
	// Before the first attach, every new region is attached; afterwards only regions that were
	// added or removed change, matched by rid.
	if ( !didAttach ) {
	  attachRegions(newregions);
	} else {
	  //Loop all current regions, detach if not exists in new regions
	  for (int q = 0; q < inbLocations.length(); q++) {
		try {
		  JSONObject region = inbLocations.getJSONObject(q);
		  //Detach old regions that are not in the new list
		  if ( Cos.findObjectInJsonArray(newregions, "rid", (String)region.get("rid"))==null) {
			setRegionAttachment(region,false);
		  }
		} catch (Exception e) {
		}
	  }

	  //Loop all new regions, attach if not exists
	  for (int q = 0; q < newregions.length(); q++) {
		try {
		  JSONObject region = newregions.getJSONObject(q);
		  //Attach new regions that are not in the current list
		  if ( Cos.findObjectInJsonArray(inbLocations, "rid", (String)region.get("rid"))==null) {
			setRegionAttachment(region,true);
		  } else {
			Cos.log( TAG, "Region already attached: " + region );
		  }
		} catch (Exception e) {
		}
	  }
	}
  }
}
