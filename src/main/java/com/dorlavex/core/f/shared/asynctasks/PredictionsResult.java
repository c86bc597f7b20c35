package com.dorlavex.core.f.shared.asynctasks;

/**
 * outcome of a predictions request: the wrapped predictions, or the exception that explains why
 * there are none (and whether trying again may help)
 */
public class PredictionsResult {

    private Exception mE;
    private boolean mShouldRetry;
    private boolean mErrorFree;
    private PredictionsWrapper mPredictionsWrapper;

    public void setE(Exception e) {
        mE = e;
    }

    public void setE(boolean shouldRetry, Exception e) {
        mShouldRetry = shouldRetry;
        mE = e;
    }

    public Exception getE() {
        return mE;
    }

    public boolean isShouldRetry() {
        return mShouldRetry;
    }

    public void setErrorFree(boolean errorFree) {
        mErrorFree = errorFree;
    }

    public boolean isErrorFree() {
        return mErrorFree;
    }

    public void setPredictionsWrapperResults(PredictionsWrapper predictionsWrapper) {
        mPredictionsWrapper = predictionsWrapper;
    }

    public PredictionsWrapper getPredictionsWrapper() {
        return mPredictionsWrapper;
    }
}
