/*
 * Signs a profile in to the profiles service on a background thread and reports the outcome on the
 * UI thread. The owning HealthDataUploader supplies the client and receives the shared Profiles
 * service, the authentication, the busy flag and the login callback. doInBackground picks Google,
 * Facebook or password login by which id is set. When a Google or password attempt yields no
 * authentication, it falls back to the other of the two. It returns the profile with its server
 * id, or null. onPostExecute then saves the profile to preferences and reports success, or reports
 * failure.
 */
package com.RENRIREL.herzservice.Tools;

import android.content.Context;
import android.os.AsyncTask;

import garlavio.healthcare.client.services.Profiles;
import garlavio.healthcare.data.profiles.Authentification;
import garlavio.healthcare.data.profiles.Profile;

import unnamed.AndroidUtils;
import unnamed.PrefsUtils;

/**
* The Class LoginTask.
*/
class LoginTask extends AsyncTask< Profile, String, Profile >
{

        /** The context. */
        private Context context;

        /** The owner. */
        final HealthDataUploader owner;
        
        /**
        * Instantiates a new login task.
        * 
        * @param aParent
        *            the parent
        * @param aContext
        *            the context
        */
        public LoginTask(HealthDataUploader aParent, Context aContext)
        {
                // Keeps the uploader by reference, since the task reads and writes that object's
                // clients, flags and callback directly.
                owner = aParent;
                context = aContext;
        }

        @Override
        protected void onPreExecute()
        {
                super.onPreExecute();
                AndroidUtils.logMessage(context, getClass().getSimpleName(), "onPreExecute() LoginTask");
        }

        @Override
        protected Profile doInBackground( Profile... params )
        {
                AndroidUtils.logMessage(context, getClass().getSimpleName(), "doInBackground() LoginTask");
                // Only the first argument is read, so execute must be given at least one profile
                // or this index throws; a null profile skips all network work and null is
                // returned, which onPostExecute reports as a failed login.
                Profile mProfile = params[0];
                if( mProfile != null )
                {
                        Authentification authentification = null;
                        AndroidUtils.logMessage(context, getClass().getSimpleName(), "createConnectionProfile()");
                        // The Profiles service is built from the owner's client only while the
                        // owner has none, and it is stored on the owner so later tasks reuse it;
                        // the bound of 50 caps the passes, and the logged count is 0 when a
                        // service already existed.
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
                                        // The id that is set picks the method, checked in the
                                        // order Google, Facebook, password; a profile carrying
                                        // both Google and Facebook ids uses Google only.
                                        if( mProfile.getGoogleId() != null )
                                        {
                                                AndroidUtils.logMessage(context, getClass().getSimpleName(), "loginWithGoogle()" );
                                                authentification = owner.profiles.loginWithGoogle( mProfile );
                                                //authentification auf null geprüft:
                                                if(authentification == null){
                                                	AndroidUtils.logMessage(context, getClass().getSimpleName(), "google login failed so login()" );
                                                    // For the fallback the Google id is moved into the
                                                    // password and then cleared, so login() sees an
                                                    // ordinary password profile; these changes remain on
                                                    // the profile that is returned and later stored.
                                                    mProfile.setPassword(mProfile.getGoogleId());
                                                    mProfile.setGoogleId( null );
                                                    authentification = owner.profiles.login( mProfile );
                                                }
                                        }
                                        else if( mProfile.getFacebookId() != null )
                                        {
                                                AndroidUtils.logMessage(context, getClass().getSimpleName(), "loginWithFacebook()" );
                                                // Facebook login has no fallback: a null result goes
                                                // straight to the failure branch below.
                                                authentification = owner.profiles.loginWithFacebook( mProfile );
                                        }
                                        else
                                        {
                                                AndroidUtils.logMessage(context, getClass().getSimpleName(), "login()" );
                                                authentification = owner.profiles.login( mProfile );
                                                if(authentification == null){
                                                	AndroidUtils.logMessage(context, getClass().getSimpleName(), "login failed so loginWithGoogle()" );
                                                    	// Mirror of the Google fallback: the password is
                                                    	// reused as the Google id, and the password itself
                                                    	// stays set on the profile.
                                                    	mProfile.setGoogleId( mProfile.getPassword() );
                                                    	authentification = owner.profiles.loginWithGoogle( mProfile );
                                                }
                                          
                                        }
                                        if( authentification != null )
                                        {
                                                // Stores the authentication on the owner's shared
                                                // client, which the other tasks also build their
                                                // services from; the server's profile id is copied
                                                // onto the local profile so onPostExecute can save
                                                // it.
                                                owner.client.setAuthentification( authentification );
                                                AndroidUtils.logMessage(context, getClass().getSimpleName(), "got Authentification for profile: " + AndroidUtils.toJson( authentification.getProfile() ) );
                                                mProfile.setId( authentification.getProfile().getId() );
                                        }
                                        else
                                        {
                                        	AndroidUtils.logInfo(context, getClass().getSimpleName(), "login fehlgeschlagen!: Authentification is null");
                                                // A null return signals failure to onPostExecute; no
                                                // exception leaves this method.
                                                mProfile = null;
                                        }
                                }
                                catch( Exception e )
                                {
                                	AndroidUtils.logInfo(context, getClass().getSimpleName(), "error occured while trying to login" );
                                	AndroidUtils.logError(context, getClass().getSimpleName(), e);
                                        e.printStackTrace();
                                        // Any exception from the service calls is logged and
                                        // turned into the same null result as a refused login.
                                        mProfile = null;
                                }
                        } else {
                        	
                        	AndroidUtils.logInfo(context, getClass().getSimpleName(), "Profiles client = null");
                                mProfile = null;
                        }
                } else {
                	AndroidUtils.logInfo(context, getClass().getSimpleName(), "LogInTask doInBackGround Profile is null");
                }
                return mProfile;
        }

        @Override
        protected void onPostExecute( Profile result )
        {
                AndroidUtils.logMessage(context, getClass().getSimpleName(), "onPostExecute() LoginTask");
                // Runs on the UI thread after doInBackground; a non-null result means the login
                // succeeded.
                if( result != null )
                {
                	String mProfileJson = AndroidUtils.toJson( result );
                        AndroidUtils.logMessage(context, getClass().getSimpleName(), "login succeeded profle: " + mProfileJson);

                        // The profile as JSON and its server id are saved under the keys "profile"
                        // and "pkUser"; the id is the one copied from the authentication in
                        // doInBackground.
                        PrefsUtils.putStringPref( context, "profile",  mProfileJson);
                        PrefsUtils.putStringPref( context, "pkUser", result.getId() );
                        // busy becomes true after a successful login and false after a failed one;
                        // the callback is optional, and when present it gets first and last name
                        // joined by one space, e.g. first name A and last name B give "A B".
                        owner.busy = true;

                        if ( owner.callback != null ){
                        	owner.callback.report(true, result.getFirstName() + " " + result.getLastName());
                        } else {
                        	AndroidUtils.logInfo(context, getClass().getSimpleName(), "OnLoginListener is null");
                        }
                }
                else
                {
                        AndroidUtils.logInfo(context, getClass().getSimpleName(), "login fehlgeschlagen!: Profile is null");
                        // Failure leaves the stored preferences unchanged and reports false with a
                        // fixed message text.
                        owner.busy = false;

                        if ( owner.callback != null ){
                        	owner.callback.report(false, "login fehlgeschlagen!");
                        } else {
                        	AndroidUtils.logInfo(context, getClass().getSimpleName(), "OnLoginListener is null");
                        }

                }
        }
}
