/*
 * Connects the app to a remote measurement service. The constructor builds a client for a URL
 * taken from the "serviceUrl" preference, with a built-in default. Upload, registration and login
 * each check for a network connection, then start a background task that receives this instance.
 * Registration and login also read the profile stored as JSON in preferences. Each action returns
 * true only when it actually started a task.
 */
package com.RENRIREL.herzservice.Tools;

import android.content.Context;

import java.net.MalformedURLException;
import java.net.URL;

import garlavio.healthcare.client.GarlavioClient;
import garlavio.healthcare.client.services.Measurements;
import garlavio.healthcare.client.services.Profiles;
import garlavio.healthcare.client.services.Segments;
import garlavio.healthcare.client.services.Vitals;
import garlavio.healthcare.data.profiles.Profile;

import org.bson.types.ObjectId;

import unnamed.AndroidUtils;
import unnamed.PrefsUtils;

/**
 * Bridges between the app and the server data API services.
 */
public class HealthDataUploader
{
  Profiles profiles;
  Measurements measurements;
  Segments segments;
  Vitals vitals;

  private final String serviceUrl = "https://measurement-service.example/api";

  private final int timeoutMs = 15000;
  GarlavioClient client;
  /**
   * uploading stops uploadData from starting a second upload; it is reset here only when there is
   * no network.
   */
  boolean uploading = false;
  boolean busy = false;

  private Context context;
  private Marker listener;
  OnLoginListener callback;

  public HealthDataUploader(Context c, OnLoginListener callback, Marker uploadListener) {
    context = c;
    this.callback=callback;
    listener = uploadListener;
    // A malformed URL is logged and leaves client null, and that case is logged as well.
    URL garlavioService = null;
    try
    {
      // the setting "serviceUrl" points the app at another service (the stand-in on this machine)
      garlavioService = new URL(PrefsUtils.readStringPref(c, "serviceUrl", serviceUrl));
    }
    catch (MalformedURLException e)
    {
      e.printStackTrace();
      AndroidUtils.logError(context,this.getClass().getSimpleName(),e);
    }

    if (garlavioService!=null) client = new GarlavioClient(garlavioService, timeoutMs);
    else AndroidUtils.logInfo(context,this.getClass().getSimpleName(),"garlavioService == null");
  }

  /**
   * Returns a fresh BSON ObjectId as its hex string form.
   */
  public static String newObjectId()
  {
    return new ObjectId().toString();
  }

  /**
   * Sets uploading before checking the network, so a second call made while a task is running
   * returns false without doing anything.
   */
  public boolean uploadData()
  {
    boolean result = false;
    if (!uploading)
    {
      uploading = true;
      if (AndroidUtils.isNetworkConnected(context))
      {
        new UploadMeasurementTask(this, context).execute();
        result = true;
      }
      else
      {
        uploading = false;
        AndroidUtils.logInfo(context, getClass().getSimpleName(), "upload no wifi");
      }
    }
    return result;
  }

  /**
   * Registers the stored profile only when both a network connection and a stored profile exist;
   * otherwise it logs why and returns false.
   */
  public boolean registerProfile()
  {
    boolean result = false;
    if (AndroidUtils.isNetworkConnected(context))
    {
      Profile p = getStoredProfile();
      if (p != null)
      {
        new RegistrationTask(this, context).execute(p);
        result = true;
      }
      else {
        AndroidUtils.logInfo(context,getClass().getSimpleName()," registration profile is null");
      }

    }
    else {
      AndroidUtils.logInfo(context,getClass().getSimpleName(),"registration no wifi");

    }

    return result;

  }

  // may return null
  public Profile getStoredProfile() {
    // Reads the "profile" preference and parses it into a Profile with AndroidUtils.fromJson.
    String profiltext = PrefsUtils.readStringPref(context, "profile");
    return AndroidUtils.fromJson(profiltext, Profile.class);
  }

  /**
   * Follows the same checks as registerProfile but starts a LoginTask instead.
   */
  public boolean loginProfile()
  {
    boolean result = false;
    if (AndroidUtils.isNetworkConnected(context))
    {
      Profile p = getStoredProfile();
      if (p != null)
      {
        new LoginTask(this, context).execute(p);
        result = true;

      }
      else {
        AndroidUtils.logInfo(context,getClass().getSimpleName(),"login profile is null");
        // TODO launch with new profile
      }
    }
    else {
      AndroidUtils.logInfo(context,getClass().getSimpleName(),"login no wifi");
    }

    return result;
  }
}
