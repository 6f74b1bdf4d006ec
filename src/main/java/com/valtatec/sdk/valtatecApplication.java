/*
 * Acts as the Android application object and creates the ValtatecManager singleton and a
 * BackgroundPowerSaver in onCreate. The host app calls its wrapper methods to set the client
 * credentials, refresh, and attach or detach a user. Each wrapper does nothing until onCreate has
 * set inbMgr, and the credentials call logs that case. A beacon service connection is forwarded to
 * the manager, while region callbacks only log.
 */
package com.valtatec.sdk;

import android.app.Application;
import android.util.Log;

import java.util.HashMap;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;

/**
 * Acts as the application object and receives beacon region and service callbacks. It passes the
 * work on to ValtatecManager.
 */
public class valtatecApplication extends Application implements BootstrapNotifier, BeaconConsumer {

    private static final String TAG = ".valtatecApplication";
    protected ValtatecManager inbMgr = null;

    private RegionBootstrap regionBootstrap;
    private BackgroundPowerSaver backgroundPowerSaver;


    public void valtaTecSetClientAndSecret(String clientid, String clientsecret) {
        if(inbMgr != null) inbMgr.initialize(clientid, clientsecret);
        else Cos.log(TAG, "!!!! setClientAndSecret while manager is null !!!!");
    }

    public void valtaTecRefresh () {
        if(inbMgr != null) inbMgr.refresh();
    }

    public void valtaTecAttachUser( HashMap<String, String> user) {
        if(inbMgr != null)  inbMgr.attachUser(user);
    }

    public void valtaTecDetachUser( ) {
        if(inbMgr != null) inbMgr.detachUser();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "======================================== App started up =====================================================================");
        inbMgr  = ValtatecManager.getInstanceForApplication(this);
        // Held in a field so that a reference to the power saver remains for the lifetime of the
        // app.
        backgroundPowerSaver=new BackgroundPowerSaver(this);
    }

    @Override
    public void didDetermineStateForRegion(int state, Region region) {

    }

    @Override
    public void didEnterRegion(Region region) {
        Cos.log(TAG, "Got a didEnterRegion call from RegionBootstrap");
    }

    @Override
    public void didExitRegion(Region region) {
        Cos.log(TAG, "Got a didExitRegion call from RegionBootstrap");
    }

    @Override
    public void onBeaconServiceConnect() {
        Cos.log(TAG, "onBeaconServiceConnect");
        // There is no null check here, so this depends on onCreate having already set inbMgr.
        inbMgr.serviceConnect();
    }
}
