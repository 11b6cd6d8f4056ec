package com.bravebex.app.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.Display;

import com.bravebex.mustache.StacheRenderer;

    /**
     * The big worker - the task of the thread
     */
    class ComputeTask extends AsyncTask<Void, Void, String> {
        final mComputeActivity owner;

        ComputeTask(mComputeActivity owner) {
            this.owner = owner;
        }
        /**
         * doInBackground is the method that runs when we call execute on an AsyncTask
         * AsyncTasks are run in their own thread
         * AsyncTasks essentially work as implicit callbacks that return onPostExecute() once doInBackground has returned
         * @return always null
         */

        @Override
        protected String doInBackground(Void... params) {
            // The start time is taken before loading, so load time counts toward the 3-second
            // minimum. A 1.2 s load waits another 1.8 s.
            double startTime = System.currentTimeMillis();
            Display display = owner.getWindowManager().getDefaultDisplay();

            StacheRenderer.loadFromIntent(owner.getIntent(),
                    owner.getApplicationContext(),
                    display.getWidth(),
                    display.getHeight());

            double delay = 3000; // 3 seconds in milliseconds
            // A load longer than 3 seconds skips this wait entirely.
            while(System.currentTimeMillis() - startTime < delay){
                // busy-wait until the delay has passed
            }

            // The result is always null, so onPostExecute never receives an error text.
            return null;
        }

        @Override
        protected void onPostExecute(String error) {
            // A fixed half-second is added before the switch to the result screen.
            double delay = 500; // 0.5 seconds in milliseconds
            double startTime = System.currentTimeMillis();

            while(System.currentTimeMillis() - startTime < delay){
                // busy-wait until the delay has passed
            }

            // Intent to go to another activity
            Intent activityIntent = new Intent(owner, mResultActivity.class);

            // Begin another activity
            owner.startActivity(activityIntent);
            // Finishing removes this loading screen, so Back from the result screen does not
            // return here.
            owner.finish();
        }
    }
