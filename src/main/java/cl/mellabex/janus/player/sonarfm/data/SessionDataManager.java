/*
 * Stores login state in two places. The customer and session records go to Realm through a static
 * instance that init opens and destroy closes, while the customer id, user id, categories and
 * preferences go to Hawk key-value storage under fixed keys. saveSession writes both the Realm
 * records and the Hawk customer id that getCustomerIdV2 reads.
 */
package cl.mellabex.janus.player.sonarfm.data;

import cl.mellabex.janus.player.sonarfm.model.media_stream.Customer;
import cl.mellabex.janus.player.sonarfm.model.media_stream.CustomerPreferences;
import cl.mellabex.janus.player.sonarfm.model.media_stream.Session;
import cl.mellabex.janus.player.sonarfm.network.responses.LoginResponse;

import com.orhanobut.hawk.Hawk;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class SessionDataManager {

    private static final String TAG = SessionDataManager.class.getSimpleName();

    private static Realm mRealm;

    public static void init() {
        if (mRealm == null || mRealm.isClosed()) {
            mRealm = Realm.getDefaultInstance();
        }
    }

    public static void destroy() {
        if (mRealm != null && !mRealm.isClosed()) {
            mRealm.close();
        }
    }

    /**
     * Customer and session are written in one transaction, so neither is stored without the other;
     * the Hawk write happens only after the transaction returns.
     */
    public static void saveSession(final LoginResponse.Data data) {
        mRealm.executeTransaction(realm -> {
            realm.insertOrUpdate(data.getCustomer());
            realm.insertOrUpdate(data.getSession());
        });

        Hawk.put(CUSTOMER_ID, data.getCustomer().getId());
    }

    /**
     * Reads the first stored Customer from Realm and gives null when none has been saved;
     * getCustomerIdV2 reads the Hawk copy instead.
     */
    public static String getCustomerId() {
        final Customer item = mRealm.where(Customer.class).findFirst();

        return (item == null) ? null : item.getId();
    }

    public static String getCustomerIdV2() {
        return Hawk.get(CUSTOMER_ID, null);
    }

    public static final String CUSTOMER_ID = "customer_id";

    public static RealmResults<Customer> getCustomer() {
        return mRealm.where(Customer.class).findAll();
    }

    public static String getSessionId() {
        final Session item = mRealm.where(Session.class).findFirst();

        return (item == null) ? null : item.getId();
    }

    public static final String USER_ID = "user_id";
    public static final String USER_CATEGORIES = "user_categories";
    private static final String USER_PREFERENCES = "user_preferences";

    public static void storeUserId(final String userId) {
        Hawk.put(USER_ID, userId);
    }

    public static void storeCategories(final List<String> categories) {
        Hawk.put(USER_CATEGORIES, categories);
    }

    public static List<String> getCategories() {
        // Falls back to a new empty list, so callers get an empty list rather than null when no
        // categories were stored.
        return Hawk.get(USER_CATEGORIES,  new ArrayList<>());
    }

    public static String getUserId() {
        return Hawk.get(USER_ID, null);
    }

    public static void storePreferences(final CustomerPreferences preferences) {
        Hawk.put(USER_PREFERENCES, preferences);
    }

    public static CustomerPreferences getPreferences() {
        return Hawk.get(USER_PREFERENCES, null);
    }
}
