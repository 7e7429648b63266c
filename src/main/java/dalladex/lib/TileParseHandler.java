/*
 * Turns a successful tile download response into stored tile data and a delivered result.
 * onSuccess parses the JSON body and records the tile's boundary and times. It then parses and
 * saves the "changesCSV" events, stores the tile record, and packs the tile into a
 * CameraPlayerFactory for deliverTile. A missing boundary or context, and any parse error, go to
 * onFailure with code -1.
 */
package dalladex.lib;

import android.content.Context;

import androidx.annotation.Nullable;

import co.dalladex.locee.Tile;
import co.dalladex.locee.TileInfo;

import java.io.IOException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

abstract class TileParseHandler extends NetworkTimeoutOperation {
    @Nullable private TileInfo boundary;
    @Nullable private Context context;

    TileParseHandler(@Nullable Context context, @Nullable TileInfo tileInfo) {
        this.context = context;
        boundary = tileInfo;
    }

    @Override
    final void onSuccess(int statusCode, String successContent) {
        if (boundary == null || context == null) {
            onFailure(-1, "boundary/context was null");
            return;
        }

        String failureMsg;
        try {
            JSONObject jsonObject = new JSONObject(successContent);
            // requestedAt, an ISO time, becomes lastUpdateTimestamp; downloadTimestamp is the
            // adjusted current time.
            long requestTime = TimeFormats.parseIsoTime(jsonObject.getString("requestedAt"));
            LMTileInfo tileInfo = new LMTileInfo(boundary.getTileId(),
                    boundary.getBoundary().getLatMin(), boundary.getBoundary().getLonMin(),
                    boundary.getBoundary().getLatMax(), boundary.getBoundary().getLonMax());
            tileInfo.lastUpdateTimestamp = requestTime;
            tileInfo.downloadTimestamp = SystemUtil.getAdjustedTime();
            // One-slot out parameter into which parseEvents puts its error message.
            String errorRef[] = new String[1];

            String changesCsv = jsonObject.getString("changesCSV");
            co.dalladex.locee.Event events[] = TileService.parseEvents(changesCsv, errorRef);
            // A parse message is reported as a LOCEE-TileParseException event, but it does not
            // stop the save or the delivery.
            if (!SystemUtil.isNullOrEmpty(errorRef[0])) {
                Event.EventBuilder eventBuilder = new Event.EventBuilder(context, "LOCEE-TileParseException");
                eventBuilder.addAttribute("message", errorRef[0]);
                EventReporter.insertEvent(context, eventBuilder);
            }
            TileService.saveTileData(changesCsv, tileInfo, context);

            AppDatabase.getDataAccessObject(context).insertTile(tileInfo);

            CameraPlayerFactory factory = new CameraPlayerFactory();
            factory.tile = new Tile(events, boundary);
            // type holds the event count; deviceSerial holds the download time and deviceType the
            // update time, both ISO formatted.
            factory.type = events.length;
            factory.deviceSerial = TimeFormats.formatIso(tileInfo.downloadTimestamp);
            factory.deviceType = TimeFormats.formatIso(tileInfo.lastUpdateTimestamp);
            deliverTile(factory);
            return;
        } catch (IOException e) {
            failureMsg = "error while parsing" + " : IOException";
            e.printStackTrace();
        } catch (ParseException e) {
            failureMsg = "error while parsing" + " : ParseException";
            e.printStackTrace();
        } catch (JSONException e) {
            failureMsg = "error while parsing" + " : JSONException";
            e.printStackTrace();
        }

        onFailure(-1, failureMsg);
    }

    abstract void deliverTile(CameraPlayerFactory factory);
}
