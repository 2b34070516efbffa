/*
 * Customer account record stored in Realm under id, with snake_case JSON keys mapped to fields; it
 * has getters only.
 */
package cl.mellabex.janus.player.sonarfm.model.media_stream;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Customer extends RealmObject {

    @PrimaryKey
    private String id;
    private String email;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("first_name")
    private String firstName;
    /**
     * The JSON key "__v" maps here, and the value stays 0 when the key is absent.
     */
    @SerializedName("__v")
    private int v;
    private String acount;
    private String phone;

    public Customer() { }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getLastName() {
        return lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public int getV() {
        return v;
    }

    public String getAcount() {
        return acount;
    }

    public String getPhone() {
        return phone;
    }
}
