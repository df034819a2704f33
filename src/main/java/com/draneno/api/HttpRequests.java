/*
 * Runs a service's blocking execute on an AsyncTask background thread; results reach the caller
 * only through that service's listeners, never through the task.
 */
package com.draneno.api;

import android.os.AsyncTask;

public class HttpRequests {

    private static class GetData extends AsyncTask<BaseHttpService, Void, String> {

        @Override
        protected String doInBackground(BaseHttpService... params) {
            BaseHttpService httpService = params[0];
            httpService.execute();
            return null;
        }
    }

    public static class Requests {
        public synchronized static void makeRequest(BaseHttpService httpService) {
            new GetData().execute(httpService);
        }
    }
}
