package com.dorlavex.core.f.shared.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.dorlavex.core.nextbus.webservice.PredictionsHelper;
import com.dorlavex.core.utils.L;

/**
 * loads predictions off the main thread. execute(stopRowId) gets every route at the stop,
 * execute(routeRowId, stopRowId) one route at the stop. Subclasses override onPostExecute, which
 * always gets a result: failures come back with isErrorFree() false and getE() set.
 */
public class PredictionsAsyncTask extends AsyncTask<Long, Void, PredictionsResult> {

    private Context mContext;

    public PredictionsAsyncTask(Context context) {
        mContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected PredictionsResult doInBackground(Long... ids) {
        try {
            if (ids != null && ids.length == 1) {
                long stopRowId = ids[0];
                return PredictionsHelper.getPredictionsForStop(mContext, stopRowId);
            } else if (ids != null && ids.length >= 2) {
                long routeRowId = ids[0];
                long stopRowId = ids[1];
                return PredictionsHelper.getPredictionsForRouteAndStop(mContext, routeRowId, stopRowId);
            }
            throw new IllegalArgumentException("expected a stop row id, or a route and a stop row id");
        } catch (Exception e) {
            L.printStackTrace(e);
            PredictionsResult result = new PredictionsResult();
            result.setE(e);
            result.setErrorFree(false);
            return result;
        }
    }

    @Override
    protected void onPostExecute(PredictionsResult result) {
        super.onPostExecute(result);
    }
}
