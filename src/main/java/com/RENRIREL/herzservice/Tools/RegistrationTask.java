/*
 * Registers a profile with the profiles service on a background thread and, when a profile comes
 * back, hands over to the owning HealthDataUploader's loginProfile(). doInBackground reuses or
 * creates the owner's shared Profiles service and checks whether the profile name already exists.
 * It then either wraps the local profile in a new Response or returns the service's register
 * response; errors give null. onPostExecute treats a Response carrying a payload as success and
 * otherwise only logs the service statuses or the missing response.
 */
package com.RENRIREL.herzservice.Tools;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Collection;

import garlavio.healthcare.client.services.Profiles;
import garlavio.healthcare.data.base.GarlavioServiceStatus;
import garlavio.healthcare.data.base.Response;
import garlavio.healthcare.data.profiles.Profile;

import unnamed.AndroidUtils;

/**
 * The Class RegistrationTask.
 */
class RegistrationTask extends AsyncTask< Profile, String, Response >
{

	/** The context. */
	private Context context;

	/** The owner. */
	final HealthDataUploader owner;

	/**
	 * Instantiates a new registration task.
	 * 
	 * @param aParent
	 *            the parent
	 * @param aContext
	 *            the context
	 */
	public RegistrationTask(HealthDataUploader aParent, Context aContext)
	{
		owner = aParent;
		context = aContext;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		AndroidUtils.logMessage(context, getClass().getSimpleName(), "onPreExecute() RegistrationTask");
	}

	@Override
	protected Response doInBackground( Profile... params )
	{
            AndroidUtils.logMessage(context, getClass().getSimpleName(), "doInBackground() RegistrationTask");
            // Only the first argument is read; with a null profile the method returns null without
            // contacting the service.
            Profile mProfile = params[0];
            Response mResponse = null;
            if( mProfile != null )
            {
                    AndroidUtils.logMessage(context, getClass().getSimpleName(), "createConnectionProfile()");
                    // Same lazy setup as in LoginTask: the Profiles service is built from the
                    // owner's client only while the owner has none, and it is kept there for
                    // reuse.
                    int attemptsLeft = 50;
                    while( ( owner.profiles == null ) && ( attemptsLeft > 0 ) )
                    {
                            owner.profiles = new Profiles( owner.client );
                            attemptsLeft--;
                    }
                    AndroidUtils.logMessage(context, getClass().getSimpleName(), "tried "
                                    + ( 50 - attemptsLeft ) + " times to create profile client" );
                    if( owner.profiles != null )
                    {
                    	
                            AndroidUtils.logMessage(context, getClass().getSimpleName(), "client created" );
                            try
                            {
                                    // An existing profile name counts as success: a fresh Response
                                    // holding the local profile as payload takes the same path in
                                    // onPostExecute as a completed registration, so the flow
                                    // proceeds to login instead of registering again.
                                    boolean exist = owner.profiles.exists( mProfile.getProfileName() );
                                    if( exist )
                                    {
                                            AndroidUtils.logMessage(context, getClass().getSimpleName(), "profile already exist" );
                                            mResponse = new Response();
                                            mResponse.setPayLoad( mProfile );
                                    }
                                    else
                                    {
                                    	AndroidUtils.logMessage(context, getClass().getSimpleName(), "clientProfile.register( mProfile )" );
                                            // The service's response is returned as given; whether
                                            // it carries a payload decides success in
                                            // onPostExecute.
                                            mResponse = owner.profiles.register( mProfile );
                                            AndroidUtils.logMessage(context, getClass().getSimpleName(), "got response: " + AndroidUtils.toJson( mResponse ) );
                                    }
                            }
                            catch( Exception e )
                            {
                                    // Exceptions leave mResponse null, which onPostExecute logs as
                                    // a missing response.
                                    AndroidUtils.logInfo(context, getClass().getSimpleName(), "error occured while trying to execute client.create( mProfile )" );
                                    AndroidUtils.logError(context, getClass().getSimpleName(), e);
                                    e.printStackTrace();
                            }
                    } else {
                    	AndroidUtils.logInfo(context, getClass().getSimpleName(), "Profiles client = null");
                    }
            }
            return mResponse;
	}

	@Override
	protected void onPostExecute( Response result )
	{
		AndroidUtils.logMessage(context, getClass().getSimpleName(), "onPostExecute() RegistrationTask");
		if( result != null )
		{
			// The payload is expected to be a Profile; a non-null payload leads to
			// owner.loginProfile(), which is the only follow-up step this task triggers.
			Profile mProfile = (Profile) result.getPayLoad();
			if( mProfile != null )
			{
				AndroidUtils.logMessage(context, getClass().getSimpleName(), "Registrierung erolgreich: "+ AndroidUtils.toJson( mProfile ) );
				owner.loginProfile();
			}
			else
			{
				AndroidUtils.logInfo(context, getClass().getSimpleName(), "registration failed" );
				StringBuffer statusText = new StringBuffer();
				Collection< GarlavioServiceStatus > status = result.getStatus();
				// Each status becomes one line "name - description", e.g. a status named A with
				// description B gives "A - B\n"; the text is only logged, and no callback hears of
				// the failure.
				for( GarlavioServiceStatus s : status )
				{
					statusText.append( s.getName() + " - " + s.getDescription() + "\n" );
				}
				
				AndroidUtils.logInfo(context, getClass().getSimpleName(), statusText.toString() );
			}
		} else {

			AndroidUtils.logInfo(context, getClass().getSimpleName(), "registration failed response is null" );
		}
	}
}
