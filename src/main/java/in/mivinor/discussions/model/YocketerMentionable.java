/*
 * Represents a user suggestion that the mention library can insert into text. Gson fills the name,
 * nickname and id from the JSON keys "name", "nickname" and "id". The user is displayed as
 * "@nickname " with a trailing space. The object is written to a Parcel as name, nickname and id,
 * and the Parcel constructor reads them back in that same order.
 */
package in.mivinor.discussions.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.linkedin.android.spyglass.mentions.Mentionable;

/**
 * A very simple concrete implementation of the
 * {@link Mentionable} interface.
 */

public class YocketerMentionable implements Mentionable {
    @SerializedName("name")
    private String mYocketer;
    @SerializedName("nickname")
    private String mYocketerNickname;
    @SerializedName("id")
    private int mId=0;

    public int getmId() {
        return mId;
    }

    public YocketerMentionable(String Yocketer, String YocketerNickname, int mId) {
        mYocketer = Yocketer;
        mYocketerNickname = YocketerNickname;
        this.mId = mId;
    }
    public String getmYocketerNickname()
    {
        return "@"+mYocketerNickname+ " ";

    }

    public String getNameandNickname() {
        return getName()+ " " + "(" + getmYocketerNickname() + ")";
    }



    public String getName() {
        return mYocketer;
    }
    @Override
    public String getTextForDisplayMode(MentionDisplayMode mode)
    {
        // The same "@nickname " text is used for every display mode, so the mode argument is
        // ignored.
        return getmYocketerNickname();
    }

    @Override
    public MentionDeleteStyle getDeleteStyle() {

        // FULL_DELETE makes one delete remove the whole inserted mention.
        return MentionDeleteStyle.FULL_DELETE;
    }

    @Override
    public int getSuggestibleId() {
        // The id comes from mId, so two users with the same name keep distinct suggestion ids.
        return mId;
    }

    @Override
    public String getSuggestiblePrimaryText() {
        // The suggestion list shows the plain name, while the inserted text shows the nickname
        // form.
        return getName();
    }

    // Parcelable code to make this Parcelable

    public static final Parcelable.Creator<YocketerMentionable> CREATOR
            = new Parcelable.Creator<YocketerMentionable>() {
        public YocketerMentionable createFromParcel(Parcel parcel) {
            return new YocketerMentionable(parcel);
        }

        public YocketerMentionable[] newArray(int size) {
            return new YocketerMentionable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order of name, nickname and id must match the read order in the Parcel
        // constructor, or the fields come back swapped.
        parcel.writeString(mYocketer);
        parcel.writeString(mYocketerNickname);
        parcel.writeInt(mId);
    }

    public YocketerMentionable(Parcel parcel) {
        mYocketer = parcel.readString();
        mYocketerNickname = parcel.readString();
        mId=parcel.readInt();
    }
}
