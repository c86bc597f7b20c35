/*
 * Backs a list of arrival predictions, one row per Prediction, showing a route label, the
 * direction title and the minutes until arrival. setPredictions swaps the list and asks the list
 * view to redraw. getView then fills recycled or new rows, and when a row's time text changes it
 * fades the text and writes the new value only when the animation ends. getItemId exposes the
 * vehicle number as the row id.
 */
package com.dorlavex.core.f.shared;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlavex.core.R;
import com.dorlavex.core.models.Prediction;
import com.dorlavex.core.utils.L;

import java.util.ArrayList;
import java.util.List;

public class PredictionAdapter extends BaseAdapter {
    int resource;
    Context context;
    /**
     * Starts empty, so getCount is 0 before any data arrives; a list passed in later is kept as
     * the same object, not copied.
     */
    List<Prediction> predictions = new ArrayList<>();

    public PredictionAdapter(
            Context aContext,
            int aResource,
            List<Prediction> aPredictions) {
        L.log();
        this.resource = aResource;
        this.context = aContext;
        setPredictions(aPredictions);

    }


    /**
     * Update the underlying data set.
     *
     * @param aPredictions
     *      Predictions
     */
    public void setPredictions(List<Prediction> aPredictions) {
        L.log();
        // A null list is ignored, so the rows already shown stay in place.
        if (null != aPredictions) {
            this.predictions = aPredictions;
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View row = view;
        // Reuses the recycled row when one is given, so the time view may still hold the previous
        // prediction's text, which the comparisons below rely on.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(resource, null);
        }
        TextView tvRoute_ = (TextView) row.findViewById(R.id.textViewRoute);
        TextView tvSummaries_ = (TextView) row.findViewById(R.id.textViewDescription);
        TextView tvTime_ = (TextView) row.findViewById(R.id.textViewTime);


        Prediction predict = getItem(position);

        String routeTitle = predict.routeTitle;
        String routeTag = predict.routeTag;


        // A non-empty branch wins. Otherwise the shorter of title and tag is shown, with the title
        // winning a tie: title "Downtown Loop" (13) and tag "12" (2) give "12". When one of them
        // is null, the other is shown.
        if (predict.branch != null && predict.branch.length() > 0) {
            tvRoute_.setText(predict.branch);
        } else if (routeTag != null && routeTitle != null) {
            //use the shorter of title and tag.
            String shortN = routeTitle.length() <= routeTag.length() ? routeTitle : routeTag;
            tvRoute_.setText(shortN);
        } else if (routeTag == null) {
            tvRoute_.setText(routeTitle);
        } else {
            tvRoute_.setText(routeTag);
        }

        String directionTitle = predict.directionTitle;
        tvSummaries_.setText(directionTitle);

        final String minutes = predict.minutes;
        // minutes must not be null here; the value "0" is shown as "due".
        if (minutes.equals("0") ) {
            //due
            String newValue = "due";

            if (tvTime_.getText().equals("due")) {
                tvTime_.setText("due");
            } else {
                animateToNewValue(tvTime_, newValue);
            }

        } else {
            // For example "7" becomes "7min"; if the row already shows exactly that text, it is
            // set again without a fade.
            String newValue = minutes + "min";
            //get the text of this view, compare. if not the same animate.
            if (tvTime_.getText().equals(newValue)) {
                tvTime_.setText(newValue);
            } else {

                //animate to change tvtime text, with alpha in and out.
                animateToNewValue(tvTime_, newValue);
            }
        }

        return row;

    }

    /**
     * Both 500 ms fades start together in one set, so the text is replaced through the end
     * listener 500 ms after this call, not immediately.
     */
    private void animateToNewValue(final TextView tv, final String newValue) {
        //animate to change tvtime text, with alpha in and out.
        AnimationSet mAnimationSet = new AnimationSet(true);

        AlphaAnimation outAlphaAnimation= new AlphaAnimation(1.0f, 0.0f);
        outAlphaAnimation.setDuration(500);
        mAnimationSet.addAnimation(outAlphaAnimation);

        AlphaAnimation inAlphaAnimation =new AlphaAnimation(0.0f, 1.0f);
        inAlphaAnimation.setDuration(500);
        mAnimationSet.addAnimation(inAlphaAnimation);


        Animation.AnimationListener al = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When animation ends, set the new time.
                tv.setText(newValue);
            }
        };

        mAnimationSet.setAnimationListener(al);
        tv.startAnimation(mAnimationSet);
    }


    @Override
    public Prediction getItem(int position) {
        return predictions.get(position);
    }

    @Override
    public int getCount() {
        return predictions.size();
    }

    @Override
    public long getItemId(int position) {
        // The row id is the vehicle string parsed as a long: "1234" gives 1234, while a null or
        // non-numeric value such as "A12" gives -1.
        long vehicleId = -1;
        String vehicleId_ = getItem(position).vehicle;
        if (vehicleId_ != null) {
            try {
                vehicleId = Long.parseLong(vehicleId_);
            } catch (NumberFormatException ex) {
            }
        }
        return vehicleId;
    }
}
