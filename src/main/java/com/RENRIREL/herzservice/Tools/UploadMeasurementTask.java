/*
 * Pushes locally stored, unsynchronized data to the health service in two independent passes and
 * clears the owner's uploading flag when done. The first pass walks the pending history ids from
 * VitalDataSource and gathers each id's measurements and segments into two reused lists. It
 * uploads the first measurement and then the segments, recording progress in the database after
 * each call. The second pass sends all pending vitals in one call and marks them synchronized. The
 * Measurements, Segments and Vitals services are created lazily from the owner's client and kept
 * on the owner; failures are logged and do not stop the task.
 */
package com.RENRIREL.herzservice.Tools;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import garlavio.healthcare.client.services.Measurements;
import garlavio.healthcare.client.services.Segments;
import garlavio.healthcare.client.services.Vitals;
import garlavio.healthcare.data.vital.Measurement;

import unnamed.AndroidUtils;
import unnamed.VitalDataSource;

/**
* The Class UploadMeasurementTask.
*/
class UploadMeasurementTask extends AsyncTask<Void, Void, Void>
{

        /** The context. */
        private Context context;
        /** The owner. */
        final HealthDataUploader owner;
        
        /**
        * Instantiates a new upload measurement task.
        *
        * @param aParent the parent
        * @param aContext the a context
        */
        public UploadMeasurementTask(HealthDataUploader aParent, Context aContext)
        {
                owner = aParent;
                context = aContext;
        }

        @Override
        protected void onPreExecute()
        {
                super.onPreExecute();
                AndroidUtils.logMessage(context, getClass().getSimpleName(), "onPreExecute() UploadMeasurementTask");
        }

        private int lastCount = -1;
        @Override
        protected Void doInBackground(Void... params)
        {
                AndroidUtils.logMessage(context, getClass().getSimpleName(), "doInBackground() UploadMeasurementTask");

                // ---------------------------------------
                // Measurements
                VitalDataSource db = new VitalDataSource(context);
                // Both lists are filled by collectMeasurementsForUpload for one history id at a
                // time and reused across ids; they are cleared only after an id whose two lists
                // were both non-empty.
                List<Measurement> measurements = new ArrayList<Measurement>();
                List segments = new ArrayList();
                
                // Without pending history ids no measurement or segment service is created and
                // this pass is skipped; the vitals pass below still runs.
                List<Integer> pending = db.getPendingHistoryIds();
                if (!pending.isEmpty()){
                    // Services are built only while the owner's fields are null and then stored on
                    // the owner, so a later run finds them set and logs 0 tries.
                    int attemptsLeft = 50;
                    while ((owner.measurements == null) && (attemptsLeft > 0) ){
                            owner.measurements = new Measurements(owner.client);
                            attemptsLeft--;
                    }
                    AndroidUtils.logMessage(context, getClass().getSimpleName(), "tried "+(50-attemptsLeft)+" times to create measurement client");
                    attemptsLeft = 50;
                    while ((owner.segments == null) && (attemptsLeft > 0) ){
                            owner.segments = new Segments(owner.client);
                            attemptsLeft--;
                    }
                    AndroidUtils.logMessage(context, getClass().getSimpleName(), "tried "+(50-attemptsLeft)+" times to create segment client");
                    // Both services must exist before any id is processed, since each upload sends
                    // a measurement and its segments.
                    if (owner.measurements != null && owner.segments != null) {
                        for (Integer pkId : pending) {
                            db.collectMeasurementsForUpload(pkId, measurements, segments);
                            // An id is uploaded only when it yields at least one measurement and
                            // at least one segment; if just one list is empty, the id is logged
                            // and skipped.
                            if (!measurements.isEmpty() && !segments.isEmpty()) {
                                try {
                                    // Only the first collected measurement is sent for the id,
                                    // while all collected segments go up together in one add call.
                                    Measurement measurement = measurements.get(0);

                                    AndroidUtils.logMessage(context, getClass().getSimpleName(), "start upload measurement: " + measurement.getId());
                                    owner.measurements.create(measurement);
                                    AndroidUtils.logMessage(context, getClass().getSimpleName(), "finished upload measurement: " + measurement.getId());
                                    
                                    // Database state advances in two steps: pending after the
                                    // measurement upload, synced after the segment upload; if the
                                    // segment upload throws, markMeasurementSynced is skipped and
                                    // the measurement keeps the pending mark.
                                    db.markMeasurementPending(measurement.getId());

                                    AndroidUtils.logMessage(context, getClass().getSimpleName(), "start upload Segments: " + segments.size());
                                    List mSegments = owner.segments.add(segments);
                                    AndroidUtils.logMessage(context, getClass().getSimpleName(), "finished upload " + mSegments.size() + " Segments");
                                    
                                    db.markMeasurementSynced(measurement.getId());
                                } catch (Exception e) {
                                    // The catch is per id, so one failed upload is logged and the
                                    // loop continues with the next id.
                                    e.printStackTrace();
                                    AndroidUtils.logInfo(context, getClass().getSimpleName(), Log.getStackTraceString(e));
                                }

                                measurements.clear();
                                segments.clear();
                            } else {
                                if (measurements.isEmpty() && segments.isEmpty()) {
                                    AndroidUtils.logMessage(context, getClass().getSimpleName(), "measurement and segments is empty : no upload needed");
                                } else {
                                    AndroidUtils.logInfo(context, getClass().getSimpleName(), 
                                            "list with Measurements is empty: "+measurements.isEmpty()+" list with segments is empty: " +segments.isEmpty());
                                }
                            }
                        }
                    } else {
                            AndroidUtils.logInfo(context, getClass().getSimpleName(), 
                                "Measurements client = null : "+(owner.measurements==null)+" Segement client = null : "+(owner.segments==null));
                    }
                } else { 
                    AndroidUtils.logMessage(context, getClass().getSimpleName(), 
                            "no upload needed");

                }
                
                // Vitals are handled independently of the measurement pass and are processed even
                // if that pass failed or was skipped.
                List pendingVitals = db.getPendingVitals();
                if (!pendingVitals.isEmpty()) {
                    int attemptsLeft = 50;
                    while ((owner.vitals == null) && (attemptsLeft > 0) ){
                            owner.vitals = new Vitals(owner.client);
                            attemptsLeft--;
                    }
                    AndroidUtils.logMessage(context, getClass().getSimpleName(), "tried "+(50-attemptsLeft)+" times to create segment vitals");
                    if (owner.vitals != null) {
                            try {
                                    // All pending vitals are sent in a single saveMore call and
                                    // are marked synchronized only after it returns, so an
                                    // exception leaves every one of them unmarked.
                                    owner.vitals.saveMore(pendingVitals);
                                    AndroidUtils.logMessage(context, getClass().getSimpleName(), "uploaded "+pendingVitals.size()+ " vitals ");
                                    db.markVitalsSynchronized(pendingVitals);
                                    AndroidUtils.logMessage(context, getClass().getSimpleName(), "setVitalsSynchronized");

                            } catch (Exception e) {
                                    e.printStackTrace();
                                    AndroidUtils.logInfo(context, getClass().getSimpleName(), Log.getStackTraceString(e));
                            }
                    } else {
                        AndroidUtils.logInfo(context, getClass().getSimpleName(), "Vitals client = null");
                    }
                } else {
                    AndroidUtils.logMessage(context, getClass().getSimpleName(), "no upload for vitals needed");
                }
                return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
                AndroidUtils.logMessage(context, getClass().getSimpleName(), "onPostExecute() UploadMeasurementTask");
                // Clears the owner's uploading flag on the UI thread; AsyncTask calls
                // onPostExecute only when the task was not cancelled.
                owner.uploading = false;
        }

}
