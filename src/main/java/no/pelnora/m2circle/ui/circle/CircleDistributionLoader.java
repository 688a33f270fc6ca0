package no.pelnora.m2circle.ui.circle;

import java.util.Map;

import no.pelnora.m2.social.CircleClient;

/**
 * Loads every circle off the UI thread, then hands the map to the list activity on the UI thread.
 */
class CircleDistributionLoader  implements Runnable {

        final CircleDistributionListActivity activity;


        /**
         * create a new results loader
         *
         * @param activity the activity which is using the loader
         */
        CircleDistributionLoader(
                final CircleDistributionListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            final Map results = CircleClient
                    .getAllCircles();
            activity.runOnUiThread(new ResultDisplayRunnable(this, results));
        }
    }
