/*
 * Checks how CallModel parses JSON. Enum values match regardless of case, and unknown names leave
 * the field null or None. Absent optional keys keep their defaults, while a missing required key
 * or text that is not JSON stops parsing. toJsonString must parse back into the same call.
 */
package com.dormetra;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallModelTest {

    @Test
    public void typesMatchWithoutRegardToCaseAndUnknownOnesStayUnset() {
        CallModel call = new CallModel("{\"creationTimestamp\":5,\"notificationType\":\"HEATUPNEWCALL\","
                + "\"calledBy\":\"home\",\"callStatus\":\"ongoing\"}");
        assertEquals(NotificationType.HeatupNewCall, call.notificationType);
        assertEquals(CalledByType.Home, call.calledBy);
        assertEquals(CallStatus.Ongoing, call.callStatus);

        CallModel unknown = new CallModel("{\"creationTimestamp\":5,\"notificationType\":\"Other\","
                + "\"calledBy\":\"Other\",\"callStatus\":\"Other\"}");
        assertEquals(NotificationType.None, unknown.notificationType);
        assertNull(unknown.calledBy);
        assertNull(unknown.callStatus);
    }

    @Test
    public void absentKeysKeepTheDefaultsAndAMissingRequiredKeyEndsParsing() {
        // There is no creationTimestamp here, so parsing stops before notificationType is read; it
        // stays None although the key is present.
        CallModel call = new CallModel("{\"roomId\":\"r\",\"notificationType\":\"VaniNewCall\"}");
        assertEquals("r", call.roomId);
        assertFalse(call.isEntryApprovalRequired);
        assertEquals(0L, call.isSosCall);
        assertEquals("wss://calls.example:4031", call.wssUrl);
        assertNull(call.home);
        assertEquals(NotificationType.None, call.notificationType);

        // Text that is not JSON does not throw; the model keeps None.
        assertEquals(NotificationType.None, new CallModel("not json").notificationType);
    }

    @Test
    public void toJsonStringReadsBackAsTheSameCall() throws Exception {
        CallModel call = new CallModel(AppTestBase.payload("VaniNewCall", "Incoming"));
        CallModel back = new CallModel(call.toJsonString());
        assertEquals("room-1", back.roomId);
        assertEquals(1L, back.creationTimestamp);
        assertEquals(NotificationType.VaniNewCall, back.notificationType);
        assertEquals(CalledByType.Participant, back.calledBy);
        assertEquals(CallStatus.Incoming, back.callStatus);
        assertEquals("Anna", back.userData.getString("username"));
        // Keys without a value, such as callLogId here, are left out of the output.
        assertFalse(new JSONObject(call.toJsonString()).has("callLogId"));
    }
}
