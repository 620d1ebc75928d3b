/*
 * Represents a hashtag suggestion that the mention library can insert into text. Gson fills the
 * tag from the JSON "id" key, and the tag is always displayed with a leading "#". The tag also
 * travels across a Parcel as a single string.
 */
package in.mivinor.discussions.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.linkedin.android.spyglass.mentions.Mentionable;

/**
 * A very simple concrete implementation of the
 * {@link com.linkedin.android.spyglass.mentions.Mentionable} interface.
 */

public class HashtagMentionable implements Mentionable {
    @SerializedName("id")
    private String tag;

    public String getHashtag()
    {
        // For a tag "java" this returns "#java". A null tag gives "#null".
        return "#"+tag;
    }



    @Override
    public String getTextForDisplayMode(MentionDisplayMode mode)
    {
        return getHashtag();
    }

    @Override
    public MentionDeleteStyle getDeleteStyle() {
        // FULL_DELETE makes one delete remove the whole inserted hashtag rather than one character
        // at a time.
        return MentionDeleteStyle.FULL_DELETE;
    }

    @Override
    public int getSuggestibleId() {
        // Tags with equal text share a suggestion id. A null tag throws NullPointerException here.
        return tag.hashCode();
    }

    @Override
    public String getSuggestiblePrimaryText() {
        return tag;
    }

    // Parcelable code to make this Parcelable

    public static final Parcelable.Creator<HashtagMentionable> CREATOR
            = new Parcelable.Creator<HashtagMentionable>() {
        public HashtagMentionable createFromParcel(Parcel parcel) {
            return new HashtagMentionable(parcel);
        }

        public HashtagMentionable[] newArray(int size) {
            return new HashtagMentionable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(tag);
    }

    /**
     * Reads back the single string that writeToParcel wrote.
     */
    public HashtagMentionable(Parcel parcel) {
        tag = parcel.readString();
    }
}
