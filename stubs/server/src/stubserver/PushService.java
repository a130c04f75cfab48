// Stand-in for the push service, a host that is not available here. It delivers a message to the
// app on this device as the app expects it from the push service: the broadcast
// "com.evlalio.gis.ConnService" (BroadcastConstant.SERVICE_ACTION) with "type" (0 app in front,
// 1 app in the background, 2 notification tapped) and "data", the JSON of a PushNoticeBean
// (ACTIONID 1001 event, 2001 construction, 3001 cycle inspection; S_TITLE, S_DESCRIPTION, FID).
package stubserver;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;

public final class PushService {

    public static final String SERVICE_ACTION = "com.evlalio.gis.ConnService";

    private PushService() {
    }

    public static void deliver(Context device, int type, String actionId, int fid, String title, String description) {
        JsonObject message = new JsonObject();
        message.addProperty("ACTIONID", actionId);
        message.addProperty("FID", fid);
        message.addProperty("S_TITLE", title);
        message.addProperty("S_DESCRIPTION", description);
        device.sendBroadcast(new Intent(SERVICE_ACTION).setPackage(device.getPackageName())
                .putExtra("type", type).putExtra("data", message.toString()));
    }
}
