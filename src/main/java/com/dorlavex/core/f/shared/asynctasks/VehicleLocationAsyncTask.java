package com.dorlavex.core.f.shared.asynctasks;

import android.os.AsyncTask;

import com.dorlavex.core.models.Vehicle;
import com.dorlavex.core.nextbus.data.CommandVehicleLocations;
import com.dorlavex.core.nextbus.webservice.NBRestClient;
import com.dorlavex.core.utils.L;

import java.util.ArrayList;
import java.util.List;

/**
 * execute(routeTag, agencyTag, lastTime) loads the route's vehicle locations off the main thread.
 * onPostExecute always gets a VehicleLocations; after an error it has no vehicles and keeps the
 * lastTime that was passed in.
 */
public class VehicleLocationAsyncTask extends AsyncTask<String, Void, VehicleLocationAsyncTask.VehicleLocations> {

    @Override
    protected VehicleLocations doInBackground(String... params) {
        String routeTag = params[0];
        String agencyTag = params[1];
        String lastTime = params[2];
        try {
            CommandVehicleLocations answer = NBRestClient.getCommandVehicleLocations(agencyTag, routeTag, lastTime);
            if (answer.getError() != null) {
                L.log("vehicleLocations error: " + answer.getError().getText());
                return new VehicleLocations(lastTime, new ArrayList<Vehicle>());
            }
            List<Vehicle> vehicles = new ArrayList<>();
            for (CommandVehicleLocations.Vehicle v : answer.getVehicles()) {
                Vehicle vehicle = new Vehicle();
                vehicle._id = v.getId();
                vehicle.routeTag = v.getRouteTag();
                vehicle.dirTag = v.getDirTag();
                vehicle.lat = v.getLat();
                vehicle.lon = v.getLon();
                vehicle.heading = v.getHeading();
                vehicles.add(vehicle);
            }
            String newLastTime = answer.getLastTime();
            return new VehicleLocations(newLastTime != null ? newLastTime : lastTime, vehicles);
        } catch (Exception e) {
            L.printStackTrace(e);
            return new VehicleLocations(lastTime, new ArrayList<Vehicle>());
        }
    }

    /**
     * the vehicles of one answer and the lastTime to pass on the next request
     */
    public static class VehicleLocations {
        private String mLastTime;
        private List<Vehicle> mVehicles;

        public VehicleLocations(String lastTime, List<Vehicle> vehicles) {
            mLastTime = lastTime;
            mVehicles = vehicles;
        }

        public String getLastTime() {
            return mLastTime;
        }

        public List<Vehicle> getVehicles() {
            return mVehicles;
        }
    }
}
