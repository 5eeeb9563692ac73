/*
 * Checks the server for data updates newer than the stored version and applies them on the
 * IntentService worker thread. The DataModel applies the response. On success the statistics cache
 * is rebuilt and the result is broadcast through Utils.
 */
package uk.co.cyterex.premierleague.services;

import android.app.IntentService;
import android.content.Intent;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import uk.co.cyterex.premierleague.core.App;
import uk.co.cyterex.premierleague.model.DataModel;
import uk.co.cyterex.premierleague.model.api.UpdateResponse;
import uk.co.cyterex.premierleague.network.GsonUtils;
import uk.co.cyterex.premierleague.network.HttpRequest;
import uk.co.cyterex.premierleague.network.Routes;
import uk.co.cyterex.premierleague.utils.Utils;

/**
 * Each intent fetches the data updates above the database's version and applies them. A moved
 * version produces the new-data broadcast; no update or a failure, the no-new-data one.
 */
public class MigrateService extends IntentService {

    /**
     * These are fixed strings, unlike MatchStatusService, which builds its actions from the class
     * name, so receivers must match them exactly.
     */
    public static final String INTENT_ACTION_NEW_DATA = "uk.co.cyterex.premierleague.services.MigrateService.NEW_DATA";
    public static final String INTENT_ACTION_NO_NEW_DATA = "uk.co.cyterex.premierleague.services.MigrateService.NO_NEW_DATA";

    /**
     * Built once so that every parse reuses the same Gson type.
     */
    private static final Type UPDATE_RESPONSE_TYPE = new TypeToken<UpdateResponse>() {}.getType();

    public MigrateService() {
        super("Service: Index Subscriptions");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        App app = (App) getApplication();
        DataModel dataModel = app.getDataModel();

        // Read before the request, because the route is built from this version.
        int version = dataModel.getCurrentVersion();
        try {
            StringBuilder responseBuilder = new StringBuilder();
            HttpRequest request = HttpRequest.get(Routes.getUpdates(version));
            request.acceptJson();
            request.receive(responseBuilder);
            UpdateResponse response = GsonUtils.fromJson(responseBuilder.toString(), UPDATE_RESPONSE_TYPE);
            // All three must hold: a parsed body, a data migration block, and
            // updateFromApiResponse returning true. Otherwise control falls through to the
            // no-new-data broadcast.
            if (response != null && response.getDataMigration() != null
                    && dataModel.updateFromApiResponse(response, this)) {
                // The rankings are rebuilt from the updated statistics.
                app.getStatisticsCache().rebuild(dataModel.getCurrentVersion());
                Utils.broadcastResults(200, INTENT_ACTION_NEW_DATA, "New data available, version " + dataModel.getCurrentVersion(), this);
                // Returning here keeps the no-new-data broadcast below from also firing.
                return;
            }
        } catch (Exception e) {
            Utils.logException(e);
        }

        // Status 500 covers both an empty update and a failed one, so receivers can't tell them
        // apart from the status alone.
        Utils.broadcastResults(500, INTENT_ACTION_NO_NEW_DATA, "No new data available, version " + dataModel.getCurrentVersion(), this);
    }
}
