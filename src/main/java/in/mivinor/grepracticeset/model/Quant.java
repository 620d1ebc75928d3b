/*
 * Holds one section entry that Gson parses from JSON, using the field annotations to map
 * snake_case keys to these fields, and lets the entry be passed between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor form a pair: the constructor must read
 * values in exactly the order and format they were written, or every later field is misread. Only
 * id, title, section, imageUrl, isPublished, sectionName and the five counters go through a
 * parcel, so parentId and both lists come back null in a copy rebuilt from one.
 */
package in.mivinor.grepracticeset.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Quant implements Parcelable {

    /**
     * Boxed, so a key missing from the JSON leaves null; the parcel code keeps null apart from 0
     * with a flag byte.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    /**
     * Typed as Object, so Gson stores whatever JSON value arrives, for example a number as a
     * Double; it is never written to a parcel.
     */
    @SerializedName("parent_id")
    @Expose
    private Object parentId;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("section")
    @Expose
    private Integer section;
    @SerializedName("image_url")
    @Expose
    private String imageUrl;
    /**
     * Three-valued: null, true or false, encoded in the parcel as bytes 0, 1 and 2.
     */
    @SerializedName("is_published")
    @Expose
    private Boolean isPublished;
    /**
     * Stays null when the JSON has no gre_practice_sets key.
     */
    @SerializedName("gre_practice_sets")
    @Expose
    private List<GrePracticeSet> grePracticeSets = null;
    @SerializedName("section_name")
    @Expose
    private String sectionName;
    @SerializedName("no_of_practice_sets")
    @Expose
    private Integer noOfPracticeSet;
    @SerializedName("topics_covered")
    @Expose
    private List<TopicsCovered> topicsCovered = null;

    @SerializedName("no_of_sets_not_started")
    @Expose
    private Integer noOfSetsNotStarted;

    @SerializedName("no_of_sets_in_progress")
    @Expose
    private Integer noOfSetsInProgress;

    @SerializedName("no_of_sets_completed")
    @Expose
    private Integer noOfSetsCompleted;

    @SerializedName("total_questions_in_set")
    @Expose
    private Integer totalQuestionsInSet;

    /**
     * Empty instance for Gson to fill by reflection, or for callers to fill through the setters.
     */
    public Quant() {
    }

    /**
     * Rebuilds an instance from bytes written by writeToParcel, in the same sequence. Each Integer
     * is a flag byte, followed by an int only when the flag is non-zero.
     */
    public Quant(Parcel source) {
        if (source.readByte() == 0) {
            id = null;
        } else {
            id = source.readInt();
        }
        // readString gives back null when writeString was given null, so the String fields need no
        // flag byte.
        title = source.readString();
        if (source.readByte() == 0) {
            section = null;
        } else {
            section = source.readInt();
        }
        imageUrl = source.readString();
        byte tmpIsPublished = source.readByte();
        // Byte 0 gives null, 1 gives true and any other value gives false; a false written as 2
        // reads back as 2 == 1, which is false.
        isPublished = tmpIsPublished == 0 ? null : tmpIsPublished == 1;
        sectionName = source.readString();
        if (source.readByte() == 0) {
            noOfPracticeSet = null;
        } else {
            noOfPracticeSet = source.readInt();
        }

        if (source.readByte() == 0) {
            noOfSetsNotStarted = null;
        } else {
            noOfSetsNotStarted = source.readInt();
        }

        if (source.readByte() == 0) {
            noOfSetsInProgress = null;
        } else {
            noOfSetsInProgress = source.readInt();
        }

        if (source.readByte() == 0) {
            noOfSetsCompleted = null;
        } else {
            noOfSetsCompleted = source.readInt();
        }

        if (source.readByte() == 0) {
            totalQuestionsInSet = null;
        } else {
            totalQuestionsInSet = source.readInt();
        }
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Object getParentId() {
        return parentId;
    }

    public void setParentId(Object parentId) {
        this.parentId = parentId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getSection() {
        return section;
    }

    public void setSection(Integer section) {
        this.section = section;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Boolean getIsPublished() {
        return isPublished;
    }

    public void setIsPublished(Boolean isPublished) {
        this.isPublished = isPublished;
    }

    public List<GrePracticeSet> getGrePracticeSets() {
        return grePracticeSets;
    }

    public void setGrePracticeSets(List<GrePracticeSet> grePracticeSets) {
        this.grePracticeSets = grePracticeSets;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public Integer getNoOfPracticeSet() {
        return noOfPracticeSet;
    }

    public void setNoOfPracticeSet(Integer noOfPracticeSet) {
        this.noOfPracticeSet = noOfPracticeSet;
    }

    public List<TopicsCovered> getTopicsCovered() {
        return topicsCovered;
    }

    public void setTopicsCovered(List<TopicsCovered> topicsCovered) {
        this.topicsCovered = topicsCovered;
    }

    public Integer getNoOfSetsNotStarted() {
        return noOfSetsNotStarted;
    }

    public void setNoOfSetsNotStarted(Integer noOfSetsNotStarted) {
        this.noOfSetsNotStarted = noOfSetsNotStarted;
    }

    public Integer getNoOfSetsInProgress() {
        return noOfSetsInProgress;
    }

    public void setNoOfSetsInProgress(Integer noOfSetsInProgress) {
        this.noOfSetsInProgress = noOfSetsInProgress;
    }

    public Integer getNoOfSetsCompleted() {
        return noOfSetsCompleted;
    }

    public void setNoOfSetsCompleted(Integer noOfSetsCompleted) {
        this.noOfSetsCompleted = noOfSetsCompleted;
    }

    public Integer getTotalQuestionsInSet() {
        return totalQuestionsInSet;
    }

    public void setTotalQuestionsInSet(Integer totalQuestionsInSet) {
        this.totalQuestionsInSet = totalQuestionsInSet;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content is reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // For id = 42 this writes byte 1 and then int 42; for null it writes only byte 0, and the
        // reader then skips readInt.
        if (id == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(id);
        }
        dest.writeString(title);
        if (section == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(section);
        }
        dest.writeString(imageUrl);
        // Maps null to 0, true to 1 and false to 2, so a null value survives the round trip.
        dest.writeByte((byte) (isPublished == null ? 0 : isPublished ? 1 : 2));
        dest.writeString(sectionName);

        if (noOfPracticeSet == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(noOfPracticeSet);
        }

        if (noOfSetsNotStarted == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(noOfSetsNotStarted);
        }

        if (noOfSetsInProgress == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(noOfSetsInProgress);
        }

        if (noOfSetsCompleted == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(noOfSetsCompleted);
        }

        if (totalQuestionsInSet == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(totalQuestionsInSet);
        }
    }

    /**
     * Android reads this static field to recreate Quant objects from a parcel; createFromParcel
     * hands the work to the Parcel constructor.
     */
    public static final Parcelable.Creator<Quant> CREATOR = new Parcelable.Creator<Quant>() {

        @Override
        public Quant createFromParcel(Parcel source) {
            return new Quant(source);
        }

        @Override
        public Quant[] newArray(int size) {
            return new Quant[size];
        }

    };


}
