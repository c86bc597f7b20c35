package com.dorlavex.core.f.shared.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.dorlavex.core.nextbus.webservice.PredictionsHelper;
import com.dorlavex.core.utils.L;

/**
 * loads predictions off the main thread. execute(stopRowId) gets every route at the stop,
 * execute(routeRowId, stopRowId) one route at the stop. Failures come back with isErrorFree() false
 * and getE() set.
 */
public class PredictionsAsyncTask extends AsyncTask<Long, Void, PredictionsResult> {

    private Context mContext;

    public PredictionsAsyncTask(Context context) {
        mContext = context;
    }

    @Override
    protected PredictionsResult doInBackground(Long... ids) {
        L.log(ids.length + " ids");
        if (ids.length == 1) {
            return PredictionsHelper.getPredictionsForStop(mContext, ids[0]);
        }
        return PredictionsHelper.getPredictionsForRouteAndStop(mContext, ids[0], ids[1]);
    }
}
