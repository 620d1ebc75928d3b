/*
 * Holds one verbal-section entry parsed by Gson and carries it between Android components as a
 * Parcelable, using the same byte layout as Quant. The Parcel constructor and writeToParcel must
 * agree field by field on order and format, because a mismatch shifts every later read. parentId,
 * grePracticeSets and topicsCovered are left out of the parcel, so they come back null after a
 * round trip.
 */
package in.mivinor.grepracticeset.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Verbal implements Parcelable {

    /**
     * Nullable so that a missing value can be told apart from 0; the parcel keeps this with a
     * leading flag byte.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    /**
     * The Object type lets Gson accept any JSON value here; it is not parceled.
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
    @SerializedName("is_published")
    @Expose
    private Boolean isPublished;
    /**
     * Null until Gson finds gre_practice_sets, and not written to a parcel.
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
     * Declared after the counters, but like the other list it is not parceled, so field order here
     * has no effect on the byte layout.
     */
    @SerializedName("topics_covered")
    @Expose
    private List<TopicsCovered> topicsCovered = null;

    /**
     * Lets Gson create an instance before it fills the fields by reflection.
     */
    public Verbal() {
    }

    /**
     * Protected, so code outside the package and its subclasses gets instances from a parcel
     * through CREATOR. Reads the fields in the order writeToParcel wrote them, and each Integer is
     * a flag byte plus an int only when the flag is non-zero.
     */
    protected Verbal(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        // The String fields rely on readString returning null for a null that was written, so they
        // carry no flag.
        title = in.readString();
        if (in.readByte() == 0) {
            section = null;
        } else {
            section = in.readInt();
        }
        imageUrl = in.readString();
        byte tmpIsPublished = in.readByte();
        // 0 becomes null, 1 becomes true and any other byte becomes false, matching the 0/1/2
        // encoding in writeToParcel.
        isPublished = tmpIsPublished == 0 ? null : tmpIsPublished == 1;
        sectionName = in.readString();
        if (in.readByte() == 0) {
            noOfPracticeSet = null;
        } else {
            noOfPracticeSet = in.readInt();
        }

        if (in.readByte() == 0) {
            noOfSetsNotStarted = null;
        } else {
            noOfSetsNotStarted = in.readInt();
        }

        if (in.readByte() == 0) {
            noOfSetsInProgress = null;
        } else {
            noOfSetsInProgress = in.readInt();
        }

        if (in.readByte() == 0) {
            noOfSetsCompleted = null;
        } else {
            noOfSetsCompleted = in.readInt();
        }


        // Read last because writeToParcel writes totalQuestionsInSet last.
        if (in.readByte() == 0) {
            totalQuestionsInSet = null;
        } else {
            totalQuestionsInSet = in.readInt();
        }
    }

    /**
     * Android finds this static field by name to rebuild Verbal objects; createFromParcel calls
     * the protected Parcel constructor.
     */
    public static final Creator<Verbal > CREATOR = new Creator<Verbal >() {
        @Override
        public Verbal  createFromParcel(Parcel in) {
            return new Verbal(in);
        }

        @Override
        public Verbal [] newArray(int size) {
            return new Verbal [size];
        }
    };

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
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(id);
        }
        dest.writeString(title);
        // With section = 3 this writes byte 1 and then int 3; a null section writes only byte 0.
        if (section == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(section);
        }
        dest.writeString(imageUrl);
        // null, true and false become bytes 0, 1 and 2, so the reader can restore a null.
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


}
