/*
 * Parses a call notification payload from a JSON string into public fields, and writes those
 * fields back out as a JSON string under the same key names. The constructor sets defaults first,
 * then reads optional keys behind has-checks and required keys directly. A model can therefore
 * round-trip through a string, which the headless task service uses to hand the current call to
 * JavaScript.
 */
package com.dormetra;

import org.json.JSONException;
import org.json.JSONObject;

public class CallModel {
    public boolean isEntryApprovalRequired;
    public JSONObject planData;
    public JSONObject home;
    public String wssUrl;
    public NotificationType notificationType;
    public String roomId;
    public Number creationTimestamp;
    public CalledByType calledBy;
    public CallStatus callStatus;
    public JSONObject userData;
    public String callLogId;
    public Number isSosCall;

    /**
     * Any JSONException, from malformed JSON or a missing required key, is swallowed; the object
     * keeps the defaults set here plus whatever fields were assigned before the failure.
     */
    CallModel(String json) {
        this.isEntryApprovalRequired = false;
        this.wssUrl = "wss://calls.example:4031";
        this.notificationType = NotificationType.None;
        this.isSosCall = 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // The has-check turns an absent key into false, but a present non-boolean value still
            // throws.
            this.isEntryApprovalRequired = jsonObject.has("isEntryApprovalRequired") && jsonObject.getBoolean("isEntryApprovalRequired");
            this.planData = jsonObject.has("planData") ? jsonObject.getJSONObject("planData") : null;
            // Stored as a Long, so a payload without the key is treated as a non-SOS call with
            // value 0.
            this.isSosCall = jsonObject.has("isSosCall") ? jsonObject.getLong("isSosCall") : 0L;
            this.userData = jsonObject.has("userData") ? jsonObject.getJSONObject("userData") : null;
            this.callLogId = jsonObject.has("callLogId") ? jsonObject.getString("callLogId") : null;
            this.home = jsonObject.has("home") ? jsonObject.getJSONObject("home") : null;
            this.wssUrl = jsonObject.has("wssUrl") ? jsonObject.getString("wssUrl") : "wss://calls.example:4031";
            this.roomId = jsonObject.has("roomId") ? jsonObject.getString("roomId") : null;
            // From here on the keys are required: a missing creationTimestamp aborts parsing,
            // leaving notificationType None and calledBy and callStatus null while the optional
            // fields above stay set.
            this.creationTimestamp = jsonObject.getLong("creationTimestamp");
            String notificationType = jsonObject.getString("notificationType");
            // Matching ignores case, so "heatupnewcall" maps to HeatupNewCall; any other string
            // keeps the None default.
            if (notificationType.equalsIgnoreCase("HeatupNewCall")) {
                this.notificationType = NotificationType.HeatupNewCall;
            } else if (notificationType.equalsIgnoreCase("VaniNewCall")) {
                this.notificationType = NotificationType.VaniNewCall;
            }
            String callBy = jsonObject.getString("calledBy");
            // An unrecognised caller string leaves calledBy null.
            if (callBy.equalsIgnoreCase("Participant")) {
                this.calledBy = CalledByType.Participant;
            } else if (callBy.equalsIgnoreCase("Home")) {
                this.calledBy = CalledByType.Home;
            }
            String callStatus = jsonObject.getString("callStatus");
            // An unrecognised status, for example "Ended", leaves callStatus null.
            if (callStatus.equalsIgnoreCase("PreCall")) {
                this.callStatus = CallStatus.PreCall;
            } else if (callStatus.equalsIgnoreCase("Incoming")) {
                this.callStatus = CallStatus.Incoming;
            } else if (callStatus.equalsIgnoreCase("Ongoing")) {
                this.callStatus = CallStatus.Ongoing;
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Enum fields are written in their string form, so output such as
     * "notificationType":"VaniNewCall" parses back through the constructor; on a JSONException an
     * empty string is returned.
     */
    public String toJsonString() {
        try {
            JSONObject json = new JSONObject();
            json.put("isEntryApprovalRequired", this.isEntryApprovalRequired);
            json.put("planData", this.planData);
            json.put("home", this.home);
            json.put("wssUrl", this.wssUrl);
            json.put("notificationType", this.notificationType);
            json.put("roomId", this.roomId);
            json.put("creationTimestamp", this.creationTimestamp);
            json.put("calledBy", this.calledBy);
            json.put("callStatus", this.callStatus);
            json.put("userData", this.userData);
            json.put("callLogId", this.callLogId);
            json.put("isSosCall", this.isSosCall);
            return json.toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
