/*
 * Topic record that is both a Room row and a Parcelable, so the same object can be stored and
 * passed between Android components. writeToParcel and the Parcel constructor must handle the
 * fields in the same order: topic_id, title, section, imageURL, sectionName, then one byte for
 * isPublished.
 */
package in.mivinor.grepracticeset.db.entities;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class GreTopic implements Parcelable {
    @PrimaryKey
    @NonNull
    public String topic_id;
    public int section;
    public String imageURL;
    public String sectionName;
    /**
     * Boxed Boolean, so it can be null as well as true or false; the parcel code keeps all three
     * states.
     */
    public Boolean isPublished;
    public String title;

    public GreTopic(String topic_id, int section, String imageURL, String sectionName, Boolean isPublished, String title) {
        this.topic_id = topic_id;
        this.section = section;
        this.imageURL = imageURL;
        this.sectionName = sectionName;
        this.isPublished = isPublished;
        this.title = title;
    }

    /**
     * Called by CREATOR. Reading in any order other than the one writeToParcel used would shift
     * values into the wrong fields.
     */
    protected GreTopic(Parcel in) {
        topic_id = in.readString();
        title = in.readString();
        section = in.readInt();
        imageURL = in.readString();
        sectionName = in.readString();
        byte tmpIsPublished = in.readByte();
        // Decodes the byte: 0 gives null, 1 gives true, and any other value gives false. For
        // example, a written 2 reads back as false.
        isPublished = tmpIsPublished == 0 ? null : tmpIsPublished == 1;
    }

    public String getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(String topic_id) {
        this.topic_id = topic_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String topic) {
        this.title = topic;
    }

    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public Boolean getPublished() {

        return isPublished;
    }

    public void setPublished(Boolean published) {
        isPublished = published;
    }

    /**
     * Required by the Parcelable contract; Android calls it to rebuild topics from a Parcel.
     */
    public static final Creator<GreTopic> CREATOR = new Creator<GreTopic>() {
        @Override
        public GreTopic createFromParcel(Parcel in) {
            return new GreTopic(in);
        }

        @Override
        public GreTopic[] newArray(int size) {
            return new GreTopic[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(topic_id);
        parcel.writeString(title);
        parcel.writeInt(section);
        parcel.writeString(imageURL);
        parcel.writeString(sectionName);
        // Encodes the three-state Boolean as 0 for null, 1 for true and 2 for false.
        parcel.writeByte((byte) (isPublished == null ? 0 : isPublished ? 1 : 2));
    }
}
