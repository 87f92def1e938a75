/*
 * Maps integer call-ending cause codes to user-facing tip strings taken from the module's Android
 * string resources. The int constants give each code a name. A static initializer fills the shared
 * sipTips map once, pairing each of the 71 constants with the string resource of the same name.
 * Callers look up a received cause code with sipTips.get(code) to get text to show. The
 * initializer reads resources through LibraryCommonManager.appContext, so that context must be set
 * before the class is first initialized.
 */
package com.galvenia.modulesip.utils;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.modulesip.R;

import java.util.HashMap;

/**
 * Purely static: the class has no instance state and no methods. The cause constants are
 * compile-time constants, so code that only reads them, such as
 * SipReasonCode.SWITCH_CAUSE_USER_BUSY, gets the value inlined and does not trigger class
 * initialization. The resource lookups in the static block therefore run only when sipTips is
 * first accessed or the class is otherwise initialized.
 */
public class SipReasonCode {
    /**
     * Zero is a real key with its own tip, so sipTips.get(0) returns that string rather than null.
     * A caller therefore cannot treat a null result as meaning the code was zero.
     */
    public static final int SWITCH_CAUSE_NONE = 0;

    /**
     * The codes are not contiguous. They run from 0 to 127 with gaps (4, 5 and 8 through 15, among
     * others, have no constant), then 142, 200, 487, 500 to 503 and 600 to 613. A code with no
     * constant, for example 4 or 700, has no entry, and sipTips.get returns null for it.
     */
    public static final int SWITCH_CAUSE_UNALLOCATED_NUMBER = 1;

    public static final int SWITCH_CAUSE_NO_ROUTE_TRANSIT_NET = 2;

    public static final int SWITCH_CAUSE_NO_ROUTE_DESTINATION = 3;

    public static final int SWITCH_CAUSE_CHANNEL_UNACCEPTABLE = 6;

    public static final int SWITCH_CAUSE_CALL_AWARDED_DELIVERED = 7;

    /**
     * Within the low block, 16 through 23 is a contiguous run of eight constants, each with a map
     * entry.
     */
    public static final int SWITCH_CAUSE_NORMAL_CLEARING = 16;

    public static final int SWITCH_CAUSE_USER_BUSY = 17;

    public static final int SWITCH_CAUSE_NO_USER_RESPONSE = 18;

    public static final int SWITCH_CAUSE_NO_ANSWER = 19;

    public static final int SWITCH_CAUSE_SUBSCRIBER_ABSENT = 20;

    public static final int SWITCH_CAUSE_CALL_REJECTED = 21;

    public static final int SWITCH_CAUSE_NUMBER_CHANGED = 22;

    public static final int SWITCH_CAUSE_REDIRECTION_TO_NEW_DESTINATION = 23;

    public static final int SWITCH_CAUSE_EXCHANGE_ROUTING_ERROR = 25;

    public static final int SWITCH_CAUSE_DESTINATION_OUT_OF_ORDER = 27;

    public static final int SWITCH_CAUSE_INVALID_NUMBER_FORMAT = 28;

    public static final int SWITCH_CAUSE_FACILITY_REJECTED = 29;

    public static final int SWITCH_CAUSE_RESPONSE_TO_STATUS_ENQUIRY = 30;

    public static final int SWITCH_CAUSE_NORMAL_UNSPECIFIED = 31;

    public static final int SWITCH_CAUSE_NORMAL_CIRCUIT_CONGESTION = 34;

    public static final int SWITCH_CAUSE_NETWORK_OUT_OF_ORDER = 38;

    /**
     * Lookups use exact key equality, with no nearest match. For example, 53 lies between the 52
     * and 54 entries but maps to nothing and returns null.
     */
    public static final int SWITCH_CAUSE_NORMAL_TEMPORARY_FAILURE = 41;

    public static final int SWITCH_CAUSE_SWITCH_CONGESTION = 42;

    public static final int SWITCH_CAUSE_ACCESS_INFO_DISCARDED = 43;

    public static final int SWITCH_CAUSE_REQUESTED_CHAN_UNAVAIL = 44;

    public static final int SWITCH_CAUSE_PRE_EMPTED = 45;

    public static final int SWITCH_CAUSE_FACILITY_NOT_SUBSCRIBED = 50;

    public static final int SWITCH_CAUSE_OUTGOING_CALL_BARRED = 52;

    public static final int SWITCH_CAUSE_INCOMING_CALL_BARRED = 54;

    public static final int SWITCH_CAUSE_BEARERCAPABILITY_NOTAUTH = 57;

    public static final int SWITCH_CAUSE_BEARERCAPABILITY_NOTAVAIL = 58;

    public static final int SWITCH_CAUSE_SERVICE_UNAVAILABLE = 63;

    public static final int SWITCH_CAUSE_BEARERCAPABILITY_NOTIMPL = 65;

    public static final int SWITCH_CAUSE_CHAN_NOT_IMPLEMENTED = 66;

    public static final int SWITCH_CAUSE_FACILITY_NOT_IMPLEMENTED = 69;

    public static final int SWITCH_CAUSE_SERVICE_NOT_IMPLEMENTED = 79;

    public static final int SWITCH_CAUSE_INVALID_CALL_REFERENCE = 81;

    public static final int SWITCH_CAUSE_INCOMPATIBLE_DESTINATION = 88;

    public static final int SWITCH_CAUSE_INVALID_MSG_UNSPECIFIED = 95;

    public static final int SWITCH_CAUSE_MANDATORY_IE_MISSING = 96;

    public static final int SWITCH_CAUSE_MESSAGE_TYPE_NONEXIST = 97;

    public static final int SWITCH_CAUSE_WRONG_MESSAGE = 98;

    public static final int SWITCH_CAUSE_IE_NONEXIST = 99;

    public static final int SWITCH_CAUSE_INVALID_IE_CONTENTS = 100;

    public static final int SWITCH_CAUSE_WRONG_CALL_STATE = 101;

    public static final int SWITCH_CAUSE_RECOVERY_ON_TIMER_EXPIRE = 102;

    public static final int SWITCH_CAUSE_MANDATORY_IE_LENGTH_ERROR = 103;

    public static final int SWITCH_CAUSE_PROTOCOL_ERROR = 111;

    public static final int SWITCH_CAUSE_INTERWORKING = 127;

    /**
     * 142 sits apart from the low block that ends at 127. It still gets an entry like every other
     * constant.
     */
    public static final int SWITCH_CAUSE_SUCCESS = 142;

    /**
     * 200 and 487 are single values between the 142 entry and the 500 block. A neighbouring value
     * such as 201 or 486 returns null from the map.
     */
    public static final int SWITCH_CAUSE_NORMAL_HANGUP = 200;

    public static final int SWITCH_CAUSE_ORIGINATOR_CANCEL = 487;

    /**
     * 500 to 503 form a contiguous block of four constants, each paired with a resource of the
     * same name below.
     */
    public static final int SWITCH_CAUSE_CRASH = 500;

    public static final int SWITCH_CAUSE_SYSTEM_SHUTDOWN = 501;

    public static final int SWITCH_CAUSE_LOSE_RACE = 502;

    public static final int SWITCH_CAUSE_MANAGER_REQUEST = 503;

    /**
     * 600 to 613 form the last contiguous block: fourteen constants ending at
     * SWITCH_CAUSE_SRTP_READ_ERROR.
     */
    public static final int SWITCH_CAUSE_BLIND_TRANSFER = 600;

    public static final int SWITCH_CAUSE_ATTENDED_TRANSFER = 601;

    public static final int SWITCH_CAUSE_ALLOTTED_TIMEOUT = 602;

    public static final int SWITCH_CAUSE_USER_CHALLENGE = 603;

    public static final int SWITCH_CAUSE_MEDIA_TIMEOUT = 604;

    public static final int SWITCH_CAUSE_PICKED_OFF = 605;

    public static final int SWITCH_CAUSE_USER_NOT_REGISTERED = 606;

    public static final int SWITCH_CAUSE_PROGRESS_TIMEOUT = 607;

    public static final int SWITCH_CAUSE_INVALID_GATEWAY = 608;

    public static final int SWITCH_CAUSE_GATEWAY_DOWN = 609;

    public static final int SWITCH_CAUSE_INVALID_URL = 610;

    public static final int SWITCH_CAUSE_INVALID_PROFILE = 611;

    public static final int SWITCH_CAUSE_NO_PICKUP = 612;

    /**
     * This is the highest code defined, so any code above 613 has no tip in the map.
     */
    public static final int SWITCH_CAUSE_SRTP_READ_ERROR = 613;

    // Cause code -> localized tip text
    public static HashMap<Integer, String> sipTips = new HashMap<>();

    static {
        // Every line reads appContext afresh. If appContext is null when the class initializes,
        // this first line throws NullPointerException and the initializer fails with
        // ExceptionInInitializerError. After that, every later use of the class fails with
        // NoClassDefFoundError, so the application context must be assigned before anything
        // touches sipTips. Strings are resolved against the configuration active at that moment,
        // so a later locale change does not update the stored text.
        sipTips.put(SWITCH_CAUSE_NONE, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_NONE));
        // On every line the key and the resource share one name. The int key is autoboxed to
        // Integer, and a lookup with a plain int argument is autoboxed the same way, so get(1)
        // finds this entry.
        sipTips.put(SWITCH_CAUSE_UNALLOCATED_NUMBER, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_UNALLOCATED_NUMBER));
        sipTips.put(SWITCH_CAUSE_NO_ROUTE_TRANSIT_NET, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_NO_ROUTE_TRANSIT_NET));
        sipTips.put(SWITCH_CAUSE_NO_ROUTE_DESTINATION, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_NO_ROUTE_DESTINATION));
        sipTips.put(SWITCH_CAUSE_CHANNEL_UNACCEPTABLE, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_CHANNEL_UNACCEPTABLE));
        sipTips.put(SWITCH_CAUSE_CALL_AWARDED_DELIVERED, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_CALL_AWARDED_DELIVERED));
        // The order of the put calls does not affect lookups, because HashMap keeps no order and
        // all 71 keys are distinct. If a key were duplicated, the later put would silently replace
        // the earlier string, and only the last one would remain.
        sipTips.put(SWITCH_CAUSE_NORMAL_CLEARING, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_NORMAL_CLEARING));
        sipTips.put(SWITCH_CAUSE_USER_BUSY, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_USER_BUSY));
        sipTips.put(SWITCH_CAUSE_NO_USER_RESPONSE, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_NO_USER_RESPONSE));
        sipTips.put(SWITCH_CAUSE_NO_ANSWER, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_NO_ANSWER));
        sipTips.put(SWITCH_CAUSE_SUBSCRIBER_ABSENT, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_SUBSCRIBER_ABSENT));
        sipTips.put(SWITCH_CAUSE_CALL_REJECTED, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_CALL_REJECTED));
        sipTips.put(SWITCH_CAUSE_NUMBER_CHANGED, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_NUMBER_CHANGED));
        sipTips.put(SWITCH_CAUSE_REDIRECTION_TO_NEW_DESTINATION, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_REDIRECTION_TO_NEW_DESTINATION));
        sipTips.put(SWITCH_CAUSE_EXCHANGE_ROUTING_ERROR, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_EXCHANGE_ROUTING_ERROR));
        sipTips.put(SWITCH_CAUSE_DESTINATION_OUT_OF_ORDER, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_DESTINATION_OUT_OF_ORDER));
        sipTips.put(SWITCH_CAUSE_INVALID_NUMBER_FORMAT, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_INVALID_NUMBER_FORMAT));
        sipTips.put(SWITCH_CAUSE_FACILITY_REJECTED, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_FACILITY_REJECTED));
        sipTips.put(SWITCH_CAUSE_RESPONSE_TO_STATUS_ENQUIRY, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_RESPONSE_TO_STATUS_ENQUIRY));
        sipTips.put(SWITCH_CAUSE_NORMAL_UNSPECIFIED, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_NORMAL_UNSPECIFIED));
        // 34 comes directly after 31 here, matching the gap between the constants. Each put uses
        // the named constant rather than a literal, so changing a constant's value moves its map
        // key with it.
        sipTips.put(SWITCH_CAUSE_NORMAL_CIRCUIT_CONGESTION, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_NORMAL_CIRCUIT_CONGESTION));
        sipTips.put(SWITCH_CAUSE_NETWORK_OUT_OF_ORDER, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_NETWORK_OUT_OF_ORDER));
        sipTips.put(SWITCH_CAUSE_NORMAL_TEMPORARY_FAILURE, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_NORMAL_TEMPORARY_FAILURE));
        sipTips.put(SWITCH_CAUSE_SWITCH_CONGESTION, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_SWITCH_CONGESTION));
        sipTips.put(SWITCH_CAUSE_ACCESS_INFO_DISCARDED, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_ACCESS_INFO_DISCARDED));
        sipTips.put(SWITCH_CAUSE_REQUESTED_CHAN_UNAVAIL, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_REQUESTED_CHAN_UNAVAIL));
        sipTips.put(SWITCH_CAUSE_PRE_EMPTED, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_PRE_EMPTED));
        sipTips.put(SWITCH_CAUSE_FACILITY_NOT_SUBSCRIBED, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_FACILITY_NOT_SUBSCRIBED));
        sipTips.put(SWITCH_CAUSE_OUTGOING_CALL_BARRED, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_OUTGOING_CALL_BARRED));
        sipTips.put(SWITCH_CAUSE_INCOMING_CALL_BARRED, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_INCOMING_CALL_BARRED));
        sipTips.put(SWITCH_CAUSE_BEARERCAPABILITY_NOTAUTH, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_BEARERCAPABILITY_NOTAUTH));
        sipTips.put(SWITCH_CAUSE_BEARERCAPABILITY_NOTAVAIL, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_BEARERCAPABILITY_NOTAVAIL));
        sipTips.put(SWITCH_CAUSE_SERVICE_UNAVAILABLE, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_SERVICE_UNAVAILABLE));
        sipTips.put(SWITCH_CAUSE_BEARERCAPABILITY_NOTIMPL, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_BEARERCAPABILITY_NOTIMPL));
        sipTips.put(SWITCH_CAUSE_CHAN_NOT_IMPLEMENTED, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_CHAN_NOT_IMPLEMENTED));
        sipTips.put(SWITCH_CAUSE_FACILITY_NOT_IMPLEMENTED, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_FACILITY_NOT_IMPLEMENTED));
        sipTips.put(SWITCH_CAUSE_SERVICE_NOT_IMPLEMENTED, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_SERVICE_NOT_IMPLEMENTED));
        // The map holds exactly what this block puts. Nothing is derived or computed, so every
        // entry comes from one explicit line, and a code missing a line has no tip.
        sipTips.put(SWITCH_CAUSE_INVALID_CALL_REFERENCE, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_INVALID_CALL_REFERENCE));
        sipTips.put(SWITCH_CAUSE_INCOMPATIBLE_DESTINATION, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_INCOMPATIBLE_DESTINATION));
        sipTips.put(SWITCH_CAUSE_INVALID_MSG_UNSPECIFIED, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_INVALID_MSG_UNSPECIFIED));
        sipTips.put(SWITCH_CAUSE_MANDATORY_IE_MISSING, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_MANDATORY_IE_MISSING));
        sipTips.put(SWITCH_CAUSE_MESSAGE_TYPE_NONEXIST, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_MESSAGE_TYPE_NONEXIST));
        sipTips.put(SWITCH_CAUSE_WRONG_MESSAGE, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_WRONG_MESSAGE));
        sipTips.put(SWITCH_CAUSE_IE_NONEXIST, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_IE_NONEXIST));
        sipTips.put(SWITCH_CAUSE_INVALID_IE_CONTENTS, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_INVALID_IE_CONTENTS));
        sipTips.put(SWITCH_CAUSE_WRONG_CALL_STATE, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_WRONG_CALL_STATE));
        sipTips.put(SWITCH_CAUSE_RECOVERY_ON_TIMER_EXPIRE, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_RECOVERY_ON_TIMER_EXPIRE));
        sipTips.put(SWITCH_CAUSE_MANDATORY_IE_LENGTH_ERROR, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_MANDATORY_IE_LENGTH_ERROR));
        sipTips.put(SWITCH_CAUSE_PROTOCOL_ERROR, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_PROTOCOL_ERROR));
        sipTips.put(SWITCH_CAUSE_INTERWORKING, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_INTERWORKING));
        // Worked example: a caller that receives 142 calls sipTips.get(142). The argument is
        // autoboxed to Integer 142, matches this entry's key, and the call returns the string
        // loaded from R.string.SWITCH_CAUSE_SUCCESS.
        sipTips.put(SWITCH_CAUSE_SUCCESS, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_SUCCESS));
        sipTips.put(SWITCH_CAUSE_NORMAL_HANGUP, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_NORMAL_HANGUP));
        // 487 is stored in the same map as the low codes. A caller gets its text through the same
        // get call and needs no special case.
        sipTips.put(SWITCH_CAUSE_ORIGINATOR_CANCEL, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_ORIGINATOR_CANCEL));
        sipTips.put(SWITCH_CAUSE_CRASH, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_CRASH));
        sipTips.put(SWITCH_CAUSE_SYSTEM_SHUTDOWN, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_SYSTEM_SHUTDOWN));
        sipTips.put(SWITCH_CAUSE_LOSE_RACE, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_LOSE_RACE));
        sipTips.put(SWITCH_CAUSE_MANAGER_REQUEST, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_MANAGER_REQUEST));
        // Keys 600 through 613 are filled in ascending order from here to the end of the block.
        // Each value is fixed once here and is not reloaded later.
        sipTips.put(SWITCH_CAUSE_BLIND_TRANSFER, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_BLIND_TRANSFER));
        sipTips.put(SWITCH_CAUSE_ATTENDED_TRANSFER, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_ATTENDED_TRANSFER));
        sipTips.put(SWITCH_CAUSE_ALLOTTED_TIMEOUT, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_ALLOTTED_TIMEOUT));
        sipTips.put(SWITCH_CAUSE_USER_CHALLENGE, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_USER_CHALLENGE));
        sipTips.put(SWITCH_CAUSE_MEDIA_TIMEOUT, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_MEDIA_TIMEOUT));
        sipTips.put(SWITCH_CAUSE_PICKED_OFF, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_PICKED_OFF));
        sipTips.put(SWITCH_CAUSE_USER_NOT_REGISTERED, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_USER_NOT_REGISTERED));
        sipTips.put(SWITCH_CAUSE_PROGRESS_TIMEOUT, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_PROGRESS_TIMEOUT));
        sipTips.put(SWITCH_CAUSE_INVALID_GATEWAY, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_INVALID_GATEWAY));
        sipTips.put(SWITCH_CAUSE_GATEWAY_DOWN, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_GATEWAY_DOWN));
        sipTips.put(SWITCH_CAUSE_INVALID_URL, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_INVALID_URL));
        sipTips.put(SWITCH_CAUSE_INVALID_PROFILE, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_INVALID_PROFILE));
        sipTips.put(SWITCH_CAUSE_NO_PICKUP, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_NO_PICKUP));
        // Adding a new cause needs three matching pieces: the constant, a string resource of the
        // same name in the module's resources, and a put line here. A constant without a put line
        // yields null from sipTips.get. A put naming a resource that does not exist fails at
        // compile time, because R.string would have no such field.
        sipTips.put(SWITCH_CAUSE_SRTP_READ_ERROR, LibraryCommonManager.appContext.getResources().getString(R.string.SWITCH_CAUSE_SRTP_READ_ERROR));
    }
}
